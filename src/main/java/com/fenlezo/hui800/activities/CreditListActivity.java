/*
 * Shows the credit-card discounts offered by one shop, which arrives as the "shop" parcelable
 * extra that invoke puts into the intent. onCreate builds the views, then initData points the
 * paged request inherited from PageBaseActivity (mRequest and mResponse) at the shop's coupon URL,
 * filtered by discount type. The base class passes the response text to parseResponse, which takes
 * the "deals" array, and then to handleResponse, which fills the list adapter or shows a toast.
 * invoke and finish pair a roll-up entry animation with a roll-down exit.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.BankAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class CreditListActivity extends PageBaseActivity implements View.OnClickListener {

	private Shop mShop;
	private ListView mListView;
	private BaseTitleBar mTitleBar;
	private BankAdapter mAdapter;
	private CustomProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_credit_page);
		// initData reads mShop.id, so the activity needs a shop passed in through invoke.
		mShop = getIntent().getParcelableExtra("shop");
		mDialog = CustomProgressDialog.createDialog(CreditListActivity.this);

		mListView = (ListView) findViewById(R.id.lv_credit_page);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_credit_title_bar);

		// initView must run first because it creates mAdapter, which handleResponse writes into
		// once the request answers.
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("信用卡优惠信息");
		mTitleBar.hiddleRightDivider();
		
		mAdapter = new BankAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
	}

	private void initData() {
		mDialog.setMessage(getString(R.string.label_loading)).show();
		ParamBuilder params = new ParamBuilder();
		params.append("discount_type", Hui800Application.TYPE_CREDIT);
		mRequest.setPageResponseListener(mResponse);
		// The final GET URL is the shop's coupon URL with the discount_type query parameter
		// appended.
		mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(mShop.id), params.getParamList()));
		mRequest.reload();
		mDialog.dismiss();
	}
	
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The roll-down exit undoes the roll-up entry that invoke sets.
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	public static void invoke(Activity activity, Shop shop) {
        Intent intent = new Intent(activity, CreditListActivity.class);
        intent.putExtra("shop", shop);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.roll_up, R.anim.still_up_and_down);
    }

	@Override
	protected ListFooterView creatFooterView() {
		// Supplies no footer view to the paged base class.
		return null;
	}

	@Override
	protected List parseResponse(String content) {
		// The bank parser is applied to the JSON array under the "deals" key.
		return ModelParser.parseAsJSONArray(content, ModelParser.PARSE_BANKS, "deals");
	}

	@Override
	protected void handleResponse(List allData, List currentPageData, int page, boolean isLastPage) {
		// The adapter gets allData, the whole list gathered so far, not just the current page.
		if (Hui800Utils.isEmpty(allData)) {
			Hui800Utils.showToast(CreditListActivity.this, "没有相关数据!");
		} else {
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}
	}
	
}
