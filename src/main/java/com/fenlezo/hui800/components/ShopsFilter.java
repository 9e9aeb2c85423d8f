/*
 * Shows a two-pane option picker and fills it with one option set chosen by filterType.
 * showViewByFilterType hides the open pane, cancels any running LoadTask and starts a new one. The
 * task builds the data off the UI thread: sort, filter and distance options come from paired
 * string-array resources, and areas come from the current city's districts in a bundled JSON
 * asset. It then binds FilterAdapters to the NavigationListView on the UI thread. The
 * pre-selection setters, setJsonObject and setmHasDealCount take effect only if called before
 * showViewByFilterType, since the task reads those fields when it runs.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FilterAdapter;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Area;
import com.fenlezo.hui800.models.FilterBy;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsFilter extends LinearLayout {


    /**
     * Values for filterType. LoadTask rebuilds data only for ORDER, FILTER, DISTANCE and AREA; any
     * other value, FILTER_CLOSE included, still ends in setFilterAdapter with whatever mFilterList
     * already holds.
     */
    public static final int FILTER_CLOSE = 0;
    public static final int FILTER_ORDER = 1;
    public static final int FILTER_FILTER = 2;
    public static final int FILTER_AREA = 3;
    public static final int FILTER_DISTANCE = 4;

    public int filterType;

    /**
     * One list instance shared by the sort, filter and distance builders; each clears and refills
     * it, and setFilterAdapter hands this same instance to the right-pane adapter.
     */
    private List<FilterBy> mFilterList = new ArrayList<FilterBy>();
    private NavigationListView mNaviListView;
    private FilterAdapter mLeftAdapter;
    private FilterAdapter mRightAdapter;

    /**
     * Districts of the city in Settings.cityId plus one trailing entry with id -1; loaded once and
     * kept, since LoadTask calls initArea only while this list is empty.
     */
    private List<Area> mCircleList;
    /**
     * Count source for the filter options: the value under the key "0", "1", ... is the count of
     * the option at that index.
     */
    public JSONObject mFilterJsonObject;
    private int mHasDeals;
    private LoadTask mLoadTask;
    /**
     * Ids marked as selected when a pane is bound: mPreAreaId in the area sub-list, the other
     * three in the single-pane list for their filterType.
     */
    private String mPreAreaId = "";
    private String mPreSelectOrderId = "";
    private String mPreSelectFilterId = "";
    private String mPreSelectDistanceId = "";
    /**
     * Zero means no district chosen yet; a click in the left pane stores the district id here, so
     * the next area load reopens on that district.
     */
    private int mPreSelectAreaId; //前一次选择的市区id

	public ShopsFilter(Context context) {
		super(context);
        init();
	}

	public ShopsFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	/**
	 * Inflates the layout into this view and keeps the NavigationListView it contains; every other
	 * method uses mNaviListView, so both constructors run this first.
	 */
	public void init() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.include_shops_filter, this);
        mNaviListView = (NavigationListView) findViewById(R.id.v_show_filter_area_view);
	}
	
	public void setJsonObject (JSONObject obj) {
		mFilterJsonObject = obj;
	}

    public void setmHasDealCount(int hasDealCount) {
        mHasDeals = hasDealCount;
    }

    public FilterAdapter getRightAdapter() {
        return mRightAdapter;
    }

    public void showViewByFilterType(int type) {
        mNaviListView.hiddleChirld();
        filterType = type;
        // Cancelling before starting keeps a slower earlier load from binding its adapters after
        // this one.
        cancelLoadIfInProgress();
        mLoadTask = new LoadTask();
        mLoadTask.execute();
    }

    /**
     * Receives clicks on the right-pane list, which holds the selectable options in every mode;
     * getRightAdapter gives the adapter to look the clicked item up in.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l){
        mNaviListView.setRightListItemOnClick(l);
    }

    public void setmPreAreaId(String preSelectId) {
        this.mPreAreaId = preSelectId;

    }

    public void setmPreSelectOrderId(String preSelectId) {
        this.mPreSelectOrderId = preSelectId;
    }

    public void setmPreSelectFilterId(String preSelectId) {
        this.mPreSelectFilterId = preSelectId;
    }

    public void setmPreSelectDistanceId(String preSelectId) {
        this.mPreSelectDistanceId = preSelectId;
    }

    /**
     * A cancelled AsyncTask does not get onPostExecute, so the old task cannot bind adapters; a
     * finished task is simply replaced.
     */
    private void cancelLoadIfInProgress() {
        if(mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED){
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    /**
     * Builds one FilterBy per entry of the paired name and id arrays, with a count taken by index
     * from mFilterJsonObject and mHasDeals for the last entry. Example: three names, JSON {"0":5}
     * and mHasDeals 7 give counts 5, 0 (the optInt default) and 7; with no JSON object the first
     * two stay 0.
     */
    private void initFilter(){
        String[] filters = getResources().getStringArray(R.array.filter_filter);
        String[] filterIds = getResources().getStringArray(R.array.filter_filter_id);
        int size = 0;
        if(filters != null && filters.length > 0){
            mFilterList.clear();
            for(int i = 0; i < filters.length; i++){
            	if(mFilterJsonObject != null)
            		size = mFilterJsonObject.optInt(String.valueOf(i));
            	if(i == (filters.length-1))
            		size = mHasDeals;
                mFilterList.add(new FilterBy(filterIds[i],filters[i],size));
            }
        }
    }

    private void initOrder(){
        String[] orders = getResources().getStringArray(R.array.filter_order);
        String[] orderIds = getResources().getStringArray(R.array.filter_order_id);
        if(orders != null && orders.length > 0){
            mFilterList.clear();
            for(int i = 0; i < orders.length; i++){
                // Sort and distance options carry -1 as their count, since neither has one.
                mFilterList.add(new FilterBy(orderIds[i],orders[i],-1));
            }
        }
    }

    private void initDistance(){
        String[] distances = getResources().getStringArray(R.array.filter_distance);
        String[] distanceIds = getResources().getStringArray(R.array.filter_distance_id);
        if(distances != null && distances.length > 0){
            mFilterList.clear();
            for(int i = 0; i < distances.length; i++){
                mFilterList.add(new FilterBy(distanceIds[i],distances[i],-1));
            }
        }
    }

    /**
     * Passes null as the left adapter so only the right pane shows; the selected id follows
     * filterType, with the distance id used for every type other than order and filter.
     */
    private void setFilterAdapter(){
        mRightAdapter = new FilterAdapter<FilterBy>(getContext(),mFilterList, true, FilterBy.class.getSimpleName());
        mNaviListView.setAdapters(null,mRightAdapter);
        if(filterType == FILTER_ORDER){
            mRightAdapter.setSelectT(mPreSelectOrderId);
        }else if(filterType == FILTER_FILTER){
            mRightAdapter.setSelectT(mPreSelectFilterId);
        }else{
            mRightAdapter.setSelectT(mPreSelectDistanceId);
        }
    }

    /**
     * Binds districts to the left pane and the chosen district's sub-areas to the right. The left
     * selection is mPreSelectAreaId if set, otherwise the last district whose name starts with
     * Settings.currentArea, otherwise the first district; position tracks that district so its
     * subArea list fills the right pane.
     */
    private void setAreaView() {
        mLeftAdapter = new FilterAdapter<Area>(getContext(),mCircleList, true, Area.class.getSimpleName());
        mRightAdapter = new FilterAdapter<Area>(getContext(),new ArrayList<Area>(), false, Area.class.getSimpleName());
        int position = 0;
        if (!Hui800Utils.isEmpty(mCircleList)) {
            if (!TextUtils.isEmpty(Settings.currentArea)) { //选择定位商圈
                for (Area area : mCircleList) {
                    // With a stored choice the loop only needs the matching index. Example:
                    // mPreSelectAreaId 12 found at index 3 selects "12" and sets position 3.
                    if (mPreSelectAreaId != 0) {
                        mLeftAdapter.setSelectT(mPreSelectAreaId + "");
                    } else {
                        if (area.name.startsWith(Settings.currentArea)) {
                            position = mCircleList.indexOf(area);
                            mLeftAdapter.setSelectT(area.id + "");
                        }
                    }
                    if (mPreSelectAreaId == area.id) {
                        position = mCircleList.indexOf(area);
                    }
                }
                if ("".equals(mLeftAdapter.getSelectT())) {   //如果没有定位成功，选择第一个
                    mLeftAdapter.setSelectT(mCircleList.get(0).id + "");
                }
            } else {
                // Without a current area the first district is selected and position stays 0, so
                // its sub-areas fill the right pane.
                mLeftAdapter.setSelectT(mCircleList.get(0).id + "");
            }
            mRightAdapter.setList(mCircleList.get(position).subArea);
        }
        mNaviListView.setAdapters(mLeftAdapter, mRightAdapter);
        // The right-pane selection is restored from mPreAreaId only in this mode; clicks in the
        // left pane do not change it.
        mRightAdapter.setSelectT(mPreAreaId);
        // A left click stores the district, moves the highlight and swaps the right pane to that
        // district's subArea list; when getItem returns null only the right pane is refreshed.
        mNaviListView.setLeftListItemOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) mLeftAdapter.getItem(position);
                if (area != null) {
                    mPreSelectAreaId = area.id;
                    mLeftAdapter.setSelectT(String.valueOf(area.id));
                    mLeftAdapter.notifyDataSetChanged();
                    mRightAdapter.setList(area.subArea);
                }
                mRightAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the whole asset in one read sized by available(), decodes it as GB2312 and takes its
     * "areas" array. Any read or parse failure is logged and leaves mCircleList empty, so the next
     * area load tries again.
     */
    private void initArea() {
        JSONArray provinces = null;
        mCircleList = new Vector<Area>();
        try {
            InputStream is = Application.getInstance().getAssets().open("data/area.txt");
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string and parse it.
            JSONObject json = new JSONObject(new String(buffer, "GB2312"));
            provinces = json.getJSONArray("areas");
        } catch (Exception e) {
            LogUtil.d("access file txt get wrong");
            e.printStackTrace();
        }
        if (provinces != null) {
            int length = provinces.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject province = provinces.getJSONObject(i);
                    // Only the first province whose id equals Settings.cityId is used; the break
                    // after its districts stops the scan.
                    if (province != null && Settings.cityId.equals(province.optString("id", ""))) {
                        JSONArray circles = province.getJSONArray("districts");
                        int circleCount = circles.length();
                        // The extra pass at j == circleCount appends one Area with id -1 after all
                        // districts.
                        for (int j = 0; j <= circleCount; j++) {
                            if (j == circleCount) {
                                Area area = new Area(-1, "\u5168\u90e8", "quanbu");
                                mCircleList.add(area);
                                break;
                            }
                            JSONObject circle = circles.getJSONObject(j);
                            if (circle != null) {
                                Area area = new Area(circle);
                                mCircleList.add(area);
                            }
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Splits each load: doInBackground fills mFilterList or mCircleList, and onPostExecute builds
     * the adapters from them on the UI thread.
     */
    private final class LoadTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(filterType == FILTER_ORDER){//排序
                initOrder();
            }else if(filterType == FILTER_FILTER){//筛选
                initFilter();
            }else if(filterType == FILTER_DISTANCE){  //距离
                initDistance();
            }else if(filterType == FILTER_AREA){//商圈
                if(Hui800Utils.isEmpty(mCircleList)){
                    initArea();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(filterType == FILTER_AREA){
                setAreaView();
            }else{
                setFilterAdapter();
            }
        }
    }
}
