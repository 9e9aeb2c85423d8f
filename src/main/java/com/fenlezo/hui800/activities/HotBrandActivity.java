/*
 * Shows one shop's brands grouped by floor, with a list of floors on the left and the selected
 * floor's brands on the right. The shop arrives as the "shop" extra that invoke puts in the
 * intent, and its name and id feed the title and the request URL. initData starts a paged GET
 * request. BrandPageRequest parses the response into Floor models and hands them to
 * BrandPageResponse, which fills the floor adapter and shows the first floor's brands. Tapping a
 * floor swaps the right-hand list, and tapping a brand opens a HotBrandDialogView dialog for that
 * brand and shop.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FloorAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.HotBrandDialogView;
import com.fenlezo.hui800.components.HotBrandListView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Floor;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.PageHttpGetRequest;

import java.util.List;

/***品牌页面**/
public class HotBrandActivity extends FragmentActivity implements View.OnClickListener {

    private Context mContext;
    private BaseTitleBar mTitleBar;
    private HotBrandListView mRightListView;
    private ListView mLeftListView;
    private FloorAdapter mAdapter;
    private BrandPageRequest mRequest;
    private BrandPageResponse mResponse;
    private Shop mShop;
    private CustomProgressDialog mDialog;
    /**
     * Name of the floor whose brands are on the right; the item click handler compares against it
     * so a repeated tap on the same floor does no work.
     */
    private String mSelectedFloor = "";
    private BrandItemOnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_hot_brand);
        mContext = this;
        // Must run first, because setTitle and getUrl both read fields of mShop.
        getDataFromIntent();
        // Creates the adapter, request, response handler and brand listener that setListeners and
        // initData rely on, so it has to precede them.
        initComponent();
        setTitle();
        setListeners();
        initData();

    }

    private void initComponent() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.v_hot_brand_title);
        mLeftListView = (ListView) findViewById(R.id.lv_brand_list_floor);
        mRightListView = (HotBrandListView) findViewById(R.id.lv_brand_list_content);
        mAdapter = new FloorAdapter(mContext);
        mDialog = CustomProgressDialog.createDialog(this);
        mLeftListView.setAdapter(mAdapter);
        mRequest = new BrandPageRequest();
        mResponse = new BrandPageResponse();
        onClickListener = new BrandItemOnClickListener();
    }

    /***设置title**/
    private void setTitle() {
        mTitleBar.setTitleName(mShop.name);
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
    }


    private void setListeners() {
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleRightIvListener(this);
        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's floor list, which holds the floors in the
                // order the server returned them (floor_name_asc).
                Floor floor = (Floor) mAdapter.getList().get(position);
                // Only a different floor triggers an update: it records the new name, highlights
                // it, loads that floor's brands on the right and attaches the brand listener
                // again.
                if (!mSelectedFloor.equals(floor.getFloorName())) {
                    mSelectedFloor = floor.getFloorName();
                    mAdapter.setFloorSelected(floor.getFloorName());
                    mRightListView.setBrandList(floor.getBrandList());
                    mRightListView.setOnEachItemClickListener(onClickListener);
                    mAdapter.notifyDataSetChanged();
                }
            }


        });
    }

    private void initData() {
        mRequest.setBaseUrl(getUrl());
        mRequest.setPageResponseListener(mResponse);
        // The request and the dialog both start here; onPageResponse and onError each dismiss the
        // dialog, so it closes whether loading succeeds or fails.
        mRequest.reload();
        mDialog.setMessage(getString(R.string.label_loading));
        mDialog.show();
    }

    private String getUrl() {
        // Asks for 10 brands per page, sorted by floor name, added as query parameters to the
        // shop's brands URL built from mShop.id.
        ParamBuilder builder = new ParamBuilder();
        builder.append("brands_perpage", 10);
        builder.append("order_by", "floor_name_asc");
        return ParamBuilder.parseGetUrl(ParamBuilder.getBrandsFromShopUrl(mShop.id), builder.getParamList());
    }


    class BrandPageResponse implements PageHttpGetRequest.IPageResponse {
        /**
         * Updated from each page response and read by onStartRequest to decide whether more pages
         * may be requested.
         */
        public boolean isLastPage;

        @Override
        public boolean onStartRequest(int page) {
            // Page 1 is always allowed, so reload still works. A later page is refused once a
            // response has reported the last page, e.g. when page 2 came back with isLast true, a
            // request for page 3 returns false.
            if (page > 1 && isLastPage) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onPageCacheResponse(List list) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPageResponse(List list, List currentlist, int page,
                                   boolean isLast) {
            isLastPage = isLast;
            // The dialog is dismissed before the empty check, so it closes for an empty result
            // too.
            mDialog.dismiss();
            // With floors present, the first floor is highlighted and its brands are shown;
            // otherwise a toast says the mall has no brand data and the lists are left unchanged.
            if (!Hui800Utils.isEmpty(list)) {
                mAdapter.setFloorSelected(((Floor) list.get(0)).getFloorName());
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
                mRightListView.setBrandList(((Floor) list.get(0)).getBrandList());
                mRightListView.setOnEachItemClickListener(onClickListener);

            } else {
                Hui800Utils.showToast(mContext, "该商场暂无品牌数据");
            }
        }

        @Override
        public void onError(String message, Throwable exp, int page) {
            // On failure the dialog closes, a load-failed toast is shown and the lists keep
            // whatever they held.
            mDialog.dismiss();
            Hui800Utils.showToast(mContext, "加载数据失败!");
        }

    }

    class BrandPageRequest extends PageHttpGetRequest {

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        protected List parseData(String data) {
            // Reads the "floors" JSON array from the response body and turns it into Floor models
            // using the PARSE_FLOOR type.
            return ModelParser.parseAsJSONArray(data,
                    ModelParser.PARSE_FLOOR, "floors");
        }


    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // mShop stays null when the intent is missing or has no "shop" extra.
            mShop = intent.getParcelableExtra("shop");

        }
    }

    public static void invoke(Activity context, Shop shop) {
        Intent intent = new Intent(context, HotBrandActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
        // Slides this screen in; finish plays the matching roll_down exit.
        context.overridePendingTransition(R.anim.roll_up, R.anim.still_up_and_down);
    }

    class BrandItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Brand rows carry their Brand as the view tag, and a view without a tag is ignored.
            Brand brand = (Brand) v.getTag();
            if (brand != null) {
                DialogFragment dialog = HotBrandDialogView.getInstance(brand, mShop);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title's left image closes the screen; clicks from other views passed to this
        // listener do nothing.
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish so that it replaces the default
        // transition.
        overridePendingTransition(0, R.anim.roll_down);
    }
}
