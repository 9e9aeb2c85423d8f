/*
 * Shows a swipeable detail view over a list of shops passed in the launching Intent, opened at a
 * chosen position. invoke packs the list and the position under the keys that getFromValue reads,
 * and getFromValue must run before initView because the title comes from mCurrentShop. SlideView
 * calls onSlide after each page change. onSlide then re-reads the current page, updates the shop
 * and position, the left and right arrow images, and the title. The share icon sends an SMS or
 * mail built from the current shop, but only when that shop has a deal id.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CreditDetialAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CreditDetailActivity extends BaseActivity implements
		View.OnClickListener , SlideView.OnSlideListener{
	private BaseTitleBar mTitleBar;
	private SlideView mSlideView;
	private ImageView mForwardLeftImg, mForwardRightImg;
	private List<Shop> mShopList;
	/**
	 * Index of the shown shop in mShopList; kept equal to the SlideView's current page by onSlide.
	 */
	private int mPosition;
	private Shop mCurrentShop;
	private CreditDetialAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_credit_detail);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_credit_detail_title);
		mSlideView = (SlideView) findViewById(R.id.slidview_credit_group);
		mForwardLeftImg = (ImageView) findViewById(R.id.img_credit_detail_left_img);
		mForwardRightImg = (ImageView) findViewById(R.id.img_credit_detail_right_img);
		getFromValue();
		initView();
		registerListener();
		
	}
	
	/**
	 * Needs a non-null "shop_list" extra and a position inside its range; a missing position
	 * defaults to 0. A missing list or an out-of-range position makes mShopList.get throw.
	 */
	private void getFromValue() {
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("shop_list_position", 0);
		mShopList = intent.getParcelableArrayListExtra("shop_list");
		mCurrentShop = mShopList.get(mPosition);
	}
	private void setTitleName()
	{
		mTitleBar.setTitleName(mCurrentShop.name);
	}

	private void initView() {
		setTitleName();
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_share);
		mAdapter = new CreditDetialAdapter(this);
		mAdapter.setList(mShopList);
		mSlideView.setOnSlideListener(this);
		// The listener is set before the adapter and start page, so the SlideView can report
		// slides from the start.
		mSlideView.setAdapterAndPosition(mAdapter, mPosition);
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
		mTitleBar.setTitleRightIvListener(this);
	}
	
	/**
	 * Hides the arrow that points past either end of the list. For a list of 3: position 0 shows
	 * only the right arrow, position 2 only the left, and position 1 both. A list of 0 or 1 shows
	 * neither. onSlide is the only caller here.
	 */
	private void setForwardImg() {
		if(mShopList.size() <=1)
		{
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.GONE);
		}else {
			if(mPosition == 0)
			{
				mForwardLeftImg.setVisibility(View.GONE);
				mForwardRightImg.setVisibility(View.VISIBLE);
			}else if(mPosition == mShopList.size()-1)
			{
				mForwardLeftImg.setVisibility(View.VISIBLE);
				mForwardRightImg.setVisibility(View.GONE);
			}else {
				mForwardLeftImg.setVisibility(View.VISIBLE);
				mForwardRightImg.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.getTitleLeftImg())
		{
			finish();
		}else if(v == mTitleBar.getTitleRightImg())
		{
			// A shop with an empty or null dealId makes the share tap do nothing.
			if(!TextUtils.isEmpty(mCurrentShop.dealId))
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("dealid", mCurrentShop.dealId);
				params.put("content", "【" + mCurrentShop.name + "】提供优惠券:"
						+ "【" + mCurrentShop.dealTitle + "】");
				// The MMS/mail text is the SMS content plus the app name and a share link
				// appended.
				params.put("content_mms", "【" + mCurrentShop.name + "】提供优惠券:"
						+ "【" +mCurrentShop.dealTitle + "】，来自惠800: http://w.app.example/share");
				ShareUtil.shareBySMSAndMail(this, params);
			}
		
		}
	}

	@Override
	public void onSlide() {
		// getCurrentPage is read again for mPosition, so the shop and the index stay in step
		// before the arrows and title are refreshed.
		mCurrentShop = mShopList.get(mSlideView.getCurrentPage());
		mPosition = mSlideView.getCurrentPage();
		setForwardImg();
		setTitleName();
	}
	
	public static void invoke(Activity activity,List<Shop>shopList,int position)
	{
		Intent intent = new Intent(activity,CreditDetailActivity.class);
		// The cast requires the caller's list to really be an ArrayList, or it throws
		// ClassCastException; Shop must be Parcelable for this extra.
		intent.putParcelableArrayListExtra("shop_list", (ArrayList) shopList);
		intent.putExtra("shop_list_position", position);
		activity.startActivity(intent);
	}

}
