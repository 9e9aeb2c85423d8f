/*
 * Shows a list of shop images one page at a time in a swipeable slide view, opening at a chosen
 * index. invoke packs the index, an image type string and the list into the intent, and
 * getFromValue reads them back. initView hands the list and type to the adapter and the start
 * index to the slide view. Each slide updates mCurrentPosition and shows or hides the left and
 * right arrows to match it.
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
import com.fenlezo.hui800.adapters.ShopImgDetailAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情页面
 * 
 */
public class ShopImgDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private BaseTitleBar mTitleBar;
	private SlideView mSlideView;
	private ShopImgDetailAdapter mAdapter;
	private List<Parcelable> mImgList;
	/**
	 * Defaults to 0 when no index extra is present; it is kept in step with the slide view by
	 * onSlide.
	 */
	private int mCurrentPosition;
	private ImageView mForwardLeftImg, mForwardRightImg;
	private String mImgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_quan_detail);
		// Must run before initView, which passes mImgList, mImgType and mCurrentPosition to the
		// adapter and slide view.
		getFromValue();
		initView();
		registerListeners();
	}

	private void getFromValue() {

		mCurrentPosition = getIntent()
				.getIntExtra("shop_img_position", 0);
		mImgType = getIntent().getStringExtra("shop_img_type");
		mImgList = getIntent().getParcelableArrayListExtra("shop_img_list");
	}

	private void initView() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		mSlideView = (SlideView) findViewById(R.id.slidview_quan);
		mAdapter = new ShopImgDetailAdapter(ShopImgDetailActivity.this,
				mImgList, mImgType);
		// The listener is set before the adapter and start page, and the arrows are only updated
		// from onSlide.
		mSlideView.setOnSlideListener(onSlideListener);
		mForwardLeftImg = (ImageView) findViewById(R.id.detail_left_img);
		mForwardRightImg = (ImageView) findViewById(R.id.detail_right_img);
		mSlideView.setAdapterAndPosition(mAdapter, mCurrentPosition);
		mTitleBar.setTitleName("图片详情");
		mTitleBar.hiddleRightDivider();
	}

	private SlideView.OnSlideListener onSlideListener = new SlideView.OnSlideListener() {

		@Override

		public void onSlide() {
			mCurrentPosition = mSlideView.getCurrentPage();
			setForwardImg();
		}
	};


	private void registerListeners() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
	}

	/**
	 * Example with three images: page 0 shows only the right arrow, page 2 only the left, page 1
	 * both; with one image, or none, both are hidden.
	 */
	private void setForwardImg() {
		if (mImgList.size() <= 1) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.GONE);
		} else if (mCurrentPosition == 0) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		} else if (mCurrentPosition == mImgList.size() - 1) {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.GONE);
		} else {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
	
	public static void invoke(Activity context, List<Parcelable> list, int position,String imgType) {
		Intent intent = new Intent();
		intent.putExtra("shop_img_position", position);
		intent.putExtra("shop_img_type", imgType);
		// list must be an ArrayList at runtime, or this cast throws ClassCastException.
		intent.putParcelableArrayListExtra("shop_img_list",(ArrayList<? extends Parcelable>) list);
		intent.setClass(context, ShopImgDetailActivity.class);
		context.startActivity(intent);
	}
}
