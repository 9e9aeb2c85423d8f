/*
 * Displays one shop or mall from a Shop passed as the "shop" extra. Text, counts and visibility
 * are filled once in onCreate, and every tap goes through a single onClick. onCreate must read the
 * intent before setMarketValue and look up views before setListeners, because each step depends on
 * the one before it. onClick first compares the tapped view by identity with the bottom bar views
 * and the market picture, then falls back to a switch on view id that launches related list, map,
 * route, comment and feedback screens. The favorite state lives in the favorite icon's background
 * drawable level, and Settings.uploadDisable turns off the picture and find-discount entry points.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.components.BaseBottomTitleBar;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.RemoteImageView;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarketDetailActivity extends UpLoadPictureActivity implements
		View.OnClickListener {

	/**
	 * Read from the intent and possibly null. setMarketValue skips all filling when it is null,
	 * but onClick and the helpers read its fields directly.
	 */
	private Shop mShop;
	private TextView mTicketInfoCount;
	private TextView mActionInfoCount;
	private TextView mDealInfoCount;
	private TextView mCreditInfoCount;
	private TextView mCommentCount;
	private TextView mBranchInfoCount;
	private TextView mCommentContent;
	private TextView mUserName;
	private TextView mCommentDate;
	private LinearLayout mCommentLayout;
	private RelativeLayout mAddressLayout;
	private RelativeLayout mPhoneLayout;
	private RelativeLayout mTrafficLayout;
	private RelativeLayout mBranchInfoLayout;
	private BaseTitleBar mTitleBar;
	private TextView mMarketName;
	private LinearLayout mGoodPraiseLayout;
	private LinearLayout mCommentContentLayout;
	private TextView mGoodPraise;
	private TextView mTopRankView;
	private TextView mActionCount;
	private TextView mBrandDiscountCount;
	private TextView mAddressView;
	private TextView mPhoneView;
	private RemoteImageView mMarketPic;
	private ImageView mFindDiscountImg;
	private ImageView mFavoriteView;
	private TextView mHotBrandInfo;
	private BaseBottomTitleBar mBaseBottomTitleBar;
	private TextView mFindDiscountName;
	private TextView mFindDiscountTime;
	private TextView mFindDiscountDescription;
	private LinearLayout mFindDiscountLayout;
	private TextView mCorrectionView;
	private LinearLayout mMarketInfo;
	private TextView mMarketIntroduction;
	private RelativeLayout mFindDiscountInfoRlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_market_detail);

		getDataFromIntent();

		initComponent();

		setListeners();

		setTitle();

		setMarketValue();

	}

	private void initComponent() {
		mBaseBottomTitleBar = (BaseBottomTitleBar) findViewById(R.id.layer_shop_detail_bottom_title_bar);
		mTitleBar = (BaseTitleBar) findViewById(R.id.v_market_detail_title);
		mMarketPic = (RemoteImageView) findViewById(R.id.img_market_detail_pic);
		mFindDiscountImg = (ImageView) findViewById(R.id.img_find_discount_photo);
		mFavoriteView = (ImageView) findViewById(R.id.img_market_detail_favorited);
		mCorrectionView = (TextView) findViewById(R.id.tv_market_detail_correction);
		mMarketName = (TextView) findViewById(R.id.tv_market_detail_name);
		mActionCount = (TextView) findViewById(R.id.tv_market_detail_action_count);
		mBrandDiscountCount = (TextView) findViewById(R.id.tv_market_detail_brand_discount_count);
		mGoodPraise = (TextView) findViewById(R.id.tv_market_detail_praise);
		mTopRankView = (TextView) findViewById(R.id.tv_market_detail_higher);
		mAddressView = (TextView) findViewById(R.id.tv_market_detail_address);
		mPhoneView = (TextView) findViewById(R.id.tv_market_detail_tel);
		mTicketInfoCount = (TextView) findViewById(R.id.tv_market_detail_ticket);
		mActionInfoCount = (TextView) findViewById(R.id.tv_market_detail_action);
		mDealInfoCount = (TextView) findViewById(R.id.tv_market_detail_tuan);
		mCreditInfoCount = (TextView) findViewById(R.id.tv_market_detail_credit);
		mHotBrandInfo = (TextView) findViewById(R.id.tv_market_detail_hot_brand);
		mCommentCount = (TextView) findViewById(R.id.tv_market_detail_comment_count);
		mUserName = (TextView) findViewById(R.id.tv_market_detail_user_name);
		mCommentDate = (TextView) findViewById(R.id.tv_market_detail_comment_date);
		mCommentContent = (TextView) findViewById(R.id.tv_market_detail_comment_content);
		mBranchInfoCount = (TextView) findViewById(R.id.tv_market_detail_other_shops_count);
		mMarketIntroduction = (TextView) findViewById(R.id.tv_market_introduction_info);
		mFindDiscountDescription = (TextView) findViewById(R.id.tv_find_discount_description);
		mFindDiscountName = (TextView) findViewById(R.id.tv_nick_name);
		mFindDiscountTime = (TextView) findViewById(R.id.tv_find_discount_time);
		mFindDiscountLayout = (LinearLayout) findViewById(R.id.find_discount_layout);
		mMarketInfo = (LinearLayout) findViewById(R.id.llayout_market_info);
		mGoodPraiseLayout = (LinearLayout) findViewById(R.id.llayout_good_praise);
		mCommentLayout = (LinearLayout) findViewById(R.id.llayout_market_detail_comment);
		mCommentContentLayout = (LinearLayout) findViewById(R.id.llayout_comment_content);
		mAddressLayout = (RelativeLayout) findViewById(R.id.rlayout_market_detail_address);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.rlayout_market_detail_tel);
		mTrafficLayout = (RelativeLayout) findViewById(R.id.rlayout_market_detail_traffic);
		mBranchInfoLayout = (RelativeLayout) findViewById(R.id.rlayout_market_detail_other_shops);
		mFindDiscountInfoRlayout = (RelativeLayout) findViewById(R.id.rlayout_find_discount_info);
	}

	private void getDataFromIntent() {
		// Only the shop extra is read, and no default is supplied if it is absent.
		mShop = getIntent().getParcelableExtra("shop");
	}

	private void setListeners() {
		mFavoriteView.setOnClickListener(this);
		mCorrectionView.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mTicketInfoCount.setOnClickListener(this);
		mActionInfoCount.setOnClickListener(this);
		mDealInfoCount.setOnClickListener(this);
		mCreditInfoCount.setOnClickListener(this);
		mHotBrandInfo.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mTrafficLayout.setOnClickListener(this);
		mBranchInfoLayout.setOnClickListener(this);
		mTitleBar.setTitleRightIvListener(this);
		mTitleBar.setBackListener(this);
		mBaseBottomTitleBar.getCorrectErrorTv().setOnClickListener(this);
		mBaseBottomTitleBar.getShareTv().setOnClickListener(this);
		mBaseBottomTitleBar.getDiscountTv().setOnClickListener(this);
		mBaseBottomTitleBar.getPhotosTv().setOnClickListener(this);
		// With uploads disabled, the picture and find-discount views get no listener at all, so
		// taps on them never reach onClick.
		if (!Settings.uploadDisable) {
			mMarketPic.setOnClickListener(this);
			mFindDiscountLayout.setOnClickListener(this);
		}
	}

	private void setTitle() {
		mTitleBar.setTitleName(getString(R.string.market_detail));
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_share);
		// The right image is configured and then hidden straight away, so it is not shown on this
		// screen.
		mTitleBar.hiddeRightImg();
		mTitleBar.hiddleRightDivider();
	}

	private void setMarketValue() {
		if (mShop != null) {
			mMarketName.setText(mShop.name);
			mActionCount.setText("全场活动条数:" + mShop.huo);
			mBrandDiscountCount.setText("品牌折扣条数:" + mShop.totalDeals);

			// Background level 1 means favorited and level 0 means not. favoriteShop reads this
			// level back to decide whether to add or cancel, so it must be set here first.
			if (FavoriteShopTable.getInstance().hasFavorited(mShop.id)) {
				mFavoriteView.getBackground().setLevel(1);
			} else {
				mFavoriteView.getBackground().setLevel(0);
			}
			// The block is hidden only when there is no praise percentage and the rank is 0.
			// Otherwise one line shows real data and the other a fallback. With a praise value,
			// praise is shown and the rank line shows the fallback. Without one, the rank line is
			// built from area, category, dimension name and rank number.
			if (TextUtils.isEmpty(Hui800Utils.conversionPercen(mShop.praise))
					&& mShop.topRankingRank == 0) {
				mGoodPraiseLayout.setVisibility(View.GONE);
			} else {
				mGoodPraiseLayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(Hui800Utils.conversionPercen(mShop.praise))) {
					mGoodPraise.setText("暂无");
					mTopRankView.setText(mShop.topRankingArea
							+ mShop.topRankingCategory + mShop.topRankingDimName
							+ "排行第" + mShop.topRankingRank);
				} else {
					mGoodPraise.setText(Hui800Utils
							.conversionPercen(mShop.praise));
					mTopRankView.setText("暂无");
				}
			}

			// Only the first 10 characters of discountTime (the date) are shown.
			if (Settings.uploadDisable
					|| TextUtils.isEmpty(mShop.discountTime)) {
				mFindDiscountLayout.setVisibility(View.GONE);
			} else {
				mFindDiscountLayout.setVisibility(View.VISIBLE);
				mFindDiscountDescription.setText("" + mShop.discountDescription);
				mFindDiscountName.setText("来自:" + mShop.discountNickname);
				// Math.min keeps a time string shorter than 10 characters from throwing in
				// substring.
				mFindDiscountTime.setText(mShop.discountTime.substring(0, Math.min(10, mShop.discountTime.length())));
				// The default image is set before the request, so it stays visible until a
				// drawable arrives. A null drawable leaves it in place, and an empty image URL
				// skips the request entirely.
				mFindDiscountImg.setImageResource(R.drawable.img_default_m);
				ImagePool imagePool = new ImagePool();
				if (!TextUtils.isEmpty(mShop.discountSmallImg)) {
					imagePool.requestImage(
							mShop.discountSmallImg, new ImagePool.ICallback() {
								public void onImageResponse(Drawable d) {
									if (d != null)
										mFindDiscountImg.setImageDrawable(d);
								}
							});

				}
			}

			// A missing address falls back to the shared no-info string; the phone line below
			// follows the same rule.
			mAddressView
					.setText(new StringBuilder().append("地址:")
							.append(TextUtils.isEmpty(mShop.address) ? getResources()
									.getString(R.string.no_info_data)
									: mShop.address).toString());
			if (TextUtils.isEmpty(mShop.tel)) {
				mPhoneView
						.setText("电话:" + getResources().getString(R.string.no_info_data));
			} else {
				mPhoneView.setText("电话:" + mShop.tel);

			}

			setDiscountValue();

			// With no comments, the content block is hidden and the count shows the no-comment
			// string. The user name, date and content below are still written into the hidden
			// views.
			if (mShop.totalComments < 1) {
				mCommentContentLayout.setVisibility(View.GONE);
				mCommentCount.setText(getResources().getString(
						R.string.no_comment));
			} else {
				mCommentCount.setText("(共" + mShop.totalComments + "条评价)");

			}
			mUserName.setText("来自：" + mShop.commenUserName);
			mCommentDate.setText(Hui800Utils.splitDate(mShop.commenCreateTime));
			mCommentContent.setText(mShop.commenContent);

			setTrafficAndBranch();

			if (TextUtils.isEmpty(mShop.shopDescription)) {
				mMarketInfo.setVisibility(View.GONE);
			} else {
				mMarketInfo.setVisibility(View.VISIBLE);
				mMarketIntroduction.setText(mShop.shopDescription);
			}

		}
	}

	private void setTrafficAndBranch() {
		// With no branches, the whole branch row is hidden, which also removes its click target.
		if (mShop.totalBranches > 0) {
			mBranchInfoCount.setText("附近有优惠的分店");
		} else {
			mBranchInfoLayout.setVisibility(View.GONE);
		}
	}

	private void setDiscountValue() {
		// Each of the four counts follows the same rule: a positive value is written into its row,
		// and zero or less hides the row. A hidden row can never be tapped to open its list.
		if (mShop.quan > 0) {
			mTicketInfoCount.setText("共" + mShop.quan + "条优惠券信息");
		} else {
			mTicketInfoCount.setVisibility(View.GONE);
		}

		if (mShop.huo > 0) {
			mActionInfoCount.setText("共" + mShop.huo + "条优惠活动信息");
		} else {
			mActionInfoCount.setVisibility(View.GONE);
		}

		if (mShop.tuan > 0) {
			mDealInfoCount.setText("共" + mShop.tuan + "条团购优惠信息");
		} else {
			mDealInfoCount.setVisibility(View.GONE);
		}

		if (mShop.xin > 0) {
			mCreditInfoCount.setText("支持" + mShop.xin + "条信用卡优惠信息");
		} else {
			mCreditInfoCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Accepts any Context. The Shop travels as the "shop" parcelable extra that getDataFromIntent
	 * reads.
	 */
	public static void invoke(Context activity, Shop shop) {
		Intent intent = new Intent(activity, MarketDetailActivity.class);
		intent.putExtra("shop", shop);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The bottom bar views and the market picture are matched by identity before the id
		// switch, so they never reach the default case.
		if (v == mBaseBottomTitleBar.getShareTv()) {
			shareFriends();
		} else if (v == mBaseBottomTitleBar.getCorrectErrorTv()) {
			ShopFeedbackActivity.invoke(this, mShop.id);
		} else if (v == mBaseBottomTitleBar.getDiscountTv()) {
			// With uploads disabled, both upload entries show a toast instead. Otherwise the shop
			// and upload type are handed to UploadPicturePreviewActivity through static setters,
			// which must run before that screen opens or the dialog is shown.
			if (Settings.uploadDisable) {
				Hui800Utils.showToast(this,
						R.string.temp);
			} else {
				UploadPicturePreviewActivity.setModel(mShop);
				UploadPicturePreviewActivity.setUploadType(UPLOAD_PICTURE_FROM_MARKET_FIND);
				UploadPicturePreviewActivity.invoke(this);

			}
		} else if (v == mBaseBottomTitleBar.getPhotosTv()) {
			if (Settings.uploadDisable) {
				Hui800Utils.showToast(this,
						R.string.temp);
			} else {
				UploadPicturePreviewActivity.setModel(mShop);
				showLoadPictureDialog(UPLOAD_PICTURE_FROM_MARKE_UPLOAD);
			}

		} else if (v == mMarketPic) {
			// The pictures screen opens only when the top category code is set and differs from
			// the single code checked here.
			if (mShop.topCategoryCode != null
					&& !mShop.topCategoryCode.equals("20000000")) {
				ShopPicturesActivity.invoke(this, mShop, ShopPicturesActivity.SHOP_PICTURE_TYPE_MARKET);
			}
		} else {
			int id = v.getId();
			switch (id) {
			case R.id.tv_left_bar:
				finish();
				break;
			case R.id.tv_right_bar:
				shareFriends();
				break;
			case R.id.img_market_detail_favorited:
				favoriteShop();
				break;
			case R.id.tv_market_detail_correction:
				ShopFeedbackActivity.invoke(this, mShop.id);
				break;
			case R.id.rlayout_market_detail_address:
				// The map screen takes a list, so the single shop is wrapped in one, along with
				// the position stored on Hui800Application.
				ArrayList<Shop> marketShops = new ArrayList<Shop>();
				marketShops.add(mShop);
				SingleShopMapActivity.invoke(this, marketShops,
						Hui800Application.latitude, Hui800Application.longitude);

				break;
			case R.id.rlayout_market_detail_tel:
				// An empty phone number makes this tap do nothing.
				if (!StringUtil.isEmpty(mShop.tel)) {
					Hui800Utils.phoneCall(this, mShop.tel);
				}
				break;

			case R.id.tv_market_detail_ticket:
				TicketListActivity.invoke(this, mShop, null, null);
				break;
			case R.id.tv_market_detail_action:
				// A null title makes MallDealsActivity use its default heading. Passing false for
				// the mall flag selects the shop coupon URL, so the null brand id is never sent.
				MallDealsActivity.invoke(this, null, mShop, null, false);
				break;
			case R.id.tv_market_detail_tuan:
				GroupListActivity.invoke(this, mShop);
				break;
			case R.id.tv_market_detail_credit:
				CreditListActivity.invoke(this, mShop);
				break;
			case R.id.tv_market_detail_hot_brand:
				HotBrandActivity.invoke(this, mShop);
				break;
			case R.id.find_discount_layout:
				FindDiscountActivity.invoke(this, mShop);
				break;
			case R.id.llayout_market_detail_comment:
				CommentListActivity.invoke(this, mShop);
				break;
			case R.id.rlayout_market_detail_traffic:
				// Opening hours, bus routes and parking are passed as separate values rather than
				// as the whole Shop.
				RouteInfoActivity.invoke(this, mShop.openTime, mShop.busRoute,
						mShop.parking);
				break;
			case R.id.rlayout_market_detail_other_shops:
				NearOtherShopsActivity.invoke(this, mShop);
				break;
			default:
				break;
			}
		}

	}

	private void shareFriends() {
		// Builds two texts under the keys content and content_mms. The second differs only in a
		// full-width colon and an appended app link. Null address or tel fields appear as the text
		// "null" through string concatenation.
		Map<String, String> values = new HashMap<String, String>();
		values.put("shopid", mShop.id);
		values.put("content", "【" + mShop.name + "】店铺地址:" + mShop.address
				+ "，店铺电话:" + mShop.tel);

		values.put(
				"content_mms",
				"【" + mShop.name + "】" + "店铺地址:" + mShop.address + "，"
						+ "店铺电话：" + mShop.tel + "，来自惠800: http://share.example/app");
		ShareUtil.shareBySMSAndMail(this, values);
	}

	private void favoriteShop() {
		// The drawable level is the only toggle state. Level 0 adds the shop to FavoriteShopTable
		// and switches to 1; any other level cancels by id and switches to 0. Each path shows a
		// toast with the shop name.
		if (mFavoriteView.getBackground().getLevel() == 0) {
			FavoriteShopTable.getInstance().addShop(mShop, false);
			mFavoriteView.getBackground().setLevel(1);
			Hui800Utils.showToast(this,
					"关注" + mShop.name + "成功");
		} else {
			FavoriteShopTable.getInstance().cancelCollect(mShop.id);
			mFavoriteView.getBackground().setLevel(0);
			Hui800Utils.showToast(this,
					"已取消对" + mShop.name + "的关注");
		}

	}

}
