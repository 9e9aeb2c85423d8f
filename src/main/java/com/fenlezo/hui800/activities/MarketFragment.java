/*
 * Lists shopping malls near the user as a paged list inside a fragment whose host must be
 * MarketDiscountActivity, since getUrl casts the activity to read its has-deals flag. onCreateView
 * wires the views and then either loads at once or starts locating first; ShopLocateListener calls
 * load whether locating succeeds or fails. load builds a fresh adapter and footer, points the
 * shared ShopPageRequest at a new search URL and reloads it. ShopPageRequest parses each page into
 * Shop models, and ShopPageResponse updates the footer state and the adapter's list. Clicking the
 * footer asks for the next page until the last page is known.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.MarketDiscountAdapter;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.PageHttpGetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商圈
 * 
 */

public class MarketFragment extends Fragment implements View.OnClickListener {
	private ListView mListView;
	private LocationBarView mLocBar;
	private ListFooterView mListFooterView;
	private MarketDiscountAdapter mAdapter;

	/**
	 * Created once in onCreate and reused by every load, which resets its base URL before calling
	 * reload.
	 */
	private ShopPageRequest mRequest;
	/**
	 * Also holds isLastPage, which onClick checks before asking for another page.
	 */
	private ShopPageResponse mResponse;
	/**
	 * Stored in onAttach so that views and adapters built later can use it as their context.
	 */
	private Activity mActivity;

	/**
	 * 得到附近商圈的实例
	 */
	public static MarketFragment getInstance() {
		return new MarketFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequest = new ShopPageRequest();
		mResponse = new ShopPageResponse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.include_market_shopping, container, false);

		mLocBar = (LocationBarView) view.findViewById(R.id.layer_shops_loc_addr);
		mListView = (ListView) view.findViewById(R.id.lv_near_shops);
		// Built in code rather than inflated, and registered in setListeners with this fragment as
		// its click listener.
		mListFooterView = new ListFooterView(mActivity);

		mLocBar.setLeftIconVisibility();

		setListeners();
		locate();

		return view;
	}

	private void locate() {
		// When the bar already shows a location, data loads straight away; otherwise load runs
		// later from ShopLocateListener.
		if (!mLocBar.showMyLocate()) {
			mLocBar.startLocate(true);	//开始定位
		} else {
			load();	//加载数据
		}
	}

	/**
	 * 加载数据
	 */
	public void load() {
		// A new adapter on each load, so rows from an earlier search are not kept.
		mAdapter = new MarketDiscountAdapter(mActivity);
		// The footer may already be attached from an earlier load, or removed by onPageResponse
		// after a short last page; removing before adding keeps exactly one.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		// Added before setAdapter, which older ListView versions require for footers.
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);
		
		mRequest.setBaseUrl(getUrl());
		mRequest.setPageResponseListener(mResponse);
		mRequest.reload();
	}

	//请求URL地址
	private String getUrl() {
		ParamBuilder params = new ParamBuilder();
		params.append("latitude", Hui800Application.latitude);
		params.append("longitude", Hui800Application.longitude);
		params.append("city_id", Settings.cityId);
		params.append("shop_type", "mall");
		params.append("has_deals", ((MarketDiscountActivity)mActivity).mHasDeal);
		
		// If either coordinate is empty, both are dropped and no sort order is sent, so the search
		// runs by city alone; with both present, results are ordered nearest first.
		if (TextUtils.isEmpty(Hui800Application.latitude)
				|| TextUtils.isEmpty(Hui800Application.longitude)){
			params.remove("latitude");
			params.remove("longitude");
		} else {
			params.append("order_by", "distance_asc");
		}

		return ParamBuilder.parseGetUrl("http://api.deals.example/v1/android/shops/search.json", params.getParamList());
	}

	private void setListeners() {
		mListFooterView.setOnClickListener(this);
		mLocBar.setLocateListener(new ShopLocateListener());
		mLocBar.setLeftIconClickListener(new View.OnClickListener() {			
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void onClick(View v) {
				// Before the first load no adapter exists, so the map opens with no shops;
				// afterwards it gets the currently loaded list.
				if (mAdapter == null) {
					NearByMapActivity.invoke(mActivity, null, -1, true, null,"", "");
				} else {
					NearByMapActivity.invoke(mActivity, (ArrayList) mAdapter.getList(), -1, true, null,"", "");
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's list directly; the footer handles its own
				// clicks through onClick.
				MarketDetailActivity.invoke(mActivity, (Shop) mAdapter.getList().get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ignored once the last page is known, so extra taps send no request.
		if (v == mListFooterView && !mResponse.isLastPage) {
			mListFooterView.setLoading();
			mRequest.nextPage();
		}
	}

	class ShopLocateListener implements LocationBarView.LocateListener {
		@Override
		public void locateOk() {
			load();
		}

		@Override
		public void locateFail() {
			// Loading still runs on failure; getUrl then searches by city alone if no coordinates
			// are stored.
			load();
		}
	}

	class ShopPageRequest extends PageHttpGetRequest {
		@Override
		protected List<Shop> parseData(String data) {
			// Reads the "shops" JSON array from each page's response body.
			return ModelParser.parseAsJSONArray(data, ModelParser.PARSE_SHOPS, "shops");
		}
	}

	class ShopPageResponse implements PageHttpGetRequest.IPageResponse {
		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int requestPageIndex) {
			boolean ok = true;
			// Returning false cancels the request, but only for pages after the first, so a reload
			// from load always goes ahead.
			if (requestPageIndex > 1 && isLastPage) {
				ok = false;
			} else {
				mListFooterView.setLoading();
			}
			return ok;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onPageCacheResponse(List cacheData) {
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onPageResponse(List allData, List currentPageData, int requestPageIndex, boolean isLastPage) {
			// With fewer than 10 items on the last page the footer is removed; with 10 or more it
			// shows the last-page state; an empty result shows no-data; otherwise more pages
			// remain. For example, 7 items on the last page removes the footer, and 25 items on
			// the last page shows the last-page state.
			this.isLastPage = isLastPage;
			if (Hui800Utils.isEmpty(allData)) {
				mListFooterView.setNoData();
			} else if (allData.size() < 10 && isLastPage) {
				mListView.removeFooterView(mListFooterView);
			} else if (allData.size() >= 10 && isLastPage) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String error, Throwable ex, int requestPageIndex) {
			// On error the footer shows the failure text while the list keeps whatever was already
			// loaded.
			mListFooterView.setNoData("加载数据失败!");
		}
	}
}
