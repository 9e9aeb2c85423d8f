/*
 * Lists a shop's group-buy deals page by page through PageBaseActivity's request and response
 * hooks, with the shop taken from the "shop" intent extra. onCreate builds the title bar, finds
 * the list, reads the shop and calls loadTickets, which asks for coupons of the group type for
 * that shop. Tapping a deal opens GroupDetailActivity with the whole loaded list. invoke plays
 * roll_up when the screen opens, and finish plays roll_down when it closes.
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
import com.fenlezo.hui800.adapters.GroupListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.List;

public class GroupListActivity extends PageBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseTitleBar mTitleBar;
	private ListView mListView;
	private GroupListAdapter mGroupsAdapter;
	private Shop mShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tuan_page);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_tuan_page_title_bar);
		initView();
		// Must be assigned before registerListener and loadTickets, which both use the list.
		mListView = (ListView) findViewById(R.id.lv_tuanlist);
		mShop = this.getIntent().getParcelableExtra("shop");
		registerListener();
		loadTickets(mShop.id);
	}

	private void initView() {
		mTitleBar.setTitleName("团购优惠信息");
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void registerListener() {
		mListView.setOnItemClickListener(this);
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
	}

	private void loadTickets(String shopId) {
		mGroupsAdapter = new GroupListAdapter(this);
		// The old footer is removed before adding it again, so reloads don't duplicate it. The
		// footer is added before setAdapter.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mGroupsAdapter);

		ParamBuilder params = new ParamBuilder();
		// Limits the shop's coupon request to the group discount type.
		params.append("discount_type", Hui800Application.TYPE_GROUP);
		mRequest.setPageResponseListener(mResponse); 
		LogUtil.d(ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(shopId), params.getParamList()));
		mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(shopId), params.getParamList()));
		mRequest.reload();

	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item index is passed straight through. The footer comes after the items, so
		// positions match the adapter list.
		if (mGroupsAdapter != null) {
			GroupDetailActivity.invoke(this, mGroupsAdapter.getList(), position, mShop);
		}
	}
	
	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List parseResponse(String data) {
		return ModelParser.parseAsJSONArray(data, ModelParser.PARSE_GROUP, "deals");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void handleResponse(List allData, List currentPageData,
			int currentPage, boolean isLastPage) {
		// Footer rules: fewer than 10 items on the last page removes the footer, for example 6
		// items; 10 or more on the last page shows the last-page footer. Here the adapter is
		// refreshed in every case, including an empty result.
		if (Hui800Utils.isEmpty(allData)) {
			mListFooterView.setNoData();
		} else if (allData.size() < 10 && isLastPage) {
			mListView.removeFooterView(mListFooterView);
		} else if (allData.size() >= 10
				&& isLastPage) {
			mListFooterView.setLoadLastPage();
		} else {
			mListFooterView.setLoadFinish();
		}
		mGroupsAdapter.setList(allData);
		mGroupsAdapter.notifyDataSetChanged();
	}
	
	public static void invoke(Activity activity, Shop shop){
		Intent intent = new Intent(activity, GroupListActivity.class);
		intent.putExtra("shop", shop);
		activity.startActivity(intent);
		// Called right after startActivity so the opening animation applies to this transition.
		activity.overridePendingTransition(R.anim.roll_up, R.anim.still_up_and_down);
	}
}
