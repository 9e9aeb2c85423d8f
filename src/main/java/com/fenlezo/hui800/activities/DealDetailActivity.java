/*
 * Shows the full details of one deal, taken from the "shop" parcelable extra. onCreate reads the
 * extra, binds the views, sets up the title bar and click listeners, then fills prices, discount,
 * countdown and notice from the Shop and loads the large image asynchronously through an
 * ImagePool. The notice and applicable-shop sections expand and collapse in place, and opening one
 * collapses the other. The shop list is fetched each time its section is expanded, through a
 * DataRequest whose cached-data consumer and network consumer both parse the "shops" array into
 * the list. Other taps share the deal by SMS or mail, open the buy page in a web view, or open the
 * other-deals screen.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CouponShopListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.LinearListView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DealDetailActivity extends BaseActivity implements View.OnClickListener {

	private Shop mShop;
	/**
	 * Holds this activity, so the anonymous callbacks below can use it as their context.
	 */
	private Activity mContext;
	private ScrollView mScrollView;

	private BaseTitleBar mTitleBar;
	private ImageView mDealLogo;
	private TextView mPrice;
	private TextView mOrigPrice;
	private TextView mSaveNum;
	private TextView mSiteName;
	private TextView mDiscount;
	private TextView mGoBuy;
	private TextView mDescribe;
	private TextView mBoughtNum;
	private TextView mEndTime;
	private RelativeLayout mOtherDealLayout;
	private ImageView mOtherDealRightIC;
	private ProgressBar mOtherDealPro;
	private LinearListView mOtherDealList;

	private RelativeLayout mUserNoticeTip;
	private ImageView mUserNoticeRightIC;
	private TextView mUserNotice;

	private RelativeLayout mApplicableShopTip;
	private ImageView mApplicableShopRightIC;
	private ProgressBar mApplicableShopPro;
	private LinearListView mApplicableShopList;

	/**
	 * Fetches the large deal image asynchronously and calls back with a Drawable.
	 */
	private ImagePool mImagePool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_deal_detail);
		mContext = this;
		// Order matters: mShop must be read before setTitle and initData dereference it, and
		// initComponent must bind the views before setTitle and setListeners use them.
		getDataFromIntent();
		initComponent();
		setTitle();
		setListeners();
		initData();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mShop = intent.getParcelableExtra("shop");
		}
	}

	private void setTitle() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_share);
		// The title images get listeners here rather than in setListeners; onClick tells them
		// apart by the ids tv_left_bar and tv_right_bar.
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		mTitleBar.setTitleName(mShop.name);
	}

	private void initComponent() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.v_deal_detail_title);
		mEndTime = (TextView) findViewById(R.id.tv_item_deal_detail_endtime);
		mDealLogo = (ImageView) findViewById(R.id.img_item_deal_detail_pic);
		mDescribe = (TextView) findViewById(R.id.tv_item_deal_detail_name);
		mPrice = (TextView) findViewById(R.id.tv_item_deal_detail_price);
		mOrigPrice = (TextView) findViewById(R.id.tv_item_deal_detail_original_price);
		Hui800Utils.setPaintFlags(mOrigPrice);
		mSaveNum = (TextView) findViewById(R.id.tv_item_deal_detail_save_price);
		mDiscount = (TextView) findViewById(R.id.tv_item_deal_detail_dicount);
		mGoBuy = (TextView) findViewById(R.id.tv_item_deal_detail_web);
		mSiteName = (TextView) findViewById(R.id.tv_item_deal_detail_souce);
		mBoughtNum = (TextView) findViewById(R.id.tv_item_deal_detail_buyernum);
		mUserNoticeTip = (RelativeLayout) findViewById(R.id.rlayout_deal_detail_notice);
		mUserNotice = (TextView) findViewById(R.id.tv_deal_detail_notice_description);
		mUserNoticeRightIC = (ImageView) findViewById(R.id.img_deal_detail_user_info_icon);
		mOtherDealLayout = (RelativeLayout) findViewById(R.id.ralyout_deal_detail_other_deal_tip);
		mOtherDealRightIC = (ImageView) findViewById(R.id.img_deal_detail_other_deal_icon);
		mOtherDealPro = (ProgressBar) findViewById(R.id.pro_deal_detail_other_deal_progressbar);
		mOtherDealList = (LinearListView) findViewById(R.id.lv_deal_detail_other_deal_list);
		mApplicableShopTip = (RelativeLayout) findViewById(R.id.ralyout_deal_detail_shop_detail_tip);
		mApplicableShopRightIC = (ImageView) findViewById(R.id.img_deal_detail_site_detail_icon);
		mApplicableShopPro = (ProgressBar) findViewById(R.id.pro_deal_detail_progressbar);
		mApplicableShopList = (LinearListView) findViewById(R.id.lv_deal_detail_site_list);
		mScrollView = (ScrollView) findViewById(R.id.sv_item_deal_detail);
		mImagePool = new ImagePool();
	}

	private void setListeners() {
		mGoBuy.setOnClickListener(this);
		mUserNoticeTip.setOnClickListener(this);
		mOtherDealLayout.setOnClickListener(this);
		mApplicableShopTip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_bar:
			finish();
			break;
		case R.id.tv_right_bar:
			// Sharing happens only when the deal has an id. The SMS/mail map carries both a plain
			// text and an MMS variant that adds an extra closing line.
			if (!TextUtils.isEmpty(mShop.dealId)) {
				Map map = new HashMap();
				map.put("dealid", mShop.dealId);
				map.put("content", "【" + mShop.name + "】提供优惠券:【" + mShop.dealTitle + "】");
				map.put("content_mms", "【" + mShop.name + "】提供优惠券:【" + mShop.dealTitle + "】，来自惠800: http://w.example/app");
				ShareUtil.shareBySMSAndMail(DealDetailActivity.this, map);
			}
			break;
		case R.id.tv_item_deal_detail_web:
			go2Buy();
			break;
		case R.id.rlayout_deal_detail_notice:
			setNoticeVisible();
			break;
		case R.id.ralyout_deal_detail_shop_detail_tip:
			setApplicableShopsVisible();
			break;
		case R.id.ralyout_deal_detail_other_deal_tip:
			setOtherDealVisible();
			break;
		}
	}

	private void go2Buy() {
		Analytics.onEvent(Application.getInstance(), "dse", "did=" + mShop.dealId);
		// The mobile URL is preferred, and the web URL is used only when wapUrl is empty.
		WebviewActivity.invoke(DealDetailActivity.this, StringUtil.isEmpty(mShop.wapUrl) ? mShop.webUrl : mShop.wapUrl, mShop.name);
	}

	private void setApplicableShopsVisible() {
		// GONE means the section is collapsed. Each expand issues a new shop-list request, shows
		// the spinner until data arrives, turns the arrow to its open icon and collapses the
		// notice section.
		if (mApplicableShopList.getVisibility() == View.GONE) {
			requestAppShopList();
			mApplicableShopPro.setVisibility(View.VISIBLE);
			mApplicableShopList.setVisibility(View.VISIBLE);
			mApplicableShopRightIC.setImageResource(R.drawable.ic_item_right_open);
			setNoticeGone();
		} else {
			setAppShopGone();
		}
	}

	private void setOtherDealVisible() {
		GroupListActivity.invoke(this, mShop);
	}

	private void setNoticeVisible() {
		// Expanding the notice also collapses the applicable-shop section, so at most one of the
		// two is open after a tap.
		if (mUserNotice.getVisibility() == View.GONE) {
			mUserNotice.setVisibility(View.VISIBLE);
			mUserNoticeRightIC.setImageResource(R.drawable.ic_item_right_open);
			setAppShopGone();
		} else {
			setNoticeGone();
		}

	}

	private void setNoticeGone() {
		mUserNotice.setVisibility(View.GONE);
		mUserNoticeRightIC.setImageResource(R.drawable.ic_item_right_gray);
	}

	private void setAppShopGone() {
		mApplicableShopRightIC.setImageResource(R.drawable.ic_item_right_gray);
		mApplicableShopPro.setVisibility(View.GONE);
		mApplicableShopList.setVisibility(View.GONE);
	}

	private void initData() {
		// The countdown is set only when an end time exists, so otherwise the layout's default
		// text stays.
		if (!TextUtils.isEmpty(mShop.dealEndTime)) {
			mEndTime.setText(Hui800Utils.getCountdownTime(mShop.dealEndTime));
		}
		mDescribe.setText(mShop.dealDescribe);
		mPrice.setText("￥" + Hui800Utils.intercept0ByDouble(mShop.salePrice));
		mOrigPrice.setText("￥" + Hui800Utils.intercept0ByDouble(mShop.originPrice));
		mDiscount.setText(Hui800Utils.intercept0ByDouble(mShop.dealDiscount) + "折");
		// The saving is the original price minus the sale price, for example 100.0 - 79.5 gives
		// 20.5 before formatting.
		mSaveNum.setText("¥" + Hui800Utils.intercept0ByDouble(mShop.originPrice - mShop.salePrice));
		mBoughtNum.setText("已经有" + mShop.dealBoughtNum + "人购买");
		if (!TextUtils.isEmpty(mShop.source)) {
			mSiteName.setText("来自:" + mShop.source);
		}
		if (!TextUtils.isEmpty(mShop.dealNotice)) {
			mUserNotice.setText(mShop.dealNotice);
		} else {
			mUserNotice.setText(mContext.getResources().getString(R.string.no_info_data));
		}

		// The image is requested only when bigImg is not the empty string.
		if (!"".equals(mShop.bigImg)) {

			mImagePool.requestImage(mShop.bigImg, new ImagePool.ICallback() {

				@Override
				public void onImageResponse(Drawable d) {
					if (d != null) {
						// The screen size is filled in lazily, because the height calculation
						// below needs ScreenUtil.WIDTH.
						if (ScreenUtil.WIDTH == 0 || ScreenUtil.HEIGHT == 0)
							ScreenUtil.setDisplay(DealDetailActivity.this);

						mDealLogo.setImageDrawable(d);
						// The view's minimum height keeps the image's aspect ratio across the
						// screen width minus 43dp of margin, in integer arithmetic. For example,
						// with WIDTH 720 and 43dp = 86px, a 400x300 image gives (720-86)*300/400 =
						// 475.
						mDealLogo.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 43)) * d.getIntrinsicHeight()
								/ d.getIntrinsicWidth());
					}

				}
			});
		}

	}

	private void requestAppShopList() {
		LogUtil.d("------requestUrl-----" + ParamBuilder.getCouponShopListUrl(String.valueOf(mShop.dealId)));
		// A cached copy may fill the list first, and the network response then replaces the
		// adapter with fresh data.
		DataRequest.create("http.get").setParams(ParamBuilder.getCouponShopListUrl(mShop.dealId))
                .setCachedDataConsumer(new ICachedDataConsumer<String>() {
                    @Override
                    public void onCachedDataLoaded(String data) {
                        // The spinner is hidden only when the cache has data, so an empty cache
                        // leaves it spinning until the network consumer answers.
                        if (!StringUtil.isEmpty(data)) {
                            mApplicableShopPro.setVisibility(View.GONE);
                            ArrayList<Shop> shops = ModelParser
                                            .parseAsJSONArray(data, ModelParser.PARSE_SHOPS, "shops");
                            CouponShopListAdapter adapter = new CouponShopListAdapter(mContext, shops);
                            mApplicableShopList.setMyAdapter(adapter);
                            // The scroll is posted so that it runs after layout, when the list has
                            // a measured height, and it moves the view to half that height.
                            mScrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    mScrollView.scrollTo(0, mApplicableShopList.getHeight() / 2);
                                }
                            });
                        }
                    }
                }).setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String data) {
						// A network response always hides the spinner; empty data shows a "not
						// found" toast instead of a list.
						mApplicableShopPro.setVisibility(View.GONE);
						if (!StringUtil.isEmpty(data)) {
							ArrayList<Shop> shops = ModelParser.parseAsJSONArray(data,
									ModelParser.PARSE_SHOPS, "shops");
							CouponShopListAdapter adapter = new CouponShopListAdapter(mContext, shops);
							mApplicableShopList.setMyAdapter(adapter);
							mScrollView.post(new Runnable() {

								@Override
								public void run() {
									mScrollView.scrollTo(0, mApplicableShopList.getHeight() / 2);
								}
							});
						} else {
							Hui800Utils.showToast(mContext, mContext.getResources().getString(R.string.not_find_data_tip));
						}

					}

					@Override
					public void onDataError(String message, Throwable e) {
						// On a network error the spinner is hidden, the arrow goes back to gray
						// and a no-network toast is shown.
						mApplicableShopPro.setVisibility(View.GONE);
						mApplicableShopRightIC.setImageResource(R.drawable.ic_item_right_gray);
						Hui800Utils.showToast(mContext, mContext.getResources().getString(R.string.not_find_network));
					}
				}).submit();
	}

	/**
	 * Unlike CreditListActivity.invoke, this starts the screen with no custom transition.
	 */
	public static void invoke(Activity activity, Shop shop) {
		Intent intent = new Intent(activity, DealDetailActivity.class);
		intent.putExtra("shop", shop);
		activity.startActivity(intent);
	}
}
