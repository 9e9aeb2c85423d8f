/*
 * Shows a brand's or a shop's coupons in a paged list. onCreate reads the shop, brand and usage
 * type from the intent, sets up the title bar, then loadTickets builds the request URL. mRequest,
 * mResponse and mListFooterView are inherited from PageBaseActivity, and they drive loading. The
 * base class turns each response into models with parseResponse and passes them to handleResponse,
 * which fills the adapter and sets the footer state. Tapping a row opens TicketDetailActivity, and
 * invoke is the static way in that packs the extras.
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
import com.fenlezo.hui800.adapters.TicketListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

/**
 * 列出品牌下商家的优惠券
 */
public class TicketListActivity extends PageBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseTitleBar mTitleBar;

	private ListView mListView;

	private TicketListAdapter mResultsAdapter;

	private Shop mShop;

	private Brand mBrand;

	private String usageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_ticket_page);
		mShop = getIntent().getParcelableExtra("shop");
		mBrand = getIntent().getParcelableExtra("brand");
		usageType = getIntent().getStringExtra("usage_type");

		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_ticketpage_title_bar);
		mListView = (ListView) findViewById(R.id.lv_ticketlist);

		initView();
		registerListener();

		// A brand with an empty name counts as no brand, so loading falls back to the shop URL;
		// that path reads mShop.id, so the caller must pass a shop whenever the brand is null or
		// unnamed.
		String brandId = mBrand == null || TextUtils.isEmpty(mBrand.name) ? null
				: String.valueOf(mBrand.id);
		loadTickets(brandId);
	}

	private void initView() {
		mTitleBar.setTitleName((mBrand == null || TextUtils.isEmpty(mBrand.name)) ? "优惠券信息"
				: mBrand.name);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void registerListener() {
		mListView.setOnItemClickListener(this);
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
	}

	/**
	 * 品牌（brandId）下属的组织的优惠券请求
	 * 
	 * @param brandId 品牌id，为空时按商家请求
	 */
	private void loadTickets(String brandId) {

		// A fresh adapter is made on each load, and the footer is removed before it is added again
		// so repeated loads never stack footers. The footer is added before setAdapter, which
		// older ListView versions require.
		mResultsAdapter = new TicketListAdapter(this, usageType);// 产生数据适配器
		// 初始化footer
		if (mListView.getFooterViewsCount() > 0)
			mListView.removeFooterView(mListFooterView);
		mListView.addFooterView(mListFooterView);

		mListView.setAdapter(mResultsAdapter);

		ParamBuilder builder = new ParamBuilder();
		builder.append("discount_type", Hui800Application.TYPE_TICKET);
		builder.append("city_id", Settings.cityId);
		String url = null;
		// usage_type is sent only on the brand URL; the shop URL carries just discount_type and
		// city_id.
		if (brandId != null) {
			builder.append("usage_type", usageType);
			url = ParamBuilder.parseGetUrl(
					ParamBuilder.getBrandDealListUrl(brandId),
					builder.getParamList());
		} else
			url = ParamBuilder.parseGetUrl(
					ParamBuilder.getCouponFromShopUrl(mShop.id),
					builder.getParamList());

		// reload starts the paged fetch from this URL, and results reach mResponse.
		mRequest.setBaseUrl(url);
		mRequest.setPageResponseListener(mResponse);
		mRequest.reload();
	}

	@Override
	public void finish() {
		super.finish();
		// The closing animation runs after super.finish() so it replaces the default exit
		// transition.
		overridePendingTransition(0,
				R.anim.roll_down);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg())
			finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The whole loaded list and the tapped index are passed, so the detail screen can move
		// between coupons.
		TicketDetailActivity.invoke(this, mResultsAdapter.getList(), position,
				usageType, mShop, mBrand);
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@Override
	protected List parseResponse(String result) {
		// Coupons are read from the "deals" JSON array.
		return ModelParser.parseAsJSONArray(result,
				ModelParser.PARSE_TICKETS, "deals");
	}

	/**
	 * 优惠券请求处理
	 */
	@Override
	protected void handleResponse(List models, List pageDatas, int page,
			boolean isLastPage) {

		// Footer states: empty gives "no data"; under 10 items on the last page removes the footer
		// entirely (7 items, last page → no footer); 10 or more on the last page shows the end
		// marker; otherwise more pages remain.
		if (Hui800Utils.isEmpty(models))
			mListFooterView.setNoData();
		else {
			// 是否到底啦
			if (models.size() < 10 && isLastPage)
				mListView.removeFooterView(mListFooterView);
			else if (models.size() >= 10 && isLastPage)
				mListFooterView.setLoadLastPage();
			else
				mListFooterView.setLoadFinish();

			mResultsAdapter.setList(models);
			mResultsAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The shop, brand and usage type must be given here, because onCreate reads them back from
	 * these extras.
	 */
	public static void invoke(Activity activity, Shop shop, Brand brand,
			String usageType) {
		Intent intent = new Intent(activity, TicketListActivity.class);
		intent.putExtra("shop", shop);
		intent.putExtra("brand", brand);
		intent.putExtra("usage_type", usageType);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.roll_up,
				R.anim.still_up_and_down);
	}

}
