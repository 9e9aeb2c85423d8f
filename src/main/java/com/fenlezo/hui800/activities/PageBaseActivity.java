/*
 * Base for paged list screens: onCreate builds one request, one response listener and an optional
 * footer, and subclasses supply the footer, the JSON parsing and the result handling. Parsing
 * reaches the subclass through ShopsPageRequest.parseData. Finished pages reach it through
 * PageResponse.onPageResponse, which first records whether the last page was reached. A footer
 * click asks for the next page only while that flag is false.
 */
package com.fenlezo.hui800.activities;

import android.os.Bundle;
import android.view.View;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.adapters.AbstractListAdapter;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.PageHttpGetRequest;

import java.util.List;

public abstract class PageBaseActivity extends BaseActivity {

	protected ListFooterView mListFooterView;
	protected AbstractListAdapter mAdapter;
	protected PageHttpGetRequest mRequest;
	protected PageResponse mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts with no base URL or listener; a subclass sets them after this method
		// returns.
		mRequest = new ShopsPageRequest();
		mResponse = new PageResponse();
		// May be null; each footer use below checks for that first.
		mListFooterView = creatFooterView();
		registerListener();
	}

	private void registerListener() {
		if (mListFooterView != null) {
			mListFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mResponse.isLastPage) {
						mListFooterView.setLoading();
						mRequest.nextPage();
					}
				}
			});
		}
	}

	protected abstract ListFooterView creatFooterView();

	@SuppressWarnings("rawtypes")
	final class PageResponse implements PageHttpGetRequest.IPageResponse {

		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int nextPage) {
			// Page 1 is always allowed, so a reload still works after the last page was seen;
			// later pages are refused once it was.
			if (nextPage > 1 && isLastPage) {
				return false;
			}
			if (mListFooterView != null) {
				mListFooterView.setLoading();
			}
			return true;
		}

		@Override
		public void onPageCacheResponse(List cacheData) {
			if (!Hui800Utils.isEmpty(cacheData)) {
			}
		}

		@Override
		public void onPageResponse(List allData, List currentPageData, int page, boolean isLastPage) {
			// Stored before handing off, so the footer click and onStartRequest see the new state.
			this.isLastPage = isLastPage;
			handleResponse(allData, currentPageData, page, isLastPage);
		}

		@Override
		public void onError(String errorMsg, Throwable e, int pageIndex) {
			// Without a footer the same text goes to a toast instead.
			if (mListFooterView == null) {
				Hui800Utils.showToast(Application.getInstance(), "获取数据失败!");
			} else {
				mListFooterView.setNoData("获取数据失败!");
			}
		}

	}

	@SuppressWarnings("rawtypes")
	final class ShopsPageRequest extends PageHttpGetRequest {

		@Override
		@SuppressWarnings("unchecked")
		protected List parseData(String json) {
			return parseResponse(json);
		}

	}

	@SuppressWarnings("rawtypes")
	protected abstract List parseResponse(String json);

	@SuppressWarnings("rawtypes")
	protected abstract void handleResponse(List allData, List currentPageData, int page, boolean isLastPage);
}
