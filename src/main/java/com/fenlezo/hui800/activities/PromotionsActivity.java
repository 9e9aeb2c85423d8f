/*
 * Lists a shop's promotions in one list, built on PageBaseActivity's paged request. The extras
 * choose between two sources. With "promotion_recom" set it queries the market coupon URL filtered
 * by "brand_id"; otherwise it queries the shop coupon URL filtered by discount type. Parsed
 * "deals" arrays arrive in handleResponse, which shows all data received so far.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.PromotionAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class PromotionsActivity extends PageBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private BaseTitleBar mTitleBar;
	private boolean mIsPromotionHotBrand;
	private String mShopId;
	private String mBrandId;
	private ListView mListView;
	/**
	 * Separate from the base class's mAdapter, which is never assigned here; handleResponse uses
	 * this one.
	 */
	private PromotionAdapter mAdapter;

	private CustomProgressDialog mDislog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_promotions);
		mDislog = CustomProgressDialog.createDialog(this);
		mShopId = getIntent().getStringExtra("shopid");
		mBrandId = getIntent().getStringExtra("brandId");
		mIsPromotionHotBrand = getIntent().getBooleanExtra("promotion_recom", false);
		mListView = (ListView) findViewById(R.id.lv_promotions);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_promotions_bar);
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("优惠活动信息");
		mTitleBar.hiddleRightDivider();
		mAdapter = new PromotionAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@SuppressWarnings("rawtypes")
	private void initData() {
		mDislog.setMessage(getString(R.string.label_loading)).show();
		ParamBuilder params = new ParamBuilder();
		// mRequest and mResponse already exist here because super.onCreate runs first in onCreate.
		if (mIsPromotionHotBrand) {
			params.append("brand_id", mBrandId);
			mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getCurrentMarketCoupon(mShopId),
					params.getParamList()));
		} else {
			params.append("discount_type", Hui800Application.TYPE_ACTION);
			mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(mShopId),
					params.getParamList()));
		}
		mRequest.setPageResponseListener(mResponse);
		// One page holds up to 100 entries, and with no footer there is no click that asks for a
		// next page.
		mRequest.setPageSize(100);
		mRequest.reload();
		mDislog.dismiss();
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mTitleBar.getTitleLeftImg() == v) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected ListFooterView creatFooterView() {
		// Returning null makes PageBaseActivity skip the footer click listener and report errors
		// as a toast.
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List parseResponse(String json) {
		return ModelParser.parseAsJSONArray(json, ModelParser.PARSE_PROMOTIONS, "deals");
	}

	@Override
	protected void handleResponse(List allData, List currentPageData, int page, boolean isLastPage) {
		// allData holds every page received so far, so an empty result shows a toast and keeps the
		// current list.
		if (Hui800Utils.isEmpty(allData)) {
			Hui800Utils.showToast(this, "没有相关数据");
		} else {
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}
	}

	public static void invoke(Activity context, boolean isRecom, String shopId, String brandId) {
		Intent intent = new Intent(context, PromotionsActivity.class);
		intent.putExtra("promotion_recom", isRecom);
		intent.putExtra("shopid", shopId);
		intent.putExtra("brandId", brandId);
		context.startActivity(intent);
		// Pairs with finish(), which plays roll_down when the screen closes.
		context.overridePendingTransition(R.anim.roll_up, R.anim.still_up_and_down);
	}
}
