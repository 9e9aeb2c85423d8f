/*
 * Shows two tabs of coupon lists, each page an instance of BrandFragment, under a title bar whose
 * left image closes the screen. onCreate finds the views and registers two tab specs on the
 * TabPageHost, which is bound to the ViewPager. Only then does it set the BrandTabsAdapter,
 * because the adapter's page count is read from the number of tab specs. Each page index is mapped
 * to a mode string that the fragment receives as an argument. Analytics is told about resume and
 * pause so that visible time is tracked.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.TabPageHost;

public class CouponMainActivity extends FragmentActivity implements View.OnClickListener{

	private TabPageHost mTabPage;
	private ViewPager mViewPager;
	private BrandTabsAdapter mTabsAdapter;
	private BaseTitleBar mTitleBar;
	/**
	 * Tab order must match BrandTabsAdapter.categorys: the tab at index 0 pairs with "show" and
	 * the tab at index 1 with "print".
	 */
	private String[] titles = {"电子券","打印券"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_coupon_main);
		mTabPage = (TabPageHost) findViewById(R.id.tag_indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_coupon_main);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		initView();
		registerListener();
		mTabPage.setViewPager(mViewPager);
		mTabPage.newTabSpec(titles[0]).setIndicator(getResources().getDrawable(R.drawable.ic_show_white));
		mTabPage.newTabSpec(titles[1]).setIndicator(getResources().getDrawable(R.drawable.ic_print_white));
		// The adapter is created after both newTabSpec calls because getCount returns
		// mTabPage.size(), so with two specs added the pager reports two pages.
		mTabsAdapter = new BrandTabsAdapter(this);
		mViewPager.setAdapter(mTabsAdapter);
	}
	private void initView()
	{
		mTitleBar.setTitleName("连锁品牌优惠券大全");
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}
	
	private void registerListener()
	{
		// The right image is hidden in initView and onClick ignores it, so in practice only the
		// left (back) image does anything.
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Analytics.onResume here and Analytics.onPause below are paired with the lifecycle so
	    // each visible session is measured.
	    Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Analytics.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if(v == mTitleBar.getTitleLeftImg())
		{
			finish();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	/**
	 * Starts this screen with no extras; the screen needs no input because both tabs are fixed.
	 */
	public static void invoke(Activity activity)
	{
		Intent intent = new Intent(activity, CouponMainActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * A non-static inner class, so getCount can read the enclosing activity's mTabPage.
	 */
	class BrandTabsAdapter extends FragmentPagerAdapter {
		private Context mContext;
		private String[] categorys = {"show","print"};
		public BrandTabsAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}

		@Override
		public Fragment getItem(int index) {
			Bundle bundle = new Bundle();
			bundle.putString("brand_category_mode", categorys[index]);
			return Fragment.instantiate(mContext, BrandFragment.class.getName(),bundle);
		}

		@Override
		public int getCount() {
			return mTabPage.size();
		}
	}

}
