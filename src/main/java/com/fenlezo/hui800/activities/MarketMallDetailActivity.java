/*
 * Shows one shop's promotions one at a time in a SlideView, starting at a given position, under a
 * title bar with a back button. invoke packs the promotion list, starting position, title and shop
 * into the Intent, and getFromValue reads them back in onCreate before setTitleBar and initView
 * use them. Sliding updates mCurrentPosition from the SlideView and shows or hides the left and
 * right arrow images, so that each arrow appears only when there is a page on that side.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.MarketMallDetailAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商圈商城优惠
 * 
 */

public class MarketMallDetailActivity extends BaseActivity implements View.OnClickListener{

	private List<Promotion> mPromotionsList;
	private int mCurrentPosition;
	private String mTitle;
	private Shop mShop;
	private BaseTitleBar mTitleBar;
	private SlideView mSlideView;
	private MarketMallDetailAdapter mMallDetailAdapter;
	private ImageView mForwardLeftImg;
	private ImageView mForwardRightImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_quan_detail);
		
		// Must run first, since the title bar reads mTitle and the adapter uses the list, shop and
		// position it fills in.
		getFromValue();
		setTitleBar();
		
		initView();
	}

	private void setTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		mTitleBar.setTitleName(mTitle);
		mTitleBar.hiddleRightDivider();
		mTitleBar.setBackListener(this);
	}

	private void initView() {
		mSlideView = (SlideView) findViewById(R.id.slidview_quan);
		mMallDetailAdapter = new MarketMallDetailAdapter(this, mPromotionsList, mShop);
		mSlideView.setOnSlideListener(onSlideListener);
		mForwardLeftImg = (ImageView) findViewById(R.id.detail_left_img);
		mForwardRightImg = (ImageView) findViewById(R.id.detail_right_img);
		mSlideView.setAdapterAndPosition(mMallDetailAdapter, mCurrentPosition);
	}

	private void getFromValue() {
		Intent intent = getIntent();
		mCurrentPosition = intent.getIntExtra("detail_list_position", 0);
		mPromotionsList = intent.getParcelableArrayListExtra("detail_list");
		// The key "tittle" has to match the one written by invoke.
		mTitle = intent.getStringExtra("tittle");
		mShop = intent.getParcelableExtra("shop");
		
		// Requires a non-null list and a starting position within it, or this line throws.
		LogUtil.d(mPromotionsList.get(mCurrentPosition).description);
	}
	
	private void setForwardImg() {
		// With one item or none, both arrows are hidden. With three items, position 0 shows only
		// the right arrow, position 2 only the left, and position 1 both.
		if (mPromotionsList.size() <= 1) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.GONE);
		} else if (mCurrentPosition == 0) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		} else if (mCurrentPosition == mPromotionsList.size() - 1) {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.GONE);
		} else {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		}
	}
	
	private SlideView.OnSlideListener onSlideListener = new SlideView.OnSlideListener() {
		
		@Override
		public void onSlide() {
			// The page index comes from the SlideView itself, so arrows track whatever page it
			// settled on.
			mCurrentPosition = mSlideView.getCurrentPage();
			setForwardImg();
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
	
	/**
	 * 启动该Activity
	 */
	public static void invoke(Activity context, List<Promotion> list, int position, String title, Shop shop) {
		Intent intent = new Intent();
		intent.setClass(context, MarketMallDetailActivity.class);
		// The list passed in must actually be an ArrayList, and the shop must implement
		// Parcelable, or these casts throw.
		intent.putParcelableArrayListExtra("detail_list", (ArrayList<Promotion>) list);
		intent.putExtra("detail_list_position", position);
		intent.putExtra("tittle", title);
		intent.putExtra("shop", (Parcelable) shop);
		context.startActivity(intent);
	}
}
