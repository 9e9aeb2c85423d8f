/*
 * A footer row with a progress bar and a line of text. Each public method picks one text and
 * whether the spinner shows, all through show. Only setLoading makes the spinner visible.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 分页列表底部的"加载更多"行
 */
public class ListFooterView extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mText;

	public ListFooterView(Context context) {
		super(context);
		inflate(context, R.layout.list_item_footer, this);
		mProgress = (ProgressBar) findViewById(R.id.pro_list_footer);
		mText = (TextView) findViewById(R.id.tv_list_footer);
	}

	/** 正在请求一页 */
	public void setLoading() {
		show(true, getContext().getString(R.string.label_loading));
	}

	/** 一页已到，还有更多：点击加载下一页 */
	public void setLoadFinish() {
		show(false, "点击加载更多");
	}

	/** 已是最后一页 */
	public void setLoadLastPage() {
		show(false, getContext().getString(R.string.no_more_data));
	}

	/** 没有数据 */
	public void setNoData() {
		setNoData(getContext().getString(R.string.no_related_data));
	}

	/** 出错等提示 */
	public void setNoData(String msg) {
		show(false, msg);
	}

	private void show(boolean loading, String text) {
		// GONE frees the spinner's space in the row instead of leaving a blank.
		mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mText.setText(text);
	}
}
