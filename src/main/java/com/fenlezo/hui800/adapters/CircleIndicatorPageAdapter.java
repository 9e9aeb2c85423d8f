/*
 * Pages through a fixed list of prebuilt views: each page is added to the container on demand and
 * removed when destroyed, and the view itself serves as the page key.
 */
package com.fenlezo.hui800.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页广告轮播的页面适配器，每页一个广告图
 */
public class CircleIndicatorPageAdapter extends PagerAdapter {
	private List<View> mViews;

	public CircleIndicatorPageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// Views are reused rather than rebuilt, so each one must be out of any other parent when
		// its page is created.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
