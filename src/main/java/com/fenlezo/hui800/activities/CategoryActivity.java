/*
 * Shows nearby deal categories for the current city, a row of up to three banner ads, and a
 * location bar that keeps the city in step with the device's position. onCreate starts a location
 * lookup through switchCity. Its callback may offer to switch to the located city, close the
 * screen when that city is unsupported, or replay a pending item tap. loadList rebuilds the list
 * from one of three static maps chosen by the current city's flags, adding a "more" footer for
 * some cities. A category tap is acted on only after isCitySwitched is set; before that it starts
 * a relocation under a progress dialog, and the callback resumes the tap through
 * mItemClickPosition.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.lbs.Address;
import com.fenlezo.android.framework.util.GeoUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CategoryAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.beans.CityTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.components.RemoteImageView;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Advertise;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.CategoryTitle;
import com.fenlezo.hui800.models.City;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ListView mCategoryLv;
    private CategoryAdapter mCategoryAdapter;
    private BaseTitleBar mTitleBar;
    private LocationBarView mLocBar;
    private View mMoreView;
    /**
     * Set by loadList from the current city's flags; they choose the category map and decide
     * whether the "more" footer row exists, which itemClick relies on.
     */
    private boolean isBJ, isSGS;
    /**
     * Progress dialog created lazily by showSwitchCityDialogAndReload; the location callbacks
     * dismiss it when a lookup ends.
     */
    private CustomProgressDialog mDialog;
    private LinearLayout mAdvertiseLayout;
    private RemoteImageView mAdImg1;
    private RemoteImageView mAdImg2;
    private RemoteImageView mAdImg3;
    private TextView mAdTv1;
    private TextView mAdTv2;
    private TextView mAdTv3;
    private RelativeLayout mAdRlayout1;
    private RelativeLayout mAdRlayout2;
    private RelativeLayout mAdRlayout3;
    /**
     * Kept so onDestroy can unregister the same instance that registerReceiver added.
     */
    private AdvertiseReceiver mAdvertiseReceiver;

    /**
     * -1 means no tap is pending; otherwise it is the position saved by onItemClick, so a tap made
     * before the city is confirmed can be replayed by the location callback.
     */
    private int mItemClickPosition = -1;// 列表索引
    /**
     * Becomes true once the located city matches the saved one or the user accepts switching;
     * until then item taps trigger a relocation instead of opening a screen.
     */
    private boolean isCitySwitched = false;// 是否已经切换城市


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_category);
        mCategoryLv = (ListView) findViewById(R.id.lv_category);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
        mLocBar = (LocationBarView) findViewById(R.id.layer_shops_loc_addr);
        mAdvertiseLayout = (LinearLayout) findViewById(R.id.llayout_advertise);
        mAdImg1 = (RemoteImageView) findViewById(R.id.img_ad1);
        mAdImg2 = (RemoteImageView) findViewById(R.id.img_ad2);
        mAdImg3 = (RemoteImageView) findViewById(R.id.img_ad3);
        mAdTv1 = (TextView) findViewById(R.id.tv_ad1);
        mAdTv2 = (TextView) findViewById(R.id.tv_ad2);
        mAdTv3 = (TextView) findViewById(R.id.tv_ad3);
        mAdRlayout1 = (RelativeLayout) findViewById(R.id.rlayout_1);
        mAdRlayout2 = (RelativeLayout) findViewById(R.id.rlayout_2);
        mAdRlayout3 = (RelativeLayout) findViewById(R.id.rlayout_3);
        initView();
        // Passes true, so the request is renewed instead of submitted, when there is no network
        // connection, and false otherwise.
        switchCity(!Hui800Utils.isConnected(this));
        initAdvertise();
        // Builds the list at once from the saved city; it is rebuilt after a successful relocation
        // or an accepted city switch.
        loadList();
        // Calls the no-argument helper below, which registers the ad-refresh receiver that
        // onDestroy later removes.
        registerReceiver();
        registerListener();
    }

    // =================界面初始化============
    private void initView() {
        mTitleBar.setTitleName("附近优惠");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
        mTitleBar.hiddeRightImg();
    }

    private void registerListener() {
        // locateFail leaves the screen unchanged; locateOk repeats the lookup with renew and
        // rebuilds the list.
        mLocBar.setLocateListener(new LocationBarView.LocateListener() {

            @Override
            public void locateOk() {
                switchCity(true);
                loadList();
            }

            @Override
            public void locateFail() {

            }
        });
        mCategoryLv.setOnItemClickListener(this);
        mTitleBar.setTitleRightIvListener(this);
        mTitleBar.setBackListener(this);
    }

    /**
     * 切换城市
     */
    private void switchCity(boolean isRenew) {
        // isLoading is raised here and lowered in both callbacks, so showSwitchCityDialogAndReload
        // does not start a second lookup while one is running.
        mLocBar.setAddress(getString(R.string.locate_loading));
        mLocBar.isLoading = true;
        DataRequest request = DataRequest.create("location.address").setConsumer(
                new IConsumer<Address>() {

                    @Override
                    public void onDataResponse(final Address data) {
                        mLocBar.isLoading = false;
                        // A response without a location or a short address is handled as a failed
                        // lookup in the else branch.
                        if (data != null && data.location != null
                                && !TextUtils.isEmpty(data.short_address)) {
                            mLocBar.setAddress("当前位置:" + data.short_address);
                            
                            final Location location = GeoUtil.convertLocation(data.location);
                            // Coordinates and address go into static fields of the application so
                            // other screens can read the last known position.
                            Hui800Application.latitude = String.valueOf(location.getLatitude());
                            Hui800Application.longitude = String.valueOf(location.getLongitude());
                            if(!TextUtils.isEmpty(data.short_address)){
                                Hui800Application.address = data.short_address;
                            }
                            
                            // Matching is by locality name; a null result means the locality is
                            // not in CityTable and is handled as an unsupported city.
                            final City city =  CityTable.getInstance().getCityByName(data.locality);
                            
                            // The city's string id is compared case-insensitively with the string
                            // form of Settings.cityId; a mismatch means the user is outside the
                            // saved city.
                            if(city != null && !city.id.equalsIgnoreCase(String.valueOf(Settings.cityId))) {
                            	Settings.currentArea = data.sublocality;
                            	
                            	String tip = StringUtil.simpleFormat(getResources()
                                        .getString(R.string.check_city), Settings.cityName, city.name);
                            	CustomDialog.Builder builder = new CustomDialog.Builder(CategoryActivity.this);
                            	
                            	// The dialog is shown only while the activity is not finishing;
                            	// otherwise isCitySwitched stays false.
                            	if (!CategoryActivity.this.isFinishing()) {
                            		
                            		builder.setCancelable(false).setMessage(tip).setRightButton("切换", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// The city is marked confirmed before it is saved, so
											// later taps go straight to itemClick; a pending tap
											// is not replayed here, only the list is rebuilt for
											// the new city.
											isCitySwitched = true;
				                            if (mDialog != null && !CategoryActivity.this.isFinishing()) {
				                                mDialog.dismiss();
				                            }
				                            Settings.saveCity(city);
				                            loadList();
										}
									}).setLeftButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											// Declining the switch, by the cancel button or the
											// dialog's cancel control, closes this screen.
											finish();
											dialogInterface.dismiss();
										}
									}).setCancelButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    }).create().show();
            					}
                            } else if (city != null && city.id.equalsIgnoreCase(String.valueOf(Settings.cityId))){
                            	// The located city equals the saved one, so it is confirmed
                            	// without asking.
                            	isCitySwitched = true;
                            	// A tap is replayed only when showSwitchCityDialogAndReload ran
                            	// earlier, so mDialog exists, and a position was stored; after the
                            	// first lookup from onCreate nothing is replayed.
                            	if (mDialog != null && !CategoryActivity.this.isFinishing() && mItemClickPosition != -1) {
                            		mDialog.dismiss();
                            		itemClick();
                            	}
                            } else if (city == null) {
                                Hui800Utils.showToast(CategoryActivity.this, "亲，您所在的城市还不支持");

                                // If the user is waiting on the progress dialog the screen closes
                                // at once; otherwise it closes two seconds later through
                                // cityNotSupportHandler, which leaves the toast time to be read.
                                if (mDialog != null && mDialog.isShowing()) {
                                	mDialog.dismiss();
                                	finish();
                                } else {
                                    cityNotSupportHandler.sendEmptyMessageDelayed(1, 2000L);
                                }
                            }
                        } else {
                            // A failed lookup leaves isCitySwitched unchanged, so the next item
                            // tap tries to locate again.
                            mLocBar.setAddress(getResources().getString(R.string.locate_failed));
                            if (mDialog != null && !CategoryActivity.this.isFinishing()) {
                                mDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onDataError(String msg, Throwable throwable) {
                        mLocBar.isLoading = false;
                        if (mDialog != null && !CategoryActivity.this.isFinishing()) {
                            mDialog.dismiss();
                        }
                        mLocBar.setAddress(getResources().getString(R.string.locate_failed));
                    }
                });

        if (isRenew) {
            request.renew();
        } else {
            request.submit();
        }
    }
    
    
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper;
     * message 1 is the delayed finish posted for unsupported cities.
     */
    private Handler cityNotSupportHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };
    
    /**
     * 加载广告列表
     */
    private void initAdvertise() {
        // When no banners are stored the layout is left as it is; otherwise it is shown or hidden
        // by the banner count.
        if(Settings.sBanners != null){
            final Advertise[] advertises = Settings.sBanners;

            final int count = advertises.length;
            
            if(count == 0) {
                mAdvertiseLayout.setVisibility(View.GONE);
            } else {
                mAdvertiseLayout.setVisibility(View.VISIBLE);
            }
            
            //设置控件宽度
            if (ScreenUtil.WIDTH == 0 || ScreenUtil.HEIGHT == 0) {
                // Screen size is read only when ScreenUtil has not cached it yet.
                ScreenUtil.setDisplay(this);
            }
            
            // Each image is a third of the screen width minus the converted 10-unit margin, at a
            // 4:3 ratio; e.g. with WIDTH 720 and a margin of 20 px the width is 240-20=220 and the
            // height 220*3/4=165. All three images share this one params object.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.WIDTH/3-Hui800Utils.dipOrSp2px(this, 10.0F), (ScreenUtil.WIDTH/3-Hui800Utils.dipOrSp2px(this, 10.0F))*3/4);
            
            //处理广告
            if(count >= 1){
                
                // Up to three banners fill the three fixed slots in order; entries past the third
                // are ignored, and a null entry leaves its slot as it was.
                Advertise advertise1 = advertises[0];
                if(advertise1 != null) {
                    mAdImg1.setDefaultImage(R.drawable.img_default_m);
                    mAdImg1.setLayoutParams(lp);
                    mAdImg1.setImageUrl(advertise1.smallImgUrl);
                    mAdTv1.setText(advertise1.title);
                    mAdRlayout1.setOnClickListener(new AdertiseListener(advertise1));
                }
            }
            
            if(count >= 2){
                
                Advertise advertise2 = advertises[1];
               
                if(advertise2 != null) {
                    mAdImg2.setDefaultImage(R.drawable.img_default_m);
                    mAdImg2.setLayoutParams(lp);
                    mAdImg2.setImageUrl(advertise2.smallImgUrl);
                    mAdTv2.setText(advertise2.title);
                    mAdRlayout2.setOnClickListener(new AdertiseListener(advertise2));
                }
            }
            
            if(count >= 3){
                
                Advertise advertise3 = advertises[2];
                
                if(advertise3 != null) {
                    mAdImg3.setDefaultImage(R.drawable.img_default_m);
                    mAdImg3.setLayoutParams(lp);
                    mAdImg3.setImageUrl(advertise3.smallImgUrl);
                    mAdTv3.setText(advertise3.title);
                    mAdRlayout3.setOnClickListener(new AdertiseListener(advertise3));
                }
            }
        }
    }
    
    
    /**
     * Returns true only when the flag equals 1; any other value counts as false.
     */
    private boolean isBJ(City city) {
        if (city.isBJ == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSGS(City city) {
        if (city.isSGS == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    private void loadList() {
        // The footer view is inflated once and reused, so addFooterView and removeFooterView below
        // refer to the same view.
        if (mMoreView == null) {
            mMoreView = View.inflate(this, R.layout.list_item_parent, null);
            TextView tv = (TextView) mMoreView.findViewById(R.id.tv_item_parenttittle);
            tv.setText(getResources().getString(R.string.more));
        }
        City city = CityTable.getInstance().getCityById(Settings.cityId);
        // An unknown city id makes both flags false, which selects sOtherHashMap.
        isBJ = city != null && isBJ(city);
        isSGS = city != null && isSGS(city);

        List<CategoryTitle> categories = new ArrayList<CategoryTitle>();

        HashMap<String, String> categoryMap = null;
        if (isBJ) {
            categoryMap = Hui800Application.sHotBJHashMap;
        } else if (isSGS) {
            categoryMap = Hui800Application.sHotSGSHashMap;
        } else {
            categoryMap = Hui800Application.sOtherHashMap;
        }
        
        // One row per map key, in HashMap iteration order, which does not follow insertion order;
        // the key is the category name and the value becomes the row's content.
        Set<String> keys = categoryMap.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            CategoryTitle category = new CategoryTitle();

            String key = it.next();
            category.name = key;
            category.content = categoryMap.get(key);


            // Category code and node ids are looked up by name in CategoryTable.
            Category temp = CategoryTable.getInstance().getCategoryByName(key);
            category.code = temp.code;
            // parentNodeId -1 marks a top-level category, which keeps its own node id and is
            // flagged as parent; a sub-category carries its parent's node id instead. itemClick
            // uses the flag to choose which NearShopsActivity argument receives the row.
            if (temp.parentNodeId != -1) {
                category.noteid = temp.parentNodeId;
                category.isParent = false;
            } else {
                category.noteid = temp.nodeId;
                category.isParent = true;
            }

            categories.add(category);
        }
        
        // 如果此时是北京或SGS城市则添加"更多"
        if (isBJ || isSGS) {
            // These guards keep at most one footer: it is added only when none exists and removed
            // only when one does.
            if (mCategoryLv.getFooterViewsCount() == 0) {
                mCategoryLv.addFooterView(mMoreView);
            }
        } else if (mCategoryLv.getFooterViewsCount() > 0) {
            mCategoryLv.removeFooterView(mMoreView);
        }
        
        
        // A new adapter is set on every rebuild, after the footer change, so the list shows the
        // current rows and footer together.
        mCategoryAdapter = new CategoryAdapter(CategoryActivity.this, categories);
        mCategoryLv.setAdapter(mCategoryAdapter);
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved first so that, if the city is not yet confirmed, the location
        // callback can replay this tap later.
        mItemClickPosition = position;
        if(isCitySwitched){
            itemClick();
        }else{
            showSwitchCityDialogAndReload();
        }
    }

    private void itemClick(){
        // The footer comes after all rows, so its position equals the adapter count; e.g. with 6
        // categories the rows are 0 to 5 and the "more" footer is position 6.
        if ((isBJ || isSGS) && mItemClickPosition == mCategoryAdapter.getCount()) {
            if (isBJ) {
                MoreCategoryActivity.invoke(CategoryActivity.this, "bj");
            } else if(isSGS){
                MoreCategoryActivity.invoke(CategoryActivity.this, "sgs");
            }
        } else {
            // Both branches pass the same row; only the argument slot it fills differs.
            CategoryTitle title = mCategoryAdapter.getItem(mItemClickPosition);
            if (title.isParent) {
                NearShopsActivity.invoke(this, mCategoryAdapter.getItem(mItemClickPosition), null, null);
            } else {
                NearShopsActivity.invoke(this, null, mCategoryAdapter.getItem(mItemClickPosition), null);
            }
        }
    }
    
    private void showSwitchCityDialogAndReload() {
        // A new lookup starts only when none is running; the progress dialog is shown either way
        // and is closed by the lookup's callbacks.
        if (!mLocBar.isLoading) {
            switchCity(true);
        }

        if (mDialog == null) {
            mDialog = CustomProgressDialog.createDialog(this);
            mDialog.setMessage("正在定位，请稍候...");
        }
        mDialog.show();
    }
    

    @Override
    public void onClick(View v) {
        // Only the title's left image is acted on: it opens MainActivity and closes this screen.
        // Other views routed here, such as the title's right image, do nothing.
        if (v == mTitleBar.getTitleLeftImg()) {
            MainActivity.invoke(this);
            finish();
        }
    }

    public static void invoke(Activity context) {
        Intent i = new Intent(context, CategoryActivity.class);
        context.startActivity(i);
    }
    
    /**
     * Each slot gets its own listener bound to one banner, and the banner's action picks the
     * target screen.
     */
    private class AdertiseListener implements View.OnClickListener{
        
        private Advertise mAdvertise;
        
        private AdertiseListener(Advertise advertise){
            mAdvertise = advertise;
        }

        @Override
        public void onClick(View v) {
            if(mAdvertise.action == Advertise.WAP_ACTION){
                WebviewActivity.invoke(CategoryActivity.this, mAdvertise.data, mAdvertise.title);
            }else if(mAdvertise.action == Advertise.SEARCH_ACTION){
                SearchResultActivity.invoke(CategoryActivity.this, mAdvertise.data, true);
            }else if(mAdvertise.action == Advertise.TICKET_ACTION){
                // For this action data must hold a decimal number, because Long.parseLong throws
                // NumberFormatException otherwise.
                TicketListActivity.invoke(CategoryActivity.this, null, new Brand(Long.parseLong(mAdvertise.data), mAdvertise.title), null);
            }
            // The analytics event is sent on every click, including actions that match no branch.
            Analytics.onEvent(Application.getInstance(), "cba", "cb="+mAdvertise.action);
        }
    }
    
    /**
     * Receives the "advertise_receiver" broadcast and refills the banner slots from
     * Settings.sBanners.
     */
    private class AdvertiseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            initAdvertise();
        }
    }
    
    private void registerReceiver(){
        // Overloads the framework registerReceiver: it builds a filter for the
        // "advertise_receiver" action and registers a new receiver instance.
        IntentFilter filter = new IntentFilter("advertise_receiver");
        mAdvertiseReceiver = new AdvertiseReceiver();
        registerReceiver(mAdvertiseReceiver, filter);
    }
    
    private void unRegisterReceiver(){
        // The null check skips unregistering when no receiver was ever created.
        if(mAdvertiseReceiver != null){
            unregisterReceiver(mAdvertiseReceiver);
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        unRegisterReceiver();
    }
}
