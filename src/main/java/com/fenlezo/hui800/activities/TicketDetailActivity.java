/*
 * Shows a swipeable pager of ticket details. It opens at a given position in a ticket list passed
 * through the intent, along with a usage type, shop and brand. onCreate reads the extras, builds a
 * TicketDetailAdapter and hands it to the SlideView with the start position. Each page change
 * updates the current ticket and position, then shows or hides the left and right arrow images.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.TicketDetailAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.Ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailActivity extends Activity implements View.OnClickListener {

	private List<Ticket> mTicketsList;
	private SlideView mSlideView;
	private TicketDetailAdapter mTicketsAdapter;
	private ImageView mForwardLeftImg;
	private ImageView mForwardRightImg;
	private BaseTitleBar mTitleBar;

	// 取得当前的这张券
	private Ticket mCurrentTicket;
	// 得到当前的券的位置
	private int mCurrentPosition;
	private String mCategory;
	private Brand mBrand;
	private Shop mShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_quan_detail);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		setTittleBar();
		// Must run before the adapter is built, since the adapter takes the list, brand and shop
		// read here.
		getFromValue();
		// Start page; 0 when the extra is missing.
		mCurrentPosition = getIntent().getIntExtra("detail_list_position", 0);
		mCategory = getIntent().getStringExtra("usage_type");
		mSlideView = (SlideView) findViewById(R.id.slidview_quan);
		mTicketsAdapter = new TicketDetailAdapter(this, mTicketsList, mCategory, mBrand, mShop);
		mSlideView.setOnSlideListener(onSlideListener);
		// 快速滑动
		mForwardLeftImg = (ImageView) findViewById(R.id.detail_left_img);
		mForwardRightImg = (ImageView) findViewById(R.id.detail_right_img);
		mSlideView.setAdapterAndPosition(mTicketsAdapter, mCurrentPosition);
	}

	private void setTittleBar() {
		mTitleBar.setTitleName("优惠券详情");
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void getFromValue() {
		Intent intent = getIntent();
		mTicketsList = intent.getParcelableArrayListExtra("detail_list");
		mBrand = intent.getParcelableExtra("brand");
		mShop = intent.getParcelableExtra("shop");
	}

	/**
	 * Example: with 3 tickets, position 0 shows only the right arrow, position 2 only the left,
	 * and position 1 both; a list of 0 or 1 hides both.
	 */
	private void setForwardImg() {
		final int size = mTicketsList.size();
		if (size <= 1) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.GONE);
		} else if (mCurrentPosition == 0) {
			mForwardLeftImg.setVisibility(View.GONE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		} else if (mCurrentPosition == mTicketsList.size() - 1) {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.GONE);
		} else {
			mForwardLeftImg.setVisibility(View.VISIBLE);
			mForwardRightImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list must be an ArrayList, because it is cast to one for putParcelableArrayListExtra.
	 */
	public static void invoke(Activity activity, List<Ticket> list, int position, String usageType, Shop shop, Brand brand) {
		Intent intent = new Intent(activity, TicketDetailActivity.class);
		intent.putParcelableArrayListExtra("detail_list", (ArrayList<Ticket>) list);
		intent.putExtra("detail_list_position", position);
		intent.putExtra("usage_type", usageType);
		intent.putExtra("shop", shop);
		intent.putExtra("brand", brand);
		activity.startActivity(intent);
	}

	private SlideView.OnSlideListener onSlideListener = new SlideView.OnSlideListener() {

		// 翻页
		@Override
		public void onSlide() {
			// Ticket and position both come from the SlideView's current page; the arrows are then
			// refreshed to match.
			mCurrentTicket = mTicketsList.get(mSlideView.getCurrentPage());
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
}
