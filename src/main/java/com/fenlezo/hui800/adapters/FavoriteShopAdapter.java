/*
 * Binds a list of favourite shops to rows, reusing each row's views through a ViewHolder kept in
 * the row's tag. An edit flag and a shared click listener, both set from outside, steer each bind.
 * In edit mode the praise text gives way to a cancel icon that carries its Shop in its tag.
 * Otherwise the praise percentage is shown. Every bind also shows the four deal layouts whose
 * counts are positive and moves one shared top-marker image into the layout that matches the
 * shop's dealType.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

/*
 * 收藏商铺适配器
 */
public class FavoriteShopAdapter extends AbstractListAdapter<Shop> {

	/**
	 * Starts false, so rows show praise instead of the cancel icon until edit mode is switched on.
	 */
	private boolean isEditStatus = false;
	private View.OnClickListener listener;

	public FavoriteShopAdapter(Context context) {
		super(context);
	}

	/**
	 * Only stores the flag; rows already on screen keep their old look until getView binds them
	 * again.
	 */
	public void setEditStatus(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
	}
	/**
	 * The same listener is attached to every row's cancel icon; it can read the Shop from the
	 * icon's tag, which is set only in edit mode.
	 */
	public void setCancelCollectListener(View.OnClickListener listener){
		this.listener=listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled row already holds its ViewHolder in its tag, so the view lookups below run
		// only once per inflated row.
		if (convertView != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {
			mHolder = new ViewHolder();
			convertView = LayoutInflater
					.from(getContext())
					.inflate(R.layout.list_item_favorite_shop, null);
			mHolder.mShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			mHolder.mPraise = (TextView) convertView
					.findViewById(R.id.tv_shop_praise);
			mHolder.mDelShop = (ImageView) convertView
					.findViewById(R.id.img_cancel_collect);
			mHolder.mQuanLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_quan);
			mHolder.mHuoLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_huo);
			mHolder.mTuanLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_tuan);
			mHolder.mXinLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_xin);
			// The marker is built in code rather than found in the layout, so each holder owns one
			// loose image it can move among the four deal layouts; it borrows the shop-name view's
			// layout params.
			mHolder.mTopView = new ImageView(mContext);
			mHolder.mTopView.setLayoutParams(mHolder.mShopName
					.getLayoutParams());
			mHolder.mTopView
					.setImageResource(R.drawable.ic_item_content_top);
			mHolder.mRecommendReason = (TextView) convertView
					.findViewById(R.id.tv_recommend_reason);
			mHolder.mDiscountInfo = (TextView) convertView
					.findViewById(R.id.tv_discount_content);
			mHolder.mBranchCount = (TextView) convertView
					.findViewById(R.id.tv_other_branches);
			mHolder.mCouponCount = (TextView) convertView
					.findViewById(R.id.tv_total_coupons);
			mHolder.mCategory = (TextView) convertView
					.findViewById(R.id.tv_shop_tag);
			convertView.setTag(mHolder);
		}
		Shop shop = getList().get(position);
		mHolder.mShopName.setText(shop.name);
		if (isEditStatus) {
			mHolder.mPraise.setVisibility(View.GONE);
			mHolder.mDelShop.setVisibility(View.VISIBLE);
			// Lets the cancel listener tell which shop the tapped icon belongs to.
			mHolder.mDelShop.setTag(shop);
		} else {
			mHolder.mDelShop.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the praise slot's space, so rows without a
			// percentage line up with rows that have one.
			if(TextUtils.isEmpty(Hui800Utils.conversionPercen(shop.praise)))
			{
				mHolder.mPraise.setVisibility(View.INVISIBLE);
				mHolder.mPraise.setText("");
			}
			else
			{
				mHolder.mPraise.setVisibility(View.VISIBLE);
				mHolder.mPraise.setText(Hui800Utils.conversionPercen(shop.praise));
			}
		}
		// A rank of 0 means no ranking text. Otherwise the reason reads area, category and
		// dimension name, then 第 and the rank, so rank 3 ends in 第3.
		if (shop.topRankingRank == 0) {
			mHolder.mRecommendReason.setVisibility(View.INVISIBLE);
		} else {
			mHolder.mRecommendReason.setVisibility(View.VISIBLE);
			mHolder.mRecommendReason.setText(shop.topRankingArea
					+ shop.topRankingCategory + shop.topRankingDimName + "第"
					+ shop.topRankingRank);
		}
		mHolder.mDiscountInfo.setText(StringUtil
				.isEmpty(shop.dealTitle) ? "暂无优惠信息" : shop.dealTitle);
		// Counts of 0 hide their labels with INVISIBLE so the row keeps its layout; for example,
		// totalDeals 5 shows 共5条优惠 and totalBranches 2 shows 分店2家.
		if (shop.totalDeals == 0) {
			mHolder.mCouponCount.setVisibility(View.INVISIBLE);
		} else {
			mHolder.mCouponCount.setVisibility(View.VISIBLE);
			mHolder.mCouponCount.setText("共" + shop.totalDeals + "条优惠");
		}
		if (shop.totalBranches == 0) {
			mHolder.mBranchCount.setVisibility(View.INVISIBLE);
		} else {
			mHolder.mBranchCount.setVisibility(View.VISIBLE);
			mHolder.mBranchCount.setText("分店" + shop.totalBranches + "家");
		}
		mHolder.mCategory.setText(shop.subCategoryName);
		// A view can have only one parent, and addView fails on a view that already has one, so
		// the marker is first taken out of whichever layout held it on the previous bind.
		if (mHolder.mTopView.getParent() != null) {
			((LinearLayout) mHolder.mTopView.getParent())
					.removeView(mHolder.mTopView);
		}
		// Each deal layout shows when its count is positive and takes the marker only when
		// dealType equals its index, 0 to 3. For quan 2, tuan 1 and dealType 2, quan shows plain,
		// tuan shows with the marker, and huo and xin are hidden. If the matching layout is
		// hidden, the marker appears nowhere.
		if (shop.quan > 0) {
			mHolder.mQuanLayout.removeView(mHolder.mTopView);
			mHolder.mQuanLayout.setVisibility(View.VISIBLE);
			if (shop.dealType == 0) {
				mHolder.mQuanLayout.addView(mHolder.mTopView);
			}
		} else {
			mHolder.mQuanLayout.removeView(mHolder.mTopView);
			mHolder.mQuanLayout.setVisibility(View.GONE);
		}
		if (shop.huo > 0) {
			mHolder.mHuoLayout.removeView(mHolder.mTopView);
			mHolder.mHuoLayout.setVisibility(View.VISIBLE);
			if (shop.dealType == 1) {
				mHolder.mHuoLayout.addView(mHolder.mTopView);
			}
		} else {
			mHolder.mHuoLayout.removeView(mHolder.mTopView);
			mHolder.mHuoLayout.setVisibility(View.GONE);
		}
		if (shop.tuan > 0) {
			mHolder.mTuanLayout.removeView(mHolder.mTopView);
			mHolder.mTuanLayout.setVisibility(View.VISIBLE);
			if (shop.dealType == 2) {
				mHolder.mTuanLayout.addView(mHolder.mTopView);
			}
		} else {
			mHolder.mTuanLayout.removeView(mHolder.mTopView);
			mHolder.mTuanLayout.setVisibility(View.GONE);
		}
		if (shop.xin > 0) {
			mHolder.mXinLayout.removeView(mHolder.mTopView);
			mHolder.mXinLayout.setVisibility(View.VISIBLE);
			if (shop.dealType == 3) {
				mHolder.mXinLayout.addView(mHolder.mTopView);
			}
		} else {
			mHolder.mXinLayout.removeView(mHolder.mTopView);
			mHolder.mXinLayout.setVisibility(View.GONE);
		}
		// Set on every bind; while not in edit mode the icon is GONE and so cannot be tapped.
		mHolder.mDelShop.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Caches one row's views; mTopView is the only member not taken from the inflated layout.
	 */
	class ViewHolder {
		ImageView  mDelShop,mTopView;
		LinearLayout mQuanLayout, mHuoLayout, mTuanLayout, mXinLayout;
		TextView mShopName, mRecommendReason, mDiscountInfo, mBranchCount,
				mCouponCount, mPraise, mCategory;
	}

}
