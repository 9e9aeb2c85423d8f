/*
 * Shows a paged list of discount "discoveries" for the shop passed in the "shop" intent extra,
 * using PageBaseActivity's request and response hooks. onCreate reads the shop, builds the title
 * bar and list, and calls loadFindDiscounts, which points mRequest at the shop's URL and reloads.
 * The base class then hands each response to parseResponse and the accumulated result to
 * handleResponse. The right title text opens the upload-picture preview for this shop, and a list
 * item opens the image detail screen.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FindDiscountListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

/**
 * 发现优惠页面
 */
public class FindDiscountActivity extends PageBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Shop mShop;
	private BaseTitleBar mTitleBar;
	private ListView mListView;
	private FindDiscountListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_find_discount_layout);
		mShop = getIntent().getParcelableExtra("shop");
		initView();
		registListeners();
		loadFindDiscounts();
	}

	private void initView() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_find_discount_title_bar);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("发现优惠");
		mTitleBar.setTitleRightName("发现");
		mTitleBar.hiddleRightDivider();
		mListView = (ListView) findViewById(R.id.lv_find_discount);
	}

	private void registListeners() {
		mTitleBar.setBackListener(this);
		mTitleBar.setTitleRightTextListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void loadFindDiscounts() {
		mAdapter = new FindDiscountListAdapter(this);
		// Removing the footer first keeps a reload from stacking a second footer. The footer is
		// added before setAdapter, which older ListView versions require.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);

		ParamBuilder params = new ParamBuilder();
		// The ParamBuilder is empty, so the request URL carries only the shop-specific path. mShop
		// must be present in the intent for mShop.id to resolve.
		mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getFindDiscountUrl(mShop.id ), params.getParamList()));
		mRequest.setPageResponseListener(mResponse);
		mRequest.setImmediateLoad(true);
		mRequest.reload();
	}

	@Override
	public void onClick(View view) {
		if (view == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (view == mTitleBar.getTitleRightText()) {
			// The shop and the upload source are stored through the static setters before invoke
			// starts the preview screen.
			UploadPicturePreviewActivity.setModel(mShop);
			UploadPicturePreviewActivity.setUploadType(UpLoadPictureActivity.UPLOAD_PICTURE_FROM_FIND);
			UploadPicturePreviewActivity.invoke(this, BundleFlag.UPLOAD_PIC_OK);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List parseResponse(String data) {
		return ModelParser.parseAsJSONArray(data, ModelParser.PARSE_FIND_DISCOUNT, "discoveries");
	}

	@SuppressWarnings({
	"rawtypes", "unchecked" })
	@Override
	protected void handleResponse(List allData, List currentPageData, int currentPage, boolean isLastPage) {
		// With data present, the footer depends on the total count and whether the last page has
		// arrived. For example, 7 items on the last page removes the footer, 23 items on the last
		// page shows the last-page footer, and any page before the last shows load-finished. With
		// no data, only the no-data footer is set and the adapter is left untouched.
		if (Hui800Utils.isEmpty(allData)) {
			mListFooterView.setNoData();
		} else {
			if (allData.size() < 10 && isLastPage) {
				mListView.removeFooterView(mListFooterView);
			} else if (allData.size() >= 10 && isLastPage) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}

			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}
	}

	public static void invoke(Activity context, Shop shop) {
		Intent intent = new Intent();
		intent.putExtra("shop", shop);
		intent.setClass(context, FindDiscountActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole loaded list and the tapped index are passed on, together with the source tag
		// "finddiscount". The footer sits after the items, so positions line up with the list.
		ShopImgDetailActivity.invoke(this, mAdapter.getList(), position, "finddiscount");
	}

}
