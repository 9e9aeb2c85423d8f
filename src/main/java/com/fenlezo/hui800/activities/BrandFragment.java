/*
 * Shows brands of one usage category in a pull-to-refresh grid, 18 per page, and opens a brand's
 * ticket list on tap. The category comes from the arguments and picks the note text.
 * onActivityCreated loads page 1 and only then registers the listeners. The refresh listener uses
 * the visible edges to choose between reloading page 1 and fetching the next page, and load() lets
 * the host reload page 1 while the view exists. Each request disables pulling; both callbacks
 * re-enable it, clear isLoading and hide the loading overlay.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.BrandAdapter;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.PullToRefreshBase;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandFragment extends Fragment implements AdapterView.OnItemClickListener {
	private PullGridView     mPullGridView;
	private GridView         mGridView;
	private String           mCategory;
	private TextView         mNoteTittleTv;
	/**
	 * Set before a pull-triggered request and cleared in both callbacks, so a pull made while a
	 * request is pending starts no second one.
	 */
	private boolean          isLoading;
	private Activity         mActivity;
	/**
	 * Page number sent with each request; it is reset to 1 for reloads, raised by bottom pulls and
	 * lowered again on error.
	 */
	private int              mCurrentPage  = 1;
	// 数据对象集合,用于存放品牌组实体
	private ArrayList<Brand> mBrandList    = new ArrayList<Brand>();
	private BrandAdapter     mBrandAdapter;
	private RelativeLayout   mDialog;
	// 视图是否可用
	private boolean          isCachedView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments give an empty category, which matches neither note text.
		mCategory = getArguments() != null ? getArguments().getString("brand_category_mode") : "";

	}

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.fragment_brand, null);
		mPullGridView = (PullGridView) view.findViewById(R.id.brand_grid);
		mGridView = mPullGridView.getRefreshableView();
		mNoteTittleTv = (TextView) view.findViewById(R.id.tv_coupon_main_note_tittle);
		mDialog = (RelativeLayout) view.findViewById(R.id.rlayout_loading);
		mDialog.setVisibility(View.VISIBLE);
		if (mCategory.equals("show")) {
			mNoteTittleTv.setText(R.string.e_show_note);
		} else if (mCategory.equals("print")) {
			mNoteTittleTv.setText(R.string.print_show_note);
		}
		return view;
	}

	private void registActionEvent() {
		mGridView.setOnItemClickListener(this);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulled at the top with more items below: reload from page 1 and bypass the
				// cache.
				if (mPullGridView.isFirstItemVisible() && !mPullGridView.isLastItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage = 1;
						initBrandData(true);
					}
				} else if (mPullGridView.isLastItemVisible() && !mPullGridView.isFirstItemVisible()) {
					if (!isLoading) {
						isLoading = true;
						mCurrentPage += 1;
						initBrandData(true);
					}
				} else {

					// Both edges are visible, or neither is. A reload happens only when fewer than
					// one full page of 18 is held. For example, 12 brands reload page 1, while 18
					// or more just end the refresh.
					if (mBrandList.size() < 18) {
						if (!isLoading) {
							isLoading = true;
							mCurrentPage = 1;
							initBrandData(true);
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
		initBrandData(false);// 请求品牌数据
		registActionEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// True only between onStart and onDestroyView, so load() does nothing while there is no
		// view to fill.
		isCachedView = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isCachedView = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header is added to this grid, so the position indexes the adapter directly.
		Brand brand = (Brand) mBrandAdapter.getItem(position);
		TicketListActivity.invoke(mActivity, null, brand, mCategory);
	}

	public void load() {
		if (isCachedView) {
			mCurrentPage = 1;
			// Unlike pulls, this reload goes through submit, so the request's normal cache
			// handling applies.
			initBrandData(false);
		}
	}

	/**
	 * 请求品牌数据
	 */
	private void initBrandData(boolean isRenew) {
		// Pulling stays disabled until one of the callbacks below turns it back on.
		mPullGridView.setPullToRefreshEnabled(false);
		ParamBuilder param = new ParamBuilder();
		param.append("page", mCurrentPage);
		param.append("perpage", 18);
		param.append("city_id", Settings.cityId);
		param.append("usage_type", mCategory);
		param.append("stage_flag", "2"); 
		LogUtil.d("---------- request url --------- "
				+ ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/brands.json", param.getParamList()));
		DataRequest dataRequest = DataRequest
				.create("http.get")
				.setParams(
						ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/brands.json", param.getParamList()))
				.setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String data) {
						isLoading = false;
						// 解析json 数据获得品牌list集合
						List<Brand> brands = ModelParser.parseAsJSONArray(data, ModelParser.PARSE_BRANDS, "brands");
						mDialog.setVisibility(View.GONE);
						if (Hui800Utils.isEmpty(brands)) {
							// 判断adapter 是否为null
							if (mBrandAdapter == null) {
								Hui800Utils.showToast(mActivity, mActivity.getResources()
										.getString(R.string.no_related_data));
							} else {
								Hui800Utils.showToast(mActivity, mActivity.getResources()
										.getString(R.string.no_more_data));
							}
						}
						// 判断adapter 是否为null
						if (mBrandAdapter == null) {
							mBrandAdapter = new BrandAdapter(mActivity);
							mGridView.setAdapter(mBrandAdapter);
						} else {
							// The stored list is cleared only when page 1 comes back to an
							// existing adapter; later pages are appended to it.
							if (mCurrentPage == 1) {
								mBrandList.clear();
							}
						}
						mBrandList.addAll(brands);
						mBrandAdapter.setList(mBrandList);
						mBrandAdapter.notifyDataSetChanged();
						mPullGridView.onRefreshComplete();
						mPullGridView.setPullToRefreshEnabled(true);
					}

					@Override
					public void onDataError(String message, Throwable t) {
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
		// Pulls renew the request with a null cache decision; the initial load and load() submit
		// it instead.
		if (isRenew) {
			dataRequest.setCacheDecision(null).renew();
		} else {
			dataRequest.submit();
		}
	}
}
