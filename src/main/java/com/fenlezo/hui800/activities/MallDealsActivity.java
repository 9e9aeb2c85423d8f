/*
 * Shows a paged list of promotions for a shop. It is started through invoke, which passes a title,
 * a Shop, a brand id and a mall flag as intent extras. onCreate reads those extras, sets up the
 * title bar and the list, then loadPromotions points the inherited request at one of two URLs and
 * reloads it. Responses come back through the base class: parseResponse turns the JSON "deals"
 * array into models, and handleResponse sets the footer state and refills the adapter. Tapping a
 * row opens the detail screen with the whole loaded list and the tapped position.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.MallDealListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class MallDealsActivity extends PageBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseTitleBar mTitleBar;
	private String mTittle;
	private Shop mShop;
	private String mBrandId;
	private Boolean mIsMall;
	private ListView mListView;
	private MallDealListAdapter mDealsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_mall_deal);

		Intent it = getIntent();
		mTittle = it.getStringExtra("tittle");
		mShop = it.getParcelableExtra("shop");
		mBrandId = it.getStringExtra("brandId");
		mIsMall = it.getBooleanExtra("ismall", false);

		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_malldeal_title_bar);

		initView();
		// mListView must be looked up before registerListener and loadPromotions, because both use
		// it; initView touches only the title bar, so it can run first.
		mListView = (ListView) findViewById(R.id.lv_mall_deallist);
		registerListener();

		// The "shop" extra must be present, since its id is read here without a null check.
		loadPromotions(mShop.id, mBrandId, mIsMall);
	}

	private void initView() {
		// An empty or missing title falls back to a fixed default, which is how callers that pass
		// null, such as the shop detail screen, still get a heading.
		if (TextUtils.isEmpty(mTittle)) {
			mTittle = "优惠活动信息";
		}
		mTitleBar.setTitleName(mTittle);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void registerListener() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void loadPromotions(String mallid, String brandid, boolean ismall) {
		mDealsAdapter = new MallDealListAdapter(this);

		// Removing any existing footer first keeps a repeated load from stacking two footers. The
		// footer is added back before setAdapter, which older Android versions require for footer
		// views.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView, null, false);
		mListView.setAdapter(mDealsAdapter);

		ParamBuilder params = new ParamBuilder();
		// Only the mall request carries brand_id; otherwise the parameter list stays empty and
		// brandid is ignored.
		if (ismall) {
			params.append("brand_id", brandid);

			mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder
					.getMallDealsUrl(mallid), params.getParamList()));
		} else {
			mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder
					.getCouponFromShopUrl(mallid), params.getParamList()));
		}
		mRequest.setPageResponseListener(mResponse);
		mRequest.reload();
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg())
			finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MarketMallDetailActivity.invoke(this, mDealsAdapter.getList(), position,
				mTittle, mShop);
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@Override
	protected List parseResponse(String response) {
		return ModelParser.parseAsJSONArray(response, ModelParser.PARSE_PROMOTIONS, "deals");
	}

	@Override
	protected void handleResponse(List allData, List currentPageData,
			int page, boolean isLastPage) {

		// Worked cases: 0 items shows the no-data state; 7 items on the last page removes the
		// footer entirely; 12 items on the last page marks the end of the list; any count before
		// the last page marks the page as loaded.
		if (Hui800Utils.isEmpty(allData)) {
			mListFooterView.setNoData();
		} else if (allData.size() < 10 && isLastPage) {
			mListView.removeFooterView(mListFooterView);
		} else if (allData.size() >= 10 && isLastPage) {
			mListFooterView.setLoadLastPage();
		} else {
			mListFooterView.setLoadFinish();
		}
		mDealsAdapter.setList(allData);
		mDealsAdapter.notifyDataSetChanged();
	}

	public static void invoke(Activity activity, String tittle, Shop shop,
			String brandid, boolean ismall) {
		Intent intent = new Intent(activity, MallDealsActivity.class);
		intent.putExtra("tittle", tittle);
		intent.putExtra("shop", shop);
		intent.putExtra("brandId", brandid);
		intent.putExtra("ismall", ismall);
		activity.startActivity(intent);
	}

}
