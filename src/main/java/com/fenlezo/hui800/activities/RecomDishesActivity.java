/*
 * Shows a shop's recommended dishes in a pull-to-refresh grid, and lets the user either view a
 * dish's pictures or, for a dish with no picture, start an upload. The shop comes in as a
 * parcelable "shop" extra set by invoke. onCreate builds the title bar, grid and loading dialog,
 * then initData fetches the list for that shop's id. The "favorite_cases" array from the response
 * fills the adapter, which both item clicks and the image viewer read from. Pull-to-refresh is
 * turned off while a request is in flight and turned back on by either callback.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.RecomDishesAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.PullToRefreshBase;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.RecomDishes;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.List;

/**
 * 推荐菜
 *
 */
public class RecomDishesActivity extends UpLoadPictureActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private BaseTitleBar mTitleBar;
    private GridView mGridView;
    private RecomDishesAdapter mAdapter;
    private CustomProgressDialog mDialog;
    private PullGridView mPullGridView;
    /**
     * Read from the intent in onCreate; initData closes the screen when it is null, and
     * onItemClick copies its id into the model passed to the upload preview.
     */
    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_recom_dishes);
        setTitleBar();
        // The loading dialog is shown here, before any request exists; only the request callbacks
        // dismiss it.
        initComplonents();
        registerListener();
        Intent intent = getIntent();
        // mShop must be set before initData runs, since initData finishes the activity when it is
        // still null.
        mShop = intent.getParcelableExtra("shop");
        initData(true);
    }

    private void setTitleBar() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_recomdishes_title_bar);
        mTitleBar.setTitleName("推荐菜");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
        mTitleBar.hiddeRightImg();
    }

    private void initComplonents() {
        mDialog = CustomProgressDialog.createDialog(this);
        mDialog.setMessage(getString(R.string.label_loading)).show();
        mPullGridView = (PullGridView) findViewById(R.id.grid_recom_dishes);
        mPullGridView.setMode(1);
        // The GridView is the refreshable view inside PullGridView, so the adapter and the item
        // click listener go on it rather than on the wrapper.
        mGridView = mPullGridView.getRefreshableView();
        mAdapter = new RecomDishesAdapter(this);
        mGridView.setAdapter(mAdapter);
    }

    private void registerListener() {
        mTitleBar.setBackListener(this);
        mGridView.setOnItemClickListener(this);

        mPullGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull always reloads with isRenew true, the same as the first load in
                        // onCreate.
                        initData(true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        }
    }

    /**
     * isRenew picks between renew, after a null cache decision is set, and a plain submit; both
     * callers in this class pass true.
     */
    private void initData(boolean isRenew) {
        if (mShop == null) {
            this.finish();
            return;
        }
        // Turning pulls off here stops a second pull from starting another request until
        // onDataResponse or onDataError turns them back on.
        mPullGridView.setPullToRefreshEnabled(false);
        LogUtil.d("---------- request url --------- "
                + ParamBuilder.parseGetUrl(
                        ParamBuilder.getRecomDishesUrl(mShop.id), null));
        DataRequest dataRequest = DataRequest
                .create("http.get")
                .setParams(
                        ParamBuilder.parseGetUrl(
                                ParamBuilder.getRecomDishesUrl(mShop.id), null))
                .setConsumer(new IConsumer<String>() {

                    @Override
                    public void onDataResponse(String data) {
                        List<Parcelable> list = ModelParser
                                .parseAsJSONArray(data,
                                        ModelParser.PARSE_RECOM_DISHES,
                                        "favorite_cases");
                        LogUtil.d("-----------size-------- + " + list.size());
                        mDialog.dismiss();
                        // An empty result still reaches the adapter, so any earlier list is
                        // replaced by an empty one and a toast reports that there is no data.
                        if (Hui800Utils.isEmpty(list)) {
                            Hui800Utils.showToast(RecomDishesActivity.this,
                                    "暂无相关数据");
                        }
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                        mPullGridView.onRefreshComplete();
                        mPullGridView.setPullToRefreshEnabled(true);
                    }

                    @Override
                    public void onDataError(String message, Throwable throwable) {
                        // On error the dialog closes and pulling is allowed again, but the adapter
                        // keeps whatever list it already had.
                        mDialog.dismiss();
                        mPullGridView.onRefreshComplete();
                        mPullGridView.setPullToRefreshEnabled(true);

                    }
                });
        if (isRenew) {
            dataRequest.setCacheDecision(null).renew();
        } else {
            dataRequest.submit();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mAdapter != null && !Hui800Utils.isEmpty(mAdapter.getList())) {
            // An empty bImgUrl means the dish has no picture yet, so the tap opens the upload
            // dialog; otherwise the full list and the tapped position go to the image viewer,
            // which opens at that dish.
            if (TextUtils.isEmpty(((RecomDishes) mAdapter.getList().get(position)).bImgUrl)) {
                showLoadPictureDialog(UPLOAD_PICTURE_FROM_RECOM);
                RecomDishes model = (RecomDishes) mAdapter.getList().get(position);
                // The shop id is put on the model before the model is handed to
                // UploadPicturePreviewActivity through its static setter, so the upload is tied to
                // this shop.
                model.shopId = mShop.id;
                UploadPicturePreviewActivity.setModel(model);
            }else{
                ShopImgDetailActivity.invoke(this, mAdapter.getList(), position, "recomdishes");
            }
        }
    }

    /**
     * The "shop" key must match the one read in onCreate, or mShop is null and the screen closes
     * at once.
     */
    public static void invoke(Activity activity, Shop shop) {
        Intent intent = new Intent(activity, RecomDishesActivity.class);
        intent.putExtra("shop", shop);
        activity.startActivity(intent);
    }
}
