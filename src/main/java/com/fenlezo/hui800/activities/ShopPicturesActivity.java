/*
 * Shows a shop's pictures in tabs, one PictureFragment per tab, with a camera button for
 * uploading. The intent's type picks the tabs: the shop type gets four titles and any other value
 * gets three. PictureTabsAdapter turns each tab index into a tag id through
 * Hui800Application.sPositionToTagId, then passes it and the shop to the fragment. The adapter
 * keeps each fragment it creates so that pages can be reloaded later. The camera click hands the
 * shop to UploadPicturePreviewActivity and opens the upload dialog in a mode that matches the
 * type.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.TabPageHost;
import com.fenlezo.hui800.models.Shop;

public class ShopPicturesActivity extends UpLoadPictureActivity implements
		View.OnClickListener {

	/**
	 * The market value is also the default when the intent carries no type.
	 */
	public static final int SHOP_PICTURE_TYPE_MARKET = 3;
	public static final int SHOP_PICTURE_TYPE_SHOP = 4;

	private ViewPager mViewPager;
	private TabPageHost mTabPage;
	private PictureTabsAdapter mTabsAdapter;

	private Shop mShop;
	private BaseTitleBar mTitleBar;
	private String[] titles;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_shop_pictues);
		initTitleBar();
		initComponent();
		registerListener();
	}


	private void initTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_pic_title_bar);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("商户图片");
		mTitleBar.setTitleRightImg(R.drawable.ic_camera);
		mTitleBar.setTitleRightDrawableGone();
	}

	private void initComponent() {
		mShop = getIntent().getParcelableExtra("shop");
		// Any value other than SHOP_PICTURE_TYPE_SHOP gets the three-tab layout below.
		type = getIntent().getIntExtra("shop_picture_type", SHOP_PICTURE_TYPE_MARKET);

		titles = new String[type];
		if (type == SHOP_PICTURE_TYPE_SHOP) {
			titles = new String[] { "店铺内饰", "菜", "店铺外饰", "其他" };
		}else{
			titles = new String[] { "店铺内饰", "店铺外饰", "其他" };
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager_shop_pic);
		mTabPage = (TabPageHost) findViewById(R.id.tag_indicator_pic);
		// The adapter sizes its fragment cache from titles when it is built, so titles must be set
		// before this line.
		mTabsAdapter = new PictureTabsAdapter(this);
		mViewPager.setAdapter(mTabsAdapter);
		mTabPage.setViewPager(mViewPager);

		// Adds one tab per title, in the same order that getItem maps indices to tags.
		for (String title : titles) {
			mTabPage.newTabSpec(title);
		}
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
		mTitleBar.setTitleRightIvListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleRightImg()) {
			// The shop is handed over through a static setter before the dialog opens, so the
			// upload screens can read it.
			UploadPicturePreviewActivity.setModel(mShop);
			if (type == SHOP_PICTURE_TYPE_SHOP) {
				showLoadPictureDialog(UPLOAD_PICTURE_FROM_UPLOAD);
			} else if (type == SHOP_PICTURE_TYPE_MARKET) {
				// A type other than the two constants opens no dialog.
				showLoadPictureDialog(UPLOAD_PICTURE_FROM_MARKE_UPLOAD);
			}
		}
	}

	/**
	 * An inner class so it can read the activity's titles, type and mShop directly.
	 */
	class PictureTabsAdapter extends FragmentStatePagerAdapter {

		private Context mContext;

		private PictureFragment[] fragments = new PictureFragment[titles.length];

		public PictureTabsAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}

		@Override
		public Fragment getItem(int index) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("shop", mShop);
			
			// market pictures have no dish tab, so later tabs shift by one tag
			if(type == SHOP_PICTURE_TYPE_MARKET && index > 0){
				// Example for market: index 0 uses tag key 0, index 1 uses key 2 and index 2 uses
				// key 3, so key 1 is never used.
				bundle.putInt("picture_tag_mode", Hui800Application.sPositionToTagId.get(index+1).intValue());
			}else{
				bundle.putInt("picture_tag_mode", Hui800Application.sPositionToTagId.get(index).intValue());
			}
			
			PictureFragment fragment = (PictureFragment) Fragment.instantiate(
					mContext, PictureFragment.class.getName(), bundle);
			// Only pages the pager has asked for are cached; the others stay null.
			fragments[index] = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * Returns null for any tab that getItem has not yet built.
		 */
		public PictureFragment getFragment(int index) {
			return fragments[index];
		}
	
		/**
		 * The index must be one that getItem has already created, or fragments[index] is null.
		 */
		public void reloadPage(int index){
			fragments[index].load();
		}
		
		public void reloadAllPage(){
			// Null entries are skipped, so only tabs already built are reloaded.
			for (PictureFragment fragment : fragments) {
				if(fragment != null){
				fragment.load();
				}
			}
		}
	}

	/* 将Activity作为context启动ShopPicturesActivity
	 * @param context
     */
	public static void invoke(Activity context, Shop shop,int type) {
		Intent intent = new Intent(context, ShopPicturesActivity.class);
		intent.putExtra("shop", shop);
		intent.putExtra("shop_picture_type", type);
		context.startActivity(intent);
	}
}
