/*
 * Two side-by-side ListViews: the left one is optional, and the right one always shows once
 * adapters are set. Callers hide both with hiddleChirld while new data loads, and setAdapters
 * shows them again.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlezo.hui800.R;

/**
 * 左右两级列表：左边一级(可没有)，右边二级
 */
public class NavigationListView extends LinearLayout {

	private ListView mLeftList;
	private ListView mRightList;

	public NavigationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.include_navigation_listview, this);
		mLeftList = (ListView) findViewById(R.id.lv_left_list_view);
		mRightList = (ListView) findViewById(R.id.lv_right_list_view);
	}

	/**
	 * left 为 null 时只显示右边列表
	 */
	public void setAdapters(ListAdapter left, ListAdapter right) {
		mLeftList.setAdapter(left);
		// A null left adapter also hides the left list, so only the right list shows.
		mLeftList.setVisibility(left == null ? View.GONE : View.VISIBLE);
		mRightList.setAdapter(right);
		// Forced visible because hiddleChirld may have hidden it before the reload.
		mRightList.setVisibility(View.VISIBLE);
	}

	public void setLeftListItemOnClick(AdapterView.OnItemClickListener l) {
		mLeftList.setOnItemClickListener(l);
	}

	public void setRightListItemOnClick(AdapterView.OnItemClickListener l) {
		mRightList.setOnItemClickListener(l);
	}

	/**
	 * 重新加载前先隐藏两个列表
	 */
	public void hiddleChirld() {
		mLeftList.setVisibility(View.GONE);
		mRightList.setVisibility(View.GONE);
	}
}
