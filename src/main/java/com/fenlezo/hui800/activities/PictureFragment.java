/*
 * Shows a shop's pictures in a pull-to-refresh grid, 18 per page, for the shop and tag mode passed
 * in the arguments. onActivityCreated fetches page 1 and then wires the click and refresh
 * listeners. A pull at the top resets to page 1 and a pull at the bottom advances a page. A
 * response for page 1 replaces the list, while later pages append to it. The pull gesture is
 * disabled from the start of a request until its response or error, and isLoading stops a second
 * pull from starting a request.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.ShopDisplayImgAdapter;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.PullToRefreshBase;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Activity mActivity;
	private PullGridView mPullGridView;
	private GridView mGridView;
	/**
	 * One-based page number sent as "page"; raised before a bottom pull and lowered again on
	 * error.
	 */
	private int mCurrentPage = 1;
	private Shop mShop;
	private ShopDisplayImgAdapter mAdapter;
	private boolean isLoading;
	private RelativeLayout mDialog;
	/**
	 * True between onStart and onDestroyView, so load() only fetches while the view exists.
	 */
	private boolean isCachedView;
	/**
	 * Handed to the adapter by setList, so appending here and notifying the adapter updates the
	 * grid.
	 */
	private List<Parcelable> mPicList = new ArrayList<Parcelable>();
	private int mTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments() must hold "shop", since mShop.id builds the request URL.
		mShop = bundle.getParcelable("shop");
		mTag = bundle.getInt("picture_tag_mode");
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRoot = View.inflate(mActivity, R.layout.fragment_picture, null);
		mPullGridView = (PullGridView) mRoot.findViewWithTag("picture_list");
		mGridView = mPullGridView.getRefreshableView();
		View emptyView = View.inflate(mActivity, R.layout.gride_pic_empty_layout, null);
		mGridView.setEmptyView(emptyView);
		mDialog = (RelativeLayout) mRoot.findViewById(R.id.rlayout_loading);
		mDialog.setVisibility(View.VISIBLE);
		return mRoot;
	}

	private void registActionEvent() {
		mGridView.setOnItemClickListener(this);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Top visible but not bottom refreshes from page 1; bottom visible but not top
				// loads the next page.
				if (mPullGridView.isFirstItemVisible() && !mPullGridView.isLastItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage = 1;
						initPictruedData(true);
					}
				} else if (mPullGridView.isLastItemVisible() && !mPullGridView.isFirstItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage += 1;
						initPictruedData(true);
					}
				} else {
					// Both ends visible or neither, as when all items fit on screen: below 18
					// pictures, less than one full page, reload page 1; otherwise just end the
					// pull.
					if (mPicList.size() < 18) {
						if (!isLoading) {
							isLoading = true;
							mCurrentPage = 1;
							initPictruedData(true);
						}
					} else {
						mPullGridView.onRefreshComplete();
						mPullGridView.setPullToRefreshEnabled(true);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mPullGridView and mGridView are already set here.
		initPictruedData(true);
		registActionEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
		isCachedView = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isCachedView = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopImgDetailActivity.invoke(mActivity, mAdapter.getList(), position, "shopimages");
	}

	public void load() {
		if (isCachedView) {
			initPictruedData(false);
		}
	}

	/**
	 * isRenew true sends the request through renew() with a null cache decision; false goes
	 * through submit(), which is the path load() uses.
	 */
	private void initPictruedData(boolean isRenew) {
		mPullGridView.setPullToRefreshEnabled(false);
		ParamBuilder params = new ParamBuilder();
		params.append("page", mCurrentPage);
		params.append("perpage", 18);
		params.append("tag_id", mTag);
		LogUtil.d("---------- request url --------- "
				+ ParamBuilder.parseGetUrl(ParamBuilder.getShopImagesUrl(mShop.id), params.getParamList()));
		DataRequest dataRequest = DataRequest.create("http.get")
				.setParams(
						ParamBuilder.parseGetUrl(ParamBuilder.getShopImagesUrl(mShop.id), params.getParamList()))
				.setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String data) {
						isLoading = false;
						List<Parcelable> mlist = ModelParser.parseAsJSONArray(data, ModelParser.PARSE_SHOP_IMG, "image_urls");
						LogUtil.d("-----------size-------- + " + mlist.size());
						mDialog.setVisibility(View.GONE);
						// The toast appears only once an adapter exists; an empty first load
						// instead leaves the grid showing its empty view.
						if (Hui800Utils.isEmpty(mlist) && mAdapter != null) {
							Hui800Utils.showToast(mActivity, mActivity.getResources().getString(
									R.string.no_more_data));
						}
						// On page 1, e.g. after a pull at the top, the old items are dropped and a
						// fresh adapter starts from this response alone.
						if (mAdapter == null || mCurrentPage == 1) {
							mAdapter = new ShopDisplayImgAdapter(mActivity);
							mGridView.setAdapter(mAdapter);
							mPicList.clear();
							mAdapter.setList(mPicList);
						}
						mPicList.addAll(mlist);
						mAdapter.notifyDataSetChanged();
						mPullGridView.onRefreshComplete();
						mPullGridView.setPullToRefreshEnabled(true);
					}

					@Override
					public void onDataError(String msg, Throwable e) {
						isLoading = false;
						// The failed page is asked for again by the next pull.
						if (mCurrentPage > 1) {
							mCurrentPage -= 1;
						}
						mDialog.setVisibility(View.GONE);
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

}
