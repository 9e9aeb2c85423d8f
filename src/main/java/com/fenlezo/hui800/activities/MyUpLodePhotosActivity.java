/*
 * Shows the images the current user uploaded in a pull-to-refresh grid, requested 18 per page.
 * onCreate sets up the title, shows a progress dialog, wires the listeners and requests page 1. A
 * pull at the top reloads page 1, and a pull at the bottom asks for the next page. isLoading
 * blocks a second request while one is running, and pulls stay disabled until the response or the
 * error arrives. Each response is added to mPicList, which is cleared first when page 1 returns
 * after the first load, and the adapter shows that list. Tapping an image opens
 * ShopImgDetailActivity at that position.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.UpLodePicAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.PullToRefreshBase;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我上传的照片
 * 
 */
public class MyUpLodePhotosActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private BaseTitleBar mTitleBar;
	private PullGridView mPullGridView;
	private GridView mGridView;
	private UpLodePicAdapter mAdapter;
	private CustomProgressDialog mDialog;
	/**
	 * Set by the refresh listener before a request and cleared in both callbacks.
	 */
	private boolean isLoading;
	/**
	 * Page numbers start at 1; the bottom pull increments this and an error steps it back.
	 */
	private int mCurrentPage = 1;
	/**
	 * Pages gathered so far, handed to the adapter through setList after each response.
	 */
	private List<Parcelable> mPicList = new ArrayList<Parcelable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_photos_gridview_item);
		
		initView();
		initComplonents();
		registerListeners();
		initData(true);
	}

	private void initView() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_photos_title_bar);
		mTitleBar.setTitleName("我上传的图片");
		mTitleBar.hiddeRightImg();
		mTitleBar.hiddleRightDivider();
	}
	
	private void initComplonents() {
		mDialog = CustomProgressDialog.createDialog(this);
		// Stays up until the first response or error dismisses it.
		mDialog.setMessage(getString(R.string.label_loading)).show();
		mPullGridView = (PullGridView) findViewById(R.id.grid_recom_dishes);
		mGridView = mPullGridView.getRefreshableView();
		View view = View.inflate(this, R.layout.gride_pic_empty_layout, null);
		// Shown by the grid while the adapter has no items.
		mGridView.setEmptyView(view);
	}
	
	private void registerListeners() {
		mTitleBar.setBackListener(this);
		mGridView.setOnItemClickListener(this);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only the top visible reloads page 1, and only the bottom visible loads the next
				// page. With both visible and fewer than 18 images, page 1 reloads. Otherwise the
				// pull just ends with no request. For example, 12 images filling less than a
				// screen reload page 1, while 18 images both visible send nothing.
				if (mPullGridView.isFirstItemVisible() && !mPullGridView.isLastItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage = 1;
						initData(true);
					}
				} else if (mPullGridView.isLastItemVisible() && !mPullGridView.isFirstItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage++;
						initData(true);
					}
				} else if (mPicList.size() < 18) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage = 1;
						initData(true);
					}
					
				} else {
					mPullGridView.onRefreshComplete();
					mPullGridView.setPullToRefreshEnabled(true);
				}
			}
		});
	}

	private void initData(boolean isRenew) {
		// Turned back on in both callbacks, so pulls cannot start while a request is in flight.
		mPullGridView.setPullToRefreshEnabled(false);
		
		ParamBuilder param = new ParamBuilder();
		param.append("page", mCurrentPage);
		// The 18 here matches the threshold the refresh listener compares against.
		param.append("perpage", 18);
		LogUtil.d("---------- request url --------- " + ParamBuilder.parseGetUrl("http://api.deals.example/v1/android/users/mine/images.json", param.getParamList()));
		DataRequest dataRequest = DataRequest.create("http.get")
				.setParams(ParamBuilder.parseGetUrl("http://api.deals.example/v1/android/users/mine/images.json", param.getParamList())).setConsumer(new IConsumer<String>() {

					@Override
					public void onDataResponse(String data) {
						isLoading = false;
						// Parses the "image_urls" JSON array of the response.
						List<Parcelable> upLodePicList = ModelParser.parseAsJSONArray(data, ModelParser.PARSE_UPLODE_IMG, "image_urls");
						mDialog.dismiss();
						// An empty first load reports no data at all, and an empty later page
						// reports no more data.
						if (Hui800Utils.isEmpty(upLodePicList)) {
							if (mAdapter == null) {
								Hui800Utils.showToast(MyUpLodePhotosActivity.this, getResources().getString(R.string.no_related_data));
							} else {
								Hui800Utils.showToast(MyUpLodePhotosActivity.this, getResources().getString(R.string.no_more_data));
							}
						}
						// The first response creates the adapter and has nothing to clear; later,
						// page 1 replaces the list instead of appending.
						if (mAdapter == null) {
							mAdapter = new UpLodePicAdapter(MyUpLodePhotosActivity.this);
							mGridView.setAdapter(mAdapter);
						} else {
							if (mCurrentPage == 1) {
								mPicList.clear();
							}
						}
						mPicList.addAll(upLodePicList);
						mAdapter.setList(mPicList);
						mAdapter.notifyDataSetChanged();
						mPullGridView.onRefreshComplete();
						mPullGridView.setPullToRefreshEnabled(true);
						
					}

					@Override
					public void onDataError(String message, Throwable ex) {
						LogUtil.d("-------------onDataError--------------------- " + message);
						isLoading = false;
						// The failed page is asked for again by the next pull.
						if (mCurrentPage > 1) {
							// For example, if page 3 fails the count returns to 2, so the next
							// bottom pull increments to 3 again; page 1 stays at 1.
							mCurrentPage--;
						}
						mDialog.dismiss();
						mPullGridView.onRefreshComplete();
						mPullGridView.setPullToRefreshEnabled(true);
					}
				});
		// When isRenew is true, the request clears its cache decision and calls renew; otherwise
		// it is submitted.
		if(isRenew)
			dataRequest.setCacheDecision(null).renew();
		else
			dataRequest.submit();
	}
	
	@Override
	public void onClick(View view) {
		if (view == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the adapter's full list and the tapped position, with "uplodepic" as the source
		// tag.
		ShopImgDetailActivity.invoke(this, mAdapter.getList(), position, "uplodepic");
	}
	
	public static void invoke(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, MyUpLodePhotosActivity.class);
		context.startActivity(intent);
	}
}
