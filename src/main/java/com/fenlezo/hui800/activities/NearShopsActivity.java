/*
 * Lists shops near the user, or near a given shop while excluding that shop, with category,
 * distance, order and discount filters. Each filter change updates a field and calls initData,
 * which rebuilds the adapter and footer and reloads the inherited paged request from a search URL
 * built from every filter field. parseResponse keeps the raw response for the map screen and feeds
 * its count data to the filter panels, and handleResponse fills the list. Loading starts only
 * after location settles: locate either loads at once or starts locating, and the listener set in
 * registerListener loads on success or failure. The two filter panels are bottom overlays shown
 * and hidden by taps, touches outside them, and the back key.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.ShopAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.components.ShopsFilter;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.CategoryTitle;
import com.fenlezo.hui800.models.FilterBy;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearShopsActivity extends PageBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {

    private TextView mFilterTv;
    private TextView mOrderTv;
    private TextView mDistanceTv;
    private ListView mListView;
    private ShopsFilter mShopsFilter;
    private CategoryFilter mCategoryFilter;
    private BaseTitleBar mTitleBar;
    private RelativeLayout mShopsFilterLayout;
    private RelativeLayout mCategoryFilterLayout;
    private LocationBarView mLocBar;
    private ShopAdapter mAdapter;

    /**
     * Raw text of the last response; it is passed to the map screen together with the current shop
     * list.
     */
    private String mCategoryArray;
    /**
     * Only one of the top and second category codes is non-empty after a category is picked; the
     * other is cleared.
     */
    private String mTopCategoryCode;
    private String mSecCategoryCode;
    private String mFilterBy;
    private String mOrderBy;
    /**
     * Toggles between "1" and "-1" in filterSale and is sent as has_deals.
     */
    private String mHasDeal;
    /**
     * Distance filter id as a number, sent only when the device location is known.
     */
    private int mDistenceBy;
    private boolean isShowCategoryCount;
    private boolean isShowDiscountCount;
    /**
     * When set, the search is centred on this shop and excludes its id, and the title loses its
     * category dropdown.
     */
    private Shop mExceptShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_near_shops);
        mTopCategoryCode = "";
        mSecCategoryCode = "";
        mFilterBy = "";
        // Defaults: nearest first, deals only, distance id 5, and category and discount counters
        // requested.
        mOrderBy = "distance_asc";
        mHasDeal = "1";
        mDistenceBy = 5;
        isShowCategoryCount = true;
        isShowDiscountCount = true;
        mFilterTv = (TextView) findViewById(R.id.tv_filter_filter);
        mOrderTv = (TextView) findViewById(R.id.tv_order_filter);
        mDistanceTv = (TextView) findViewById(R.id.tv_distance_filter);
        mListView = (ListView) findViewById(R.id.lv_near);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_near_title_bar);
        mShopsFilter = (ShopsFilter) findViewById(R.id.layer_near_shops_filter);
        mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_near_category_filter);
        mShopsFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_shops_filter);
        mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_category_filter);
        mLocBar = (LocationBarView) findViewById(R.id.layer_shoplist_loc_addr);
        // getFromValue writes into the title bar and category filter, so it must follow the view
        // lookups; initView follows it because it may override the title for the excluded-shop
        // case.
        getFromValue();
        initView();
        registerListener();
        showAssist();
        // locate comes last because its callbacks are registered in registerListener.
        locate();
    }

    private void showAssist() {
        // The flag is stored as the text "false" or "true"; the guide overlay appears only while
        // it still reads "false", and is marked seen on first display.
        String intation = PreferencesUtil.getValue("assist_shoplist_intation",
                String.valueOf(false));
        if (intation.equals(String.valueOf(false))) {
            findViewById(R.id.img_assist_shoplist).setVisibility(View.VISIBLE);
            PreferencesUtil.saveValue("assist_shoplist_intation", String.valueOf(true));
        }
    }

    private void getFromValue() {
        Intent intent = getIntent();
        mExceptShop = intent.getParcelableExtra("shop");
        CategoryTitle topCategoryTitle = intent.getParcelableExtra("category_top");
        if (topCategoryTitle != null) {
            mTopCategoryCode = topCategoryTitle.code;
            mTitleBar.setTitleName(topCategoryTitle.name);
            mCategoryFilter.setmSelectCategoryCode(topCategoryTitle.code);
        }

        CategoryTitle secCategoryTitle = intent.getParcelableExtra("category_sec");
        // A second-level category also selects its parent in the filter, looked up from the
        // category table, and preselects the subcategory itself.
        if (secCategoryTitle != null) {
            mSecCategoryCode = secCategoryTitle.code;
            mTitleBar.setTitleName(secCategoryTitle.name);

            mCategoryFilter.setmSelectCategoryCode(CategoryTable.getInstance()
                    .getParentCategoryBySubCode(secCategoryTitle.code).code);
            mCategoryFilter.setmPreSelectCode(secCategoryTitle.code);
        }

    }

    private void locate() {
        // If showMyLocate reports false, locating starts and initData runs from the locate
        // callback; otherwise data loads straight away.
        if (!mLocBar.showMyLocate()) {
            mLocBar.startLocate(true);
        } else {
            initData();
        }
    }

    private void initView() {
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleRightImg(R.drawable.ic_sale);
        mTitleBar.setTitleRightDrawableVisible();
        mLocBar.setLeftIconVisibility();
        // Browsing around a shop has a fixed title, so the dropdown arrow, background and click
        // handler are removed; otherwise tapping the title toggles the category panel.
        if (mExceptShop != null) {
            mTitleBar.setTitleName("周边商户");
            mTitleBar.getTitleNameIv().setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            mTitleBar.getTitleNameIv().setBackgroundResource(R.color.null_color);
            mTitleBar.getTitleNameIv().setOnClickListener(null);
        } else {
            mTitleBar.getTitleNameIv().setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_spinner), null);
            mTitleBar.getTitleNameIv().setBackgroundResource(R.drawable.item_bg);
            mTitleBar.getTitleNameIv().setOnClickListener(this);
        }
    }

    private void registerListener() {
        mDistanceTv.setOnClickListener(this);
        mFilterTv.setOnClickListener(this);
        mOrderTv.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mShopsFilterLayout.setOnTouchListener(this);
        mCategoryFilterLayout.setOnTouchListener(this);
        findViewById(R.id.img_assist_shoplist).setOnClickListener(this);
        findViewById(R.id.image_show_filter_area_bar).setOnClickListener(this);

        mTitleBar.setBackListener(this);
        mTitleBar.setTitleRightIvListener(this);

        mLocBar.setLocateListener(new LocationBarView.LocateListener() {

            @Override
            public void locateOk() {
                initData();
            }

            @Override
            public void locateFail() {
                initData();
            }
        });
        mLocBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any load there is no adapter, so the map opens with no shops and empty
                // category codes.
                if (mAdapter == null) {
                    NearByMapActivity.invoke(NearShopsActivity.this, null, -1, false, null, "", "");
                } else {
                    NearByMapActivity.invoke(NearShopsActivity.this,
                            (ArrayList<Shop>) mAdapter.getList(), -1, false, mCategoryArray,
                            mTopCategoryCode, mSecCategoryCode);
                }
            }
        });

        mCategoryFilter.onItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is taken from the filter's right-hand list, not from the parent
                // AdapterView.
                Category category = (Category) mCategoryFilter.getRightAdapter().getList()
                        .get(position);
                if (category != null) {
                    // A parent-level category sets the top code and clears the second code; any
                    // other sets the second code and clears the top.
                    if (category.parentNodeId == Hui800Application.ISPARENT) {
                        mSecCategoryCode = "";
                        mTopCategoryCode = category.code;
                    } else {
                        mTopCategoryCode = "";
                        mSecCategoryCode = category.code;
                    }
                    // The left-hand selection always points at a top category: a child looks up
                    // its parent by code, while a node marked -1 selects itself.
                    if (category.parentNodeId != -1) {
                        mCategoryFilter.setmSelectCategoryCode(CategoryTable.getInstance()
                                .getParentCategoryBySubCode(category.code).code);
                    } else {
                        mCategoryFilter.setmSelectCategoryCode(category.code);
                    }
                    mCategoryFilter.setmPreSelectCode(category.code + "");
                    mTitleBar.setTitleName(category.name);
                    initData();
                }
                // The panel closes whether or not a category was found.
                setCategoryFilterLayoutVisible(false);
            }
        });

        mShopsFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mShopsFilter.filterType == ShopsFilter.FILTER_DISTANCE) {
                    FilterBy filterBy = (FilterBy) mShopsFilter.getRightAdapter().getList()
                            .get(position);
                    if (filterBy != null) {
                        mShopsFilter.setmPreSelectDistanceId(filterBy.id);
                        mDistanceTv.setText(filterBy.name);
                        // Distance ids are parsed as integers, so they must be numeric text.
                        mDistenceBy = Integer.parseInt(filterBy.id);
                        initData();
                    }
                } else if (mShopsFilter.filterType == ShopsFilter.FILTER_ORDER) {

                    FilterBy filterBy = (FilterBy) mShopsFilter.getRightAdapter().getList()
                            .get(position);
                    if (filterBy != null) {
                        mShopsFilter.setmPreSelectOrderId(filterBy.id);
                        mOrderTv.setText(filterBy.name);
                        mOrderBy = filterBy.id;
                        initData();
                    }
                } else if (mShopsFilter.filterType == ShopsFilter.FILTER_FILTER) {
                    FilterBy filterBy = (FilterBy) mShopsFilter.getRightAdapter().getList()
                            .get(position);
                    if (filterBy != null) {
                        mShopsFilter.setmPreSelectFilterId(filterBy.id);
                        mFilterTv.setText(filterBy.name);
                        // The last entry of the discount list clears the discount type; if only
                        // non-deal shops were being shown, filterSale flips has_deals back to "1".
                        if (position == mShopsFilter.getRightAdapter().getList().size() - 1) {
                            if ("-1".equals(mHasDeal)) {
                                mFilterBy = "";
                                filterSale();
                            } else {
                                mFilterBy = "";
                            }
                        } else {
                            mFilterBy = filterBy.id;
                            initData();
                        }
                        initData();
                    }
                }
                // Every choice closes the panel, even when no filter type matched.
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            }
        });
    }

    /**
     * The filter is told its showing state first so it stays in step with the layout's visibility.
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

    private void setShopsFilterLayoutVisible(boolean visible, int type) {
        if (mShopsFilterLayout != null) {
            if (visible) {
                // The panel height comes from a dimension resource chosen by the filter type, with
                // order as the fallback; it is pinned to the parent's bottom edge.
                RelativeLayout.LayoutParams params = null;
                if (type == ShopsFilter.FILTER_FILTER) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources()
                            .getDimension(R.dimen.shops_filter_filter_height));
                } else if (type == ShopsFilter.FILTER_DISTANCE) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources()
                            .getDimension(R.dimen.shops_filter_distance_height));
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources()
                            .getDimension(R.dimen.shops_filter_orderby_height));

                }

                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mShopsFilter.setLayoutParams(params);
                // The panel is told its type so it shows the matching list.
                mShopsFilter.showViewByFilterType(type);

                mShopsFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mShopsFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // Each call starts a fresh adapter and reattaches one footer, so earlier pages are dropped
        // and paging restarts from the first page.
        mAdapter = new ShopAdapter(this);
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mListFooterView);
        }
        mListView.addFooterView(mListFooterView);
        mListView.setAdapter(mAdapter);
        ParamBuilder params = new ParamBuilder();
        params.append("top_category_code", mTopCategoryCode);
        params.append("second_category_code", mSecCategoryCode);
        params.append("discount_type", mFilterBy);
        params.append("has_deals", mHasDeal);
        // Asks the server for per-category and per-discount counts, which parseResponse passes to
        // the filter panels.
        params.append("counters_categories", isShowCategoryCount);
        params.append("counters_discount_types", isShowDiscountCount);
        params.append("city_id", Settings.cityId);
        params.append("refill_if_empty", false);
        // Without an excluded shop the device coordinates are sent; with one, that shop's
        // coordinates and its id in except_shop_ids.
        if (mExceptShop == null) {
            params.append("latitude", Hui800Application.latitude);
            params.append("longitude", Hui800Application.longitude);
        } else {
            params.append("latitude", mExceptShop.lat);
            params.append("longitude", mExceptShop.lng);
            params.append("except_shop_ids", mExceptShop.id);
        }
        // Order and distance are sent only when device coordinates exist, even when the search
        // centres on an excluded shop.
        if (!TextUtils.isEmpty(Hui800Application.latitude)
                && !TextUtils.isEmpty(Hui800Application.longitude)) {
            params.append("order_by", mOrderBy);
            params.append("distance", mDistenceBy);
        }
        mRequest.setPageResponseListener(mResponse);
        mRequest.setBaseUrl(ParamBuilder.parseGetUrl("http://m.api.dealsapp.example/v1/android/shops/search.json",
                params.getParamList()));
        mRequest.reload();
    }

    private void filterSale() {
        // Level 0 on the right title icon goes with the deals-only state "1", and level 1 with
        // "-1", which is sent to show all shops; the filter label is updated to match.
        if ("-1".equals(mHasDeal)) {
            mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
            mHasDeal = "1";
            mFilterTv.setText("有优惠商户");

        } else {
            mTitleBar.getTitleRightImg().getDrawable().setLevel(1);
            mHasDeal = "-1";
            mFilterTv.setText("全部商户");
        }
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open category panel first, then an open shops panel, and only then
            // finishes the screen.
            if (mCategoryFilterLayout.isShown()) {
                setCategoryFilterLayoutVisible(false);
            } else if (mShopsFilterLayout.isShown()) {
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            } else {
                this.finish();
            }
        }
        // Back is always reported as handled; any other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        if (v == mTitleBar.getTitleLeftImg()) {
            this.finish();
        } else if (v == mTitleBar.getTitleNameIv()) {
            // Each filter button toggles the panel, so tapping order while the distance panel is
            // open closes it instead of switching lists.
            setCategoryFilterLayoutVisible(mCategoryFilterLayout.isShown() ? false : true);
        } else if (v == mDistanceTv) {
            setShopsFilterLayoutVisible(mShopsFilterLayout.isShown() ? false : true,
                    ShopsFilter.FILTER_DISTANCE);
        } else if (v == mOrderTv) {
            setShopsFilterLayoutVisible(mShopsFilterLayout.isShown() ? false : true,
                    ShopsFilter.FILTER_ORDER);

        } else if (v == mFilterTv) {
            setShopsFilterLayoutVisible(mShopsFilterLayout.isShown() ? false : true,
                    ShopsFilter.FILTER_FILTER);

        } else if (v == mTitleBar.getTitleRightImg()) {
            filterSale();
        } else if (v.getId() == R.id.img_assist_shoplist) {
            findViewById(R.id.img_assist_shoplist).setVisibility(View.GONE);
        } else if (v.getId() == R.id.image_show_filter_area_bar) {
            setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches outside the visible filter panel close it
        if (view == mCategoryFilterLayout) {
            // The category panel counts as hit between a 50 dp margin on each side and above
            // ScreenUtil.HEIGHT minus its height; with a height value of 1280 and a panel of 800
            // px, a touch at raw y 600 closes it.
            int bottom = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
            int margin = Hui800Utils.dipOrSp2px(this, 50.0F);
            int right = mCategoryFilter.getWidth() - margin;
            if (event.getRawX() < margin || event.getRawX() > right
                    || event.getRawY() > bottom) {
                setCategoryFilterLayoutVisible(false);
            }
        } else if (view == mShopsFilterLayout) {
            // The shops panel sits at the bottom, so any touch above ScreenUtil.HEIGHT minus its
            // height closes it.
            int top = ScreenUtil.HEIGHT - mShopsFilter.getHeight();
            if (event.getRawY() < top) {
                setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
            }
        }
        // Touches on either overlay are always consumed so they never reach the list underneath.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // The list has no header here, so the row position indexes the adapter directly.
            Shop shop = (Shop) mAdapter.getItem(position);
            ShopDetailActivity.invoke(this, shop, null);
        }
    }

    @Override
    protected ListFooterView creatFooterView() {
        return new ListFooterView(this);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected List parseResponse(String rs) {
        // Count data is read from shop_counters before the shop list is parsed; a JSON error in it
        // is logged and parsing of the shops still runs.
        if (!TextUtils.isEmpty(rs)) {
            try {
                mCategoryArray = rs;
                JSONObject jsonObject = new JSONObject(rs).optJSONObject("shop_counters");
                if (jsonObject != null) {
                    mShopsFilter.setmHasDealCount(jsonObject.optInt("by_has_deals"));
                    mShopsFilter.setJsonObject(jsonObject.optJSONObject("by_discount_types"));
                    mCategoryFilter.setmShowBrand(false);
                    mCategoryFilter.setJsonArray(jsonObject.optJSONArray("by_categories"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(e);
            }
        }
        return ModelParser.parseAsJSONArray(rs, ModelParser.PARSE_SHOPS, "shops");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(List allData, List currentPageData, int page, boolean isLastPage) {
        // Unlike an empty result, the adapter is always given the list, so an empty response also
        // clears old rows.
        if (Hui800Utils.isEmpty(allData)) {
            mListFooterView.setNoData();
        } else if (allData.size() < 10 && isLastPage) {
            mListView.removeFooterView(mListFooterView);
        } else if (allData.size() >= 10 && isLastPage) {
            mListFooterView.setLoadLastPage();
        } else {
            mListFooterView.setLoadFinish();
        }
        mAdapter.setList(allData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Either category or the shop may be null; getFromValue and initView check each one before
     * use.
     */
    public static void invoke(Activity activity, CategoryTitle topCategoryTitle,
            CategoryTitle secCategoryTitle, Shop shop) {
        Intent intent = new Intent(activity, NearShopsActivity.class);
        intent.putExtra("category_top", topCategoryTitle);
        intent.putExtra("category_sec", secCategoryTitle);
        intent.putExtra("shop", shop);
        activity.startActivityForResult(intent, 1);
    }
}
