/*
 * Shows the other branches of the brand that the passed-in shop belongs to, as a paged list under
 * a brand header. onCreate reads the shop from the intent, and initData builds a shop-search URL
 * from the city, the brand id and the app-wide coordinates, then reloads the inherited paged
 * request. Each parsed page comes back through handleResponse, which fills the header from the
 * first shop's brand and sets the footer state. Tapping a row opens that shop's detail screen.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.ShopAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.BrandDetailHeadView;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class NearOtherShopsActivity extends PageBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private BrandDetailHeadView mHeadView;
    private ListView mListView;
    private BaseTitleBar mTitileBar;
    private ShopAdapter mAdapter;
    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_near_othershops);
        mHeadView = new BrandDetailHeadView(this);
        mListView = (ListView) findViewById(R.id.lv_near_other_shops);
        mTitileBar = (BaseTitleBar) findViewById(R.id.layer_near_other_shops_title);
        // Must be read before initData runs, because the search uses its brandId.
        mShop = getIntent().getParcelableExtra("shop");
        initView();
        initData();
        registerLisenter();
    }

    private void initView() {
        mTitileBar.setTitleName("附近分店");
        mTitileBar.setTitleLeftImg(R.drawable.ic_back);
        mTitileBar.hiddleRightDivider();
        mListView.addHeaderView(mHeadView);
    }

    private void registerLisenter() {
        mListView.setOnItemClickListener(this);
        mTitileBar.getTitleLeftImg().setOnClickListener(this);
    }

    private void initData() {
        mAdapter = new ShopAdapter(this);
        // initData rebuilds the adapter each time, so any footer already attached is removed first
        // to keep a single copy; on older Android versions ListView only accepts footers added
        // before setAdapter.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mListFooterView);
        }

        mListView.addFooterView(mListFooterView);
        mListView.setAdapter(mAdapter);

        ParamBuilder mBuilder = new ParamBuilder();
        mBuilder.append("city_id", Settings.cityId);
        mBuilder.append("brand_id", mShop.brandId);
        mBuilder.append("latitude", Hui800Application.latitude);
        mBuilder.append("longitude", Hui800Application.longitude);
        // Distance ordering is requested only when both coordinates are known; without them the
        // server's own order is used.
        if (!TextUtils.isEmpty(Hui800Application.latitude)
                && !TextUtils.isEmpty(Hui800Application.longitude)) {
            mBuilder.append("order_by", "distance_asc");
        }
        mRequest.setBaseUrl(ParamBuilder
                .parseGetUrl("http://m.api.dealsapp.example/v1/android/shops/search.json", mBuilder.getParamList()));
        mRequest.setPageResponseListener(mResponse);
        mRequest.reload();
    }

    @Override
    public void onClick(View view) {
        if (view == mTitileBar.getTitleLeftImg()) {
            this.finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the brand header, so list rows are shifted by one: position 3 maps to
        // adapter item 2.
        if (position != 0) {
            ShopDetailActivity.invoke(this, (Shop) mAdapter.getList().get(position - 1), null);

        }
    }

    @Override
    protected ListFooterView creatFooterView() {
        return new ListFooterView(this);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected List parseResponse(String rs) {
        return ModelParser.parserBrandData(rs);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(List allData, List currentPageData, int page, boolean isLastPage) {
        if (Hui800Utils.isEmpty(allData)) {
            mListFooterView.setNoData();
        } else {
            // The header takes its brand from the first result; all results share one brand id in
            // the query.
            Brand brand = ((Shop) allData.get(0)).brand;
            // For example, 7 shops on the last page removes the footer entirely, while 25 shops on
            // the last page keeps it showing the last-page state.
            if (allData.size() < 10 && isLastPage) {
                mListView.removeFooterView(mListFooterView);
            } else if (allData.size() >= 10 && isLastPage) {
                mListFooterView.setLoadLastPage();
            } else {
                mListFooterView.setLoadFinish();
            }
            mHeadView.setOtherShopsValue(brand);
            mAdapter.setList(allData);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The shop must be non-null, because onCreate dereferences its brandId when loading.
     */
    public static void invoke(Activity content, Shop shop) {
        Intent intent = new Intent(content, NearOtherShopsActivity.class);
        intent.putExtra("shop", shop);
        content.startActivity(intent);
    }

}
