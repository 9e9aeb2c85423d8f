/*
 * Lists group-buy shops near the user, filtered by category and area, and loads them page by page
 * through the paging request inherited from the base page class. onCreate wires the views and then
 * calls locate, which either waits for the location bar to finish locating or loads at once. Each
 * filter pick updates the category codes or the area and district ids, and then initData rebuilds
 * the adapter and reloads from a URL that getUrl builds from those fields. parseResponse feeds the
 * category counters into the category filter and parses the shop list. handleResponse then sets
 * the footer state and refreshes the adapter.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.DealListAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.components.ShopsFilter;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Area;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealListActvity extends PageBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * 代表商圈的Id
     */
    private int mAreaId = -1;
    /**
     * 代表地区的id
     */
    private int mDistrictId = -1;
    /**
     * Exactly one of the two category codes is non-empty after a category pick, and both are empty
     * until the first pick. They are sent as top_category_code and second_category_code.
     */
    private String mTopCategoryCode = "";
    private String mSecCategoryCode = "";
    /**
     * Raw JSON of the latest response, kept only to be handed to the map screen so it can rebuild
     * the category list.
     */
    private String mCategoryArray;
    private BaseTitleBar mTitleBar;
    private LocationBarView mLocationBar;
    private CustomProgressDialog mDialog;
    private ListView mListView;
    private DealListAdapter mAdapter;
    private RelativeLayout mCategoryFilterLayout;
    private RelativeLayout mShopsFilterLayout;
    private ShopsFilter mShopsFilter;
    private CategoryFilter mCategoryFilter;
    // 是否请求分类计数
    private boolean isShowCategoryCount = true;

    /**
     * The order matters: the listeners registered in setListeners, including the locate callbacks,
     * must be in place before locate starts locating.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_deal_list);
        initComponent();
        setTitle();
        setListeners();
        locate();
    }

    private void initComponent() {
        mDialog = CustomProgressDialog.createDialog(this);
        mListView = (ListView) findViewById(R.id.lv_deals);
        mLocationBar = (LocationBarView) findViewById(R.id.layer_deals_loc_addr);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_deal_list_title_bar);
        mShopsFilter = (ShopsFilter) findViewById(R.id.layer_near_shops_filter);
        mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_near_category_filter);
        mShopsFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_shops_filter);
        mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_category_filter);
    }

    private void setListeners() {
        mTitleBar.setBackListener(this);
        mTitleBar.getTitleNameIv().setOnClickListener(this);
        mTitleBar.setTitleRightTextListener(this);
        mShopsFilterLayout.setOnTouchListener(this);
        mCategoryFilterLayout.setOnTouchListener(this);
        mCategoryFilter.onItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the right-hand list of the category filter directly, because
                // that list has no header rows.
                Category category = (Category) mCategoryFilter.getRightAdapter().getList().get(position);
                if (category != null) {
                    // A parent category is sent as the top code and clears the second code; any
                    // other category is sent as the second code and clears the top code.
                    if (category.parentNodeId == Hui800Application.ISPARENT) {
                        mSecCategoryCode = "";
                        mTopCategoryCode = category.code;
                    } else {
                        mTopCategoryCode = "";
                        mSecCategoryCode = category.code;
                    }
                    // For the highlight, any category whose parentNodeId is not -1 is resolved to
                    // its parent's code through CategoryTable. A category with -1 highlights
                    // itself.
                    if (category.parentNodeId != -1) {
                        mCategoryFilter.setmSelectCategoryCode(
                                CategoryTable.getInstance().getParentCategoryBySubCode(category.code).code);
                    } else {
                        mCategoryFilter.setmSelectCategoryCode(category.code);
                    }
                    // The picked code is kept as the pre-selected item, and the title shows the
                    // category name so the current filter stays visible.
                    mCategoryFilter.setmPreSelectCode(category.code + "");
                    mTitleBar.setTitleName(category.name);
                    initData();
                }
                setCategoryFilterLayoutVisible(false);
            }
        });
        mShopsFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only FILTER_AREA, the area list opened from the title's right text, changes the
                // filters. Any other type just closes the panel.
                if (mShopsFilter.filterType == ShopsFilter.FILTER_AREA) {
                    Area area = (Area) mShopsFilter.getRightAdapter().getList().get(position);
                    if (area != null) {
                        // At most one of mAreaId and mDistrictId is set after this branch. For
                        // example, an area with id 12 and code "quanbu" sends district_id=12 and
                        // bizone_id=-1, while any other area with id 12 sends bizone_id=12 and
                        // district_id=-1.
                        if (area.id == -1) {//  全部
                            mDistrictId = -1;
                            mAreaId = -1;
                        } else {
                            if (area.code.equals("quanbu")) {
                                mDistrictId = area.id;
                                mAreaId = -1;
                            } else {
                                mAreaId = area.id;
                                mDistrictId = -1;
                            }
                        }
                        // Remembers the chosen id so the filter can mark it the next time it
                        // opens.
                        mShopsFilter.setmPreAreaId(area.id + "");
                        initData();
                    }
                }
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // The footer sits after the data rows and is added as not selectable, so
                    // position maps straight into the adapter list.
                    DealDetailActivity.invoke(DealListActvity.this, (Shop) mAdapter.getList().get(position));
                }
            }
        });
        mLocationBar.setLocateListener(new LocationBarView.LocateListener() {

            @Override
            public void locateOk() {
                initData();
            }

            @Override
            public void locateFail() {
                initData();
            }
        });
        mLocationBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first load there is no adapter, so the map opens with a null shop
                // list but still gets the current category filters.
                if (mAdapter != null) {
                    NearByMapActivity.invoke(DealListActvity.this,
                            (ArrayList<Shop>) mAdapter.getList(), Hui800Application.TYPE_GROUP, false,
                            mCategoryArray, mTopCategoryCode, mSecCategoryCode);
                } else {
                    NearByMapActivity.invoke(DealListActvity.this, null, Hui800Application.TYPE_GROUP, false,
                            mCategoryArray, mTopCategoryCode, mSecCategoryCode);
                }
            }
        });

    }

    private void setTitle() {
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleName("全部团购");
        mTitleBar.setTitleRightName("区域");
        mTitleBar.setTitleRightDrawableVisible();
        mTitleBar.hiddleRightDivider();
        mLocationBar.setLeftIconVisibility();
    }

    /**
     * When showMyLocate returns false, the progress dialog is shown and a fresh locate starts;
     * initData, called from the locate callback, dismisses the dialog. Otherwise the stored
     * location is reused and data loads right away.
     */
    private void locate() {
        if (!mLocationBar.showMyLocate()) {
            mDialog.setMessage(getString(R.string.label_loading)).show();
            mLocationBar.startLocate(true);
        } else {
            initData();
        }
    }

    /**
     * Each call starts over with a new empty adapter, so the results of an earlier filter never
     * mix with the new ones.
     */
    private void initData() {
        mDialog.dismiss();
        mAdapter = new DealListAdapter(this);
        // handleResponse may have removed the footer after a short last page, so it is cleared and
        // added again before setAdapter. This leaves exactly one footer in every case.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mListFooterView);
        }
        mListView.addFooterView(mListFooterView, null, false);
        mListView.setAdapter(mAdapter);
        // The listener and base URL must be set before reload, so that the request uses the
        // current filters.
        mRequest.setPageResponseListener(mResponse);
        mRequest.setBaseUrl(getUrl());
        mRequest.reload();
    }

    /**
     * Builds the search query from the filter fields, the city and the group-buy discount type,
     * with -1 and empty values sent as they are.
     */
    private String getUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("district_id", mDistrictId);
        paramBuilder.append("top_category_code", mTopCategoryCode);
        paramBuilder.append("second_category_code", mSecCategoryCode);
        paramBuilder.append("bizone_id", mAreaId);
        paramBuilder.append("counters_categories", isShowCategoryCount);
        paramBuilder.append("latitude", Hui800Application.latitude);
        paramBuilder.append("longitude", Hui800Application.longitude);
        paramBuilder.append("city_id", Settings.cityId);
        paramBuilder.append("discount_type", Hui800Application.TYPE_GROUP);
        // Both coordinates are dropped if either one is empty, and distance ordering is added only
        // when both are present.
        if (TextUtils.isEmpty(Hui800Application.latitude) || TextUtils.isEmpty(Hui800Application.longitude)) {
            paramBuilder.remove("latitude");
            paramBuilder.remove("longitude");
        } else {
            paramBuilder.append("order_by", "distance_asc");
        }
        return ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/shops/search.json",
                paramBuilder.getParamList());
    }

    /**
     * Hiding skips showCategoryFilterView, so the filter's content is only refreshed when it
     * opens.
     */
    private void setCategoryFilterLayoutVisible(boolean visible) {
        if (mCategoryFilterLayout != null) {
            mCategoryFilter.seIsShowing(visible);
            if (visible) {
                mCategoryFilter.setmShowBrand(false);
                mCategoryFilter.showCategoryFilterView();
                mCategoryFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mCategoryFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The panel is pinned to the bottom of the layout. Type 1 uses the order-by height and every
     * other type uses the filter height. When hiding, type is ignored.
     */
    private void setShopsFilterLayoutVisible(boolean visible, int type) {
        if (mShopsFilterLayout != null) {
            if (visible) {
                RelativeLayout.LayoutParams params;
                if (type == 1) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources()
                            .getDimension(R.dimen.shops_filter_orderby_height));
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources()
                            .getDimension(R.dimen.shops_filter_filter_height));
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mShopsFilter.setLayoutParams(params);
                mShopsFilter.showViewByFilterType(type);
                mShopsFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mShopsFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open panel first, the category panel before the shops panel, and
            // leaves the screen only when neither is showing.
            if (mCategoryFilterLayout.isShown()) {
                setCategoryFilterLayoutVisible(false);
            } else if (mShopsFilterLayout.isShown()) {
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            } else {
                finish();
            }
        }
        // Back is reported as handled; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        } else if (v == mTitleBar.getTitleNameIv()) {
            // Tapping the title toggles the category panel, and tapping the right text toggles the
            // shops panel in area mode.
            setCategoryFilterLayoutVisible(!mCategoryFilterLayout.isShown());
        } else if (v == mTitleBar.getTitleRightText()) {
            setShopsFilterLayoutVisible(!mShopsFilterLayout.isShown(), ShopsFilter.FILTER_AREA);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The overlay swallows every touch and closes the category panel when the touch lands
        // outside its middle band. For example, with a screen height of 1920 and a filter height
        // of 1200, deltaY is 720. With 50dp at density 3 giving 150px and a width of 1080, deltaX
        // is 930. A touch at rawX 100, at rawX 1000 or at rawY 800 therefore closes the panel.
        if (v == mCategoryFilterLayout) {
            //两个触摸区域间的临界值
            int deltaY = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
            int margin = Hui800Utils.dipOrSp2px(this, 50f);
            int deltaX = mCategoryFilter.getWidth() - margin;
            if (event.getRawX() < margin || event.getRawX() > deltaX || event.getRawY() > deltaY) {
                setCategoryFilterLayoutVisible(false);
            }
        } else if (v == mShopsFilterLayout) {
            // The shops panel is bottom-aligned, so a touch above its top edge closes it. For
            // example, with a screen height of 1920 and a panel height of 600, a touch at rawY
            // 1000 closes it, while one at rawY 1500 does not.
            int delta = ScreenUtil.HEIGHT - mShopsFilter.getHeight();
            if (event.getRawY() < delta) {
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            }
        }
        // Returning true keeps touches on the overlay from reaching the list beneath it.
        return true;
    }

    @Override
    protected ListFooterView creatFooterView() {
        return new ListFooterView(this);
    }

    @Override
    protected List<?> parseResponse(String jsonString) {
        // The counters are read from every non-empty response, but a JSON error here only skips
        // them. Shop parsing below still runs on the same string.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                mCategoryArray = jsonString;
                JSONObject shopCounters = new JSONObject(jsonString).optJSONObject("shop_counters");
                if (shopCounters != null) {
                    mCategoryFilter.setmShowBrand(false);
                    mCategoryFilter.setJsonArray(shopCounters.optJSONArray("by_categories"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(e);
            }
        }
        return ModelParser.parseAsJSONArray(jsonString, ModelParser.PARSE_SHOPS, "shops");
    }

    @Override
    protected void handleResponse(List allData, List currentPageData, int currentPage, boolean isLastpage) {
        // allData is the accumulated list across pages. On the last page, 10 is the cutoff between
        // removing the footer and showing the last-page footer. For example, 7 items on the last
        // page removes the footer, 25 items on the last page shows the last-page state, and a page
        // that is not last shows load-finished.
        if (Hui800Utils.isEmpty(allData)) {
            mListFooterView.setNoData();
        } else {
            if (allData.size() < 10 && isLastpage) {
                mListView.removeFooterView(mListFooterView);
            } else if (allData.size() >= 10 && isLastpage) {
                mListFooterView.setLoadLastPage();
            } else {
                mListFooterView.setLoadFinish();
            }
            // The adapter always receives the whole accumulated list, not just currentPageData, so
            // it is replaced and not appended.
            mAdapter.setList((List<Shop>) allData);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a plain Context and sets no extras, because the screen starts with all filters
     * cleared.
     */
    public static void invoke(Context activity) {
        Intent starter = new Intent(activity, DealListActvity.class);
        activity.startActivity(starter);
    }
}
