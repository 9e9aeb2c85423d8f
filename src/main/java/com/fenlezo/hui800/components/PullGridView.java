/*
 * Plugs a GridView into PullToRefreshBase and tells it when the grid is scrolled fully to its
 * first or last row. An empty view, whether set on this view or on the inner grid, ends up in the
 * holder frame around the grid.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 可下拉/上拉刷新的 GridView。布局里的属性(列数等)交给内部的 GridView。
 */
public class PullGridView extends PullToRefreshBase<GridView> {

	public PullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}

	@Override
	public boolean isFirstItemVisible() {
		GridView grid = getRefreshableView();
		// Position 0 must be visible with its top not cut off; an empty grid counts as being at
		// the top.
		return grid.getFirstVisiblePosition() == 0
				&& (grid.getChildCount() == 0 || grid.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean isLastItemVisible() {
		GridView grid = getRefreshableView();
		int children = grid.getChildCount();
		// Mirror test for the end; an empty grid has last visible position -1 and count - 1 = -1,
		// so it also counts as being at the bottom.
		return grid.getLastVisiblePosition() == grid.getCount() - 1
				&& (children == 0 || grid.getChildAt(children - 1).getBottom() <= grid.getHeight());
	}

	/**
	 * 空视图放进列表所在的容器，列表为空时代替列表显示
	 */
	public void setEmptyView(View emptyView) {
		// Fills the frame over the grid, then calls setEmptyViewInternal rather than setEmptyView,
		// so the grid's own override does not loop back here.
		mRefreshableViewHolder.addView(emptyView, FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routes empty views set directly on the inner grid into the holder as well.
			PullGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
