/*
 * Renders one shop search result per row: its name, its ranking line, distance, praise, a strip of
 * deal-type badges, the deal title, the deal count, the branch count and a category tag. The badge
 * strip is rebuilt on every bind. It is first emptied, and then up to four vertical columns are
 * appended in the fixed order quan, huo, tuan, xin. Each column is added only when its count is
 * positive, and the column whose index (0 to 3) equals dealType gets an extra marker image below
 * its badge. Distance and praise text are formatted by Hui800Utils.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 搜索结果列表适配器
 * 
 */
public class ShopAdapter extends AbstractListAdapter<Shop> {

	public ShopAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_results,
					null);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.praiseTv = (TextView) convertView
					.findViewById(R.id.tv_praise);
			viewHolder.praiseImg = (TextView) convertView
					.findViewById(R.id.tv_praise);
			viewHolder.reasonTv = (TextView) convertView
					.findViewById(R.id.tv_reason);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.couponsTv = (TextView) convertView
					.findViewById(R.id.tv_coupons);
			viewHolder.branchsTv = (TextView) convertView
					.findViewById(R.id.tv_branchs);
			viewHolder.tagTv = (TextView) convertView.findViewById(R.id.tv_tag);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.typesLlayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_types);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Shop shop = mList.get(position);
		viewHolder.nameTv.setText(shop.name);

		// The ranking line appears only for a positive rank, and it joins area, category, the
		// fixed text and the rank; for example, area "A", category "B" and rank 3 give "AB类排名第3".
		// INVISIBLE keeps the line's space so that row heights stay equal.
		if (shop.topRankingRank > 0) {
			viewHolder.reasonTv.setVisibility(View.VISIBLE);
			viewHolder.reasonTv.setText(shop.topRankingArea
					+ shop.topRankingCategory + "类排名第"
					+ shop.topRankingRank);
		} else {
			viewHolder.reasonTv.setVisibility(View.INVISIBLE);
		}
		// Recycled rows still hold the previous shop's badges; without this step the badges would
		// pile up.
		viewHolder.typesLlayout.removeAllViews();

		viewHolder.distance.setText(Hui800Utils
				.conversionKilometer(shop.distance));
		// An empty formatted praise hides praiseImg and blanks the text, so a recycled row shows
		// no stale value.
		if (TextUtils.isEmpty(Hui800Utils.conversionPercen(shop.praise))) {
			viewHolder.praiseImg.setVisibility(View.INVISIBLE);
			viewHolder.praiseTv.setText("");
		} else {
			viewHolder.praiseImg.setVisibility(View.VISIBLE);
			viewHolder.praiseTv.setText(Hui800Utils
					.conversionPercen(shop.praise));
		}

		// These params are shared by every badge column added in this bind: a margin of 5
		// converted by Hui800Utils.dipOrSp2px on each side, with the column aligned to the top.
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = Hui800Utils.dipOrSp2px(mContext, 5);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.gravity = Gravity.TOP;

		// Quan badge; dealType 0 puts the marker under it.
		if (shop.quan > 0) {
			LinearLayout childLayout = new LinearLayout(mContext);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams childlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(childlayoutParams);
			imageView.setImageResource(R.drawable.ic_quan);
			childLayout.addView(imageView);
			if (shop.dealType == 0) {
				ImageView imageViewBelow = new ImageView(mContext);
				imageViewBelow
						.setImageResource(R.drawable.ic_item_content_top);
				imageViewBelow.setLayoutParams(childlayoutParams);
				childLayout.addView(imageViewBelow);
			}

			childLayout.setLayoutParams(layoutParams);
			viewHolder.typesLlayout.addView(childLayout);
		}

		// Huo badge; dealType 1 puts the marker under it.
		if (shop.huo > 0) {
			LinearLayout childLayout = new LinearLayout(mContext);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams childlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(childlayoutParams);
			imageView.setImageResource(R.drawable.ic_huo);
			childLayout.addView(imageView);
			if (shop.dealType == 1) {
				ImageView imageViewBelow = new ImageView(mContext);
				imageViewBelow
						.setImageResource(R.drawable.ic_item_content_top);
				imageViewBelow.setLayoutParams(childlayoutParams);
				childLayout.addView(imageViewBelow);
			}

			childLayout.setLayoutParams(layoutParams);
			viewHolder.typesLlayout.addView(childLayout);
		}
		// Tuan badge; dealType 2 puts the marker under it.
		if (shop.tuan > 0) {
			LinearLayout childLayout = new LinearLayout(mContext);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams childlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(childlayoutParams);
			imageView.setImageResource(R.drawable.ic_tuan);
			childLayout.addView(imageView);
			if (shop.dealType == 2) {
				ImageView imageViewBelow = new ImageView(mContext);
				imageViewBelow
						.setImageResource(R.drawable.ic_item_content_top);
				imageViewBelow.setLayoutParams(childlayoutParams);
				childLayout.addView(imageViewBelow);
			}
			childLayout.setLayoutParams(layoutParams);
			viewHolder.typesLlayout.addView(childLayout);
		}

		// Xin badge; dealType 3 puts the marker under it.
		if (shop.xin > 0) {
			LinearLayout childLayout = new LinearLayout(mContext);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams childlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(childlayoutParams);
			imageView.setImageResource(R.drawable.ic_xin);
			childLayout.addView(imageView);
			if (shop.dealType == 3) {
				ImageView imageViewBelow = new ImageView(mContext);
				imageViewBelow
						.setImageResource(R.drawable.ic_item_content_top);
				imageViewBelow.setLayoutParams(childlayoutParams);
				childLayout.addView(imageViewBelow);
			}
			childLayout.setLayoutParams(layoutParams);
			viewHolder.typesLlayout.addView(childLayout);
		}
		// For dealType 3 with a title, the source is prefixed; for example, source "S" and title
		// "T" show "S:T". Otherwise the title is shown, or the fixed no-offer text when the title
		// is empty.
		if (shop.dealType == 3 && !TextUtils.isEmpty(shop.dealTitle))
			viewHolder.contentTv.setText(shop.source + ":" + shop.dealTitle);
		else
			viewHolder.contentTv
					.setText(TextUtils.isEmpty(shop.dealTitle) ? "暂无优惠信息"
							: shop.dealTitle);

		// For example, totalDeals 12 shows "共12条优惠".
		viewHolder.couponsTv.setText("共" + shop.totalDeals + "条优惠");

		// Zero branches hides the label but keeps its space; otherwise, for example, 4 shows
		// "分店4家".
		if (shop.totalBranches == 0)
			viewHolder.branchsTv.setVisibility(View.INVISIBLE);
		else {
			viewHolder.branchsTv.setVisibility(View.VISIBLE);
			viewHolder.branchsTv.setText("分店" + shop.totalBranches + "家");
		}

		viewHolder.tagTv.setText(shop.subCategoryName);

		return convertView;
	}

	/**
	 * Caches the row's child views; the badge strip's children are not cached, because they are
	 * rebuilt on each bind.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView praiseTv;
		TextView praiseImg;
		TextView reasonTv;
		TextView contentTv;
		TextView couponsTv;
		TextView branchsTv;
		TextView tagTv;
		TextView distance;
		LinearLayout typesLlayout;
	}

}
