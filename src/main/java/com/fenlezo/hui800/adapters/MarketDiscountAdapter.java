/*
 * Binds a list of Shop records to rows of the list_item_market layout, reusing each inflated row
 * through a ViewHolder kept in its tag. getView fills the shop name and shows each of the four
 * deal-category layouts only when its count is above zero. It moves one marker ImageView into
 * whichever shown layout matches the shop's dealType, which is checked against 0 to 3. It then
 * sets the deal title, total deals, branch count and formatted distance, all read from getList()
 * of AbstractListAdapter.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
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

public class MarketDiscountAdapter extends AbstractListAdapter<Shop> {

	public MarketDiscountAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_market, null);
			mHolder.mShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			mHolder.mQuanLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_quan);
			mHolder.mHuoLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_huo);
			mHolder.mTuanLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_tuan);
			mHolder.mXinLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_xin);

			mHolder.mActiveContent = (TextView) convertView
					.findViewById(R.id.tv_active_content);
			mHolder.mCouponCount = (TextView) convertView
					.findViewById(R.id.tv_coupons_count);
			mHolder.mBranchCount = (TextView) convertView
					.findViewById(R.id.tv_branch_count);
			mHolder.mDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			// Each row gets its own marker view, built in code and sized with the shop name's
			// layout params; being a single view it can sit in at most one parent at a time.
			mHolder.mTopView = new ImageView(mContext);
			mHolder.mTopView.setLayoutParams(mHolder.mShopName
					.getLayoutParams());
			mHolder.mTopView.setImageResource(R.drawable.ic_item_content_top);

			convertView.setTag(mHolder);
		}
		// With an empty list nothing is bound and a recycled row keeps whatever its previous
		// binding set.
		if (!Hui800Utils.isEmpty(getList())) {
			Shop shop = getList().get(position);
			mHolder.mShopName.setText(shop.name);
			// A recycled row's marker may still sit in a later layout than the one this shop's
			// dealType picks, so it is detached first.
			if (mHolder.mTopView.getParent() != null) {
				((ViewGroup) mHolder.mTopView.getParent()).removeView(mHolder.mTopView);
			}
			// Each block shows its layout only for a positive count and adds the marker only on a
			// dealType match; e.g. quan=2, dealType=0 puts the marker in mQuanLayout, while huo=0
			// with dealType=1 leaves the marker in no layout because mHuoLayout is hidden.
			if (shop.quan > 0) {
                mHolder.mQuanLayout.removeView(mHolder.mTopView);
				mHolder.mQuanLayout.setVisibility(View.VISIBLE);
				if(shop.dealType==0){
                    mHolder.mQuanLayout.addView(mHolder.mTopView);
                }
			} else {
                mHolder.mQuanLayout.removeView(mHolder.mTopView);
				mHolder.mQuanLayout.setVisibility(View.GONE);
			}
			if (shop.huo > 0) {
                mHolder.mHuoLayout.removeView(mHolder.mTopView);
				mHolder.mHuoLayout.setVisibility(View.VISIBLE);
                if(shop.dealType==1){
                    mHolder.mHuoLayout.addView(mHolder.mTopView);
                }
			} else {
                mHolder.mHuoLayout.removeView(mHolder.mTopView);
				mHolder.mHuoLayout.setVisibility(View.GONE);
			}
			if (shop.tuan > 0) {
                mHolder.mTuanLayout.removeView(mHolder.mTopView);
				mHolder.mTuanLayout.setVisibility(View.VISIBLE);
				if(shop.dealType==2){
                    mHolder.mTuanLayout.addView(mHolder.mTopView);
                }
			} else {
                mHolder.mTuanLayout.removeView(mHolder.mTopView);
				mHolder.mTuanLayout.setVisibility(View.GONE);
			}
			if (shop.xin > 0) {
                mHolder.mXinLayout.removeView(mHolder.mTopView);
				mHolder.mXinLayout.setVisibility(View.VISIBLE);
				if(shop.dealType==3){
                    mHolder.mXinLayout.addView(mHolder.mTopView);
                }
			} else {
                mHolder.mXinLayout.removeView(mHolder.mTopView);
				mHolder.mXinLayout.setVisibility(View.GONE);
			}
			// A null or empty dealTitle falls back to a fixed placeholder text.
			mHolder.mActiveContent
					.setText(StringUtil.isEmpty(shop.dealTitle) ? "暂无优惠信息"
							: shop.dealTitle);
			mHolder.mCouponCount.setText("共" + shop.totalDeals + "条优惠");
			// INVISIBLE rather than GONE keeps the branch count's space, so the row layout does
			// not shift for a shop with no branches.
			if (shop.totalBranches == 0) {
				mHolder.mBranchCount.setVisibility(View.INVISIBLE);

			} else {
				mHolder.mBranchCount.setVisibility(View.VISIBLE);
				mHolder.mBranchCount.setText("分店" + shop.totalBranches + "家");
			}
			// conversionKilometer turns the raw distance into display text.
			mHolder.mDistance
					.setText(Hui800Utils.conversionKilometer(shop.distance));

		}
		return convertView;
	}

	class ViewHolder {
		TextView mShopName;
		LinearLayout mQuanLayout;
		LinearLayout mHuoLayout;
		LinearLayout mTuanLayout;
		LinearLayout mXinLayout;
		TextView mActiveContent;
		TextView mCouponCount;
		TextView mBranchCount;
		TextView mDistance;

		ImageView mTopView;
	}
}
