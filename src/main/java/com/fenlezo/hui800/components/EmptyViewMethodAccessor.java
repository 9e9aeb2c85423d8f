package com.fenlezo.hui800.components;

import android.view.View;

/**
 * 定义设置空视图的方法
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 设置列表数据为空时显示的视图
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * 直接设置列表的空视图
	 */
	public void setEmptyViewInternal(View emptyView);
}
