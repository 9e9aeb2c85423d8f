/*
 * Lays out every row of an adapter at once as children of a vertical LinearLayout, so it can sit
 * inside a ScrollView; setMyAdapter must be called again after the data changes.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 不滚动的竖直列表，放在 ScrollView 里，每行一个子视图
 */
public class LinearListView extends LinearLayout {

	/** 调用方记录的展开状态 */
	public boolean mVisible;

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setMyAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so rows are never reused and every row is built anew.
			addView(adapter.getView(i, null, this));
		}
	}
}
