/*
 * Lists the shops of one brand in a paged list, under a header that shows the brand's discount;
 * the brand arrives as a parcelable extra. onCreate reads the brand and builds the views. initData
 * then points the paging request inherited from PageBaseActivity (mRequest, mResponse,
 * mListFooterView) at a shop-search URL and reloads it. Each page goes through parseResponse and
 * then handleResponse, which sets the footer state, fills the header from the first shop and
 * refreshes the adapter. Tapping a shop opens its mall deals.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.MarketDiscountAdapter;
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

public class BrandDiscountDetailActivity extends PageBaseActivity implements View.OnClickListener {
	private Context               mContext;
	private BaseTitleBar          mTitleBar;
	private BrandDetailHeadView   mHeadView;
	private ListView              mListView;
	private Brand                 mBrand;
	private MarketDiscountAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_brand_detail);
		mContext = this;
		// The brand must be read before setTitle and initData, which use its name and id.
		getDataFromIntent();
		initComponent();
		setTitle();
		setListeners();
		initData();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mBrand = intent.getParcelableExtra("brand");
		}
	}

	private void initComponent() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_brand_detail_title);
		mListView = (ListView) findViewById(R.id.lv_brand_detail_branches);
		mHeadView = new BrandDetailHeadView(mContext);
		// The header takes list position 0, so the item click handler subtracts one to index the
		// adapter's list.
		mListView.addHeaderView(mHeadView);
	}

	private void setTitle() {
		mTitleBar.setTitleName(mBrand == null ? "" : mBrand.name);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void setListeners() {
		mTitleBar.setBackListener(this);
		mTitleBar.setTitleRightIvListener(this);
		mHeadView.setOnClickListener(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = (Shop) mAdapter.getList().get(position - 1);
				// The shop's ismall flag is passed as true only when it equals 1.
				MallDealsActivity.invoke(BrandDiscountDetailActivity.this, shop.name, shop, shop.brandId, shop.ismall == 1);
			}
		});
	}

	private void initData() {
		mAdapter = new MarketDiscountAdapter(mContext);
		// The footer is removed first if the list already has one, so repeated setup does not
		// attach it twice.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);
		mRequest.setBaseUrl(getUrl());
		mRequest.setPageResponseListener(mResponse);
		mRequest.reload();
	}

	private String getUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("city_id", Settings.cityId);
		builder.append("brand_id", mBrand.id);
		builder.append("latitude", Hui800Application.latitude);
		builder.append("longitude", Hui800Application.longitude);
		// Both coordinates are always appended, but distance ordering is requested only when
		// neither is empty.
		if (!TextUtils.isEmpty(Hui800Application.latitude) && !TextUtils.isEmpty(Hui800Application.longitude)) {
			builder.append("order_by", "distance_asc");
		}
		return ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/shops/search.json",
				builder.getParamList());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_left_bar) {
			finish();
		}
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@Override
	protected List parseResponse(String data) {
		return ModelParser.parserBrandData(data);
	}

	@Override
	protected void handleResponse(List allData, List currentPageData, int page, boolean isLastPage) {
		if (Hui800Utils.isEmpty(allData)) {
			mListFooterView.setNoData();
		} else {
			// The footer state depends on the total count. For example, 7 shops on the last page
			// removes the footer, 12 on the last page shows the last-page state, and a page that
			// is not the last shows load-finish.
			if (allData.size() < 10 && isLastPage) {// 不够十条且为最后一页，移除footer
				mListView.removeFooterView(mListFooterView);
			} else if (allData.size() >= 10 && isLastPage) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}
			// The header takes its discount value from the brand of the first shop in the
			// accumulated list.
			mHeadView.setDiscountValue(((Shop) allData.get(0)).brand);
			// A page made of a single shop with an empty id is dropped from the end of allData
			// instead of being shown as a row.
			if (currentPageData.size() == 1 && StringUtil.isEmpty(((Shop) currentPageData.get(0)).id)) {
				allData.remove(allData.size() - 1);
			}
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}
	}

	public static void invoke(Context activity, Brand brand) {
		Intent intent = new Intent(activity, BrandDiscountDetailActivity.class);
		intent.putExtra("brand", brand);
		activity.startActivity(intent);
	}
}
