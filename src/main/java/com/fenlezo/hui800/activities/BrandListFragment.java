/*
 * Shows a paged list of discounted brands, optionally filtered by keyword, and opens a brand's
 * discount detail on tap. load builds a fresh adapter, re-attaches the footer, points
 * BrandPageRequest at the URL from getUrl and reloads. BrandPageRequest parses each response, and
 * BrandPageResponse updates the footer and the adapter. Tapping the footer fetches the next page
 * until the last page is known. load needs mListView, so it can run only after onCreateView has
 * found the list.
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

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.BrandDiscountAdapter;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PageHttpGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandListFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private String                         mKeyWord    = "";
	private ListView                       mListView;
	private BrandPageRequest               mRequest;
	private BrandPageResponse              mResponse;
	public BrandDiscountAdapter            mAdapter;
	private ListFooterView                 mListFooterView;
	/**
	 * Selects the base URL through getBrandDiscountListUrl; changeCategory takes effect only on
	 * the next load.
	 */
	private String mCategoryId = "10000000";

	public void changeCategory(String changeCode){
		mCategoryId = changeCode;
	}
	public static BrandListFragment getInstance() {
		return new BrandListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so mActivity is already set when the footer is built
		// here.
		mListFooterView = new ListFooterView(mActivity);
		mRequest = new BrandPageRequest();
		mResponse = new BrandPageResponse();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.include_brand_discount, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_brand_discount);
		load(mKeyWord);
		setListeners();
		return view;
	}

	private void setListeners() {
		mListFooterView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added, so the position indexes the adapter's list directly.
				BrandDiscountDetailActivity.invoke(mActivity, (Brand) mAdapter.getList().get(position));
			}
		});
	}

	public void load(String keyWord) {
		mAdapter = new BrandDiscountAdapter(mActivity);
		// The footer is removed first if the list already has one, so each load attaches it
		// exactly once.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);
		mRequest.setBaseUrl(getUrl(keyWord));
		mRequest.setPageResponseListener(mResponse);
		mRequest.reload();
	}

	private String getUrl(String keyWord) {
		ParamBuilder builder = new ParamBuilder();
		builder.append("has_deals", 1);
		builder.append("city_id", Settings.cityId);
		// The category sent as a parameter is the fixed literal, whatever mCategoryId holds.
		builder.append("counters_categories", "10000000");
		if (!TextUtils.isEmpty(keyWord)) {
			builder.append("keywords", keyWord);
		}
		return ParamBuilder.parseGetUrl(ParamBuilder.getBrandDiscountListUrl(mCategoryId),
				builder.getParamList());
	}

	@Override
	public void onClick(View v) {
		if (v == mListFooterView) {
			// isLastPage reflects the latest page response; once it is true, footer taps do
			// nothing.
			if (!mResponse.isLastPage) {
				mListFooterView.setLoading();
				mRequest.nextPage();
			}
		}
	}

	class BrandPageResponse implements PageHttpGetRequest.IPageResponse {
		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int nextPage) {
			// Requests for pages after the first are refused once the last page is known; a page-1
			// reload is always allowed.
			if (nextPage > 1 && isLastPage) {// 已是最后一页则不再请求
				return false;
			} else {
				mListFooterView.setLoading();
				return true;
			}
		}

		@Override
		public void onPageResponse(List allData, List currentPageData, int page, boolean isLastPage) {
			this.isLastPage = isLastPage;
			if (Hui800Utils.isEmpty(allData)) {
				mListFooterView.setNoData();
			} else {
				// For example, 7 brands on the last page removes the footer, 12 shows the
				// last-page state, and a page that is not the last shows load-finish.
				if (allData.size() < 10 && isLastPage) {// 不够十条且为最后一页，移除footer
					mListView.removeFooterView(mListFooterView);
				} else if (allData.size() >= 10 && isLastPage) {
					mListFooterView.setLoadLastPage();
				} else {
					mListFooterView.setLoadFinish();
				}
			}
			// The adapter is updated even when the data is empty, which clears rows left from an
			// earlier load.
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageCacheResponse(List data) {
		}

		@Override
		public void onError(String message, Throwable t, int page) {
			mListFooterView.setNoData("加载数据失败!");
		}
	}

	class BrandPageRequest extends PageHttpGetRequest {

		@Override
		protected List parseData(String data) {
			if(!TextUtils.isEmpty(data)){
				try {
					JSONObject jsonObject = new JSONObject(data);
					if(jsonObject != null){
						((MarketDiscountActivity)mActivity).setmCategoryArray(jsonObject.optJSONArray("counters_categories")) ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(e);
				}
			}
			// The brands are parsed from the response whether or not the category step above
			// succeeded.
			return ModelParser.parseAsJSONArray(data, ModelParser.PARSE_BRANDS, "brands");
		}
	}
}
