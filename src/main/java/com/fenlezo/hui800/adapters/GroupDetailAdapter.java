/*
 * Builds the rows of a group-deal detail list: a large picture, prices, buyer count, source, usage
 * notes and a collapsible list of applicable shops. getView reuses each row through a ViewHolder
 * stored in the view's tag. On every bind it resets both collapsible sections to their default
 * state, with notes open and shops closed. It then installs one click listener that sends taps on
 * either header to showUserInfo or showShopsInfo. Opening the shop section issues a GET through
 * DataRequest, and both the cached and the network consumer fill the list only while the holder's
 * shopList.mVisible flag is still true.
 */
package com.fenlezo.hui800.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.WebviewActivity;
import com.fenlezo.hui800.components.LinearListView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Group;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购详情
 */

public class GroupDetailAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources, build the shop adapters and launch WebviewActivity.
	 */
	private Activity mContext;
	/**
	 * May be null; getCount then reports 0, so getView is never asked for a row.
	 */
	private List<Group> mGroupList;
	/**
	 * Replaced on every getView, so it holds only the most recent row's listener; each row keeps
	 * its own listener through setOnClickListener.
	 */
	private OnCouponActionClickListener mClickListener;

	/**
	 * One pool per adapter, shared by all rows for their large pictures.
	 */
	private ImagePool mImagePool;
	

	public GroupDetailAdapter(Activity context, List<Group> groups) {
		this.mContext = context;
		this.mGroupList = groups;
		this.mImagePool = new ImagePool();
	}

	@Override
	public int getCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public Group getItem(int position) {
		// A position outside the list throws from List.get instead of returning null.
		return mGroupList == null ? null : mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once when a row is inflated; recycled rows take the holder back from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.list_item_group_detail, null);
			viewHolder.imgImg = (ImageView) convertView
					.findViewById(R.id.img_item_group_detail_pic);
			viewHolder.endtimeTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_endtime);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_name);
			viewHolder.originalPriceTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_original_price);
			// Done only at creation, so a recycled row does not repeat it.
			Hui800Utils.setPaintFlags(viewHolder.originalPriceTv);
			viewHolder.cashPriceTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_cashprice);
			viewHolder.savePriceTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_save_price);
			viewHolder.discountTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_dicount);
			viewHolder.gotoWebTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_web);
			viewHolder.buyerNumTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_buyernum);
			viewHolder.souceTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_detail_souce);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.coupon_description);
			viewHolder.scrollView = (ScrollView) convertView
					.findViewById(R.id.sv_item_group_detail);

			viewHolder.useInfoTip = (RelativeLayout) convertView
					.findViewById(R.id.coupon_description_tip);
			viewHolder.useInfoTipIcon = (ImageView) convertView
					.findViewById(R.id.user_info_icon);

			viewHolder.siteInfoTip = (RelativeLayout) convertView
					.findViewById(R.id.coupon_siteinfo_tip);
			viewHolder.shopList = (LinearListView) convertView
					.findViewById(R.id.coupon_site_list);
			viewHolder.siteInfoTipIcon = (ImageView) convertView
					.findViewById(R.id.site_info_icon);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.detail_progressbar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reads the list directly; getCount already rules out a null list before any row is
		// requested.
		final Group group = mGroupList.get(position);

		final ImageView imageView = viewHolder.imgImg;
		Drawable srcDrawable = mContext.getResources().getDrawable(
				R.drawable.img_default_b);
		
		// Sizes the placeholder to the usable width, (screen width − 50dp in px) × height / width.
		// For example, 1080 − 150 = 930 and a 300×200 drawable give 930 × 200 / 300 = 620.
		// Multiplying before dividing keeps integer precision.
		imageView.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50)) * srcDrawable.getIntrinsicHeight() / srcDrawable.getIntrinsicWidth());
		imageView.setImageDrawable(srcDrawable);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(group.bigImg);

		// An empty or null name skips the request, and the row keeps the placeholder.
		if (!TextUtils.isEmpty(group.bigImg)) {
			mImagePool.requestImage(group.bigImg, new ImagePool.ICallback() {
				public void onImageResponse(Drawable d) {
					// A null drawable leaves the placeholder, and a changed tag means the row now
					// shows another group.
					if (d != null && group.bigImg.equals(imageView.getTag())) {
						// Screen size must be known before the height formula below uses
						// ScreenUtil.WIDTH.
						if (ScreenUtil.WIDTH == 0 || ScreenUtil.HEIGHT == 0) {
							ScreenUtil.setDisplay(mContext);
						}
						
						// Same formula as the placeholder, but with the loaded picture's own size,
						// so the row keeps that picture's aspect ratio.
						imageView.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50))* d.getIntrinsicHeight() / d.getIntrinsicWidth());						
						imageView.setImageDrawable(d);						
					} 
				}
			});
		}
		
		showLeftTime(group, viewHolder);

		viewHolder.nameTv.setText(group.name);
		viewHolder.cashPriceTv.setText("¥" + group.cashPrice);
		viewHolder.originalPriceTv.setText("￥"
				+ Hui800Utils.intercept0ByDouble(group.originalPrice));
		viewHolder.discountTv.setText(group.discount + "折");
		// Saved amount is the difference of the two prices, for example 100 − 68 = 32, passed
		// through intercept0ByDouble for display.
		viewHolder.savePriceTv.setText("¥"
				+ Hui800Utils.intercept0ByDouble(group.originalPrice - group.cashPrice));
		viewHolder.gotoWebTv.setText("去看看");

		// A fresh listener per bind captures this row's group, so a recycled row opens its current
		// item.
		viewHolder.gotoWebTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prefers wapUrl and falls back to webUrl when wapUrl is empty or null.
				String url = group.wapUrl;
				if(TextUtils.isEmpty(url))
					url = group.webUrl;
				WebviewActivity.invoke(mContext,
						url,
						group.name);
			}
		});
		viewHolder.buyerNumTv.setText("已经有" + group.buyerNum + "人购买");
		viewHolder.souceTv.setText(mContext.getResources().getString(
				R.string.source_from)
				+ group.source);
		// Empty or null notes show the no_info_data text instead.
		if (!TextUtils.isEmpty(group.attention)) {
			viewHolder.description.setText(group.attention);
		} else {
			viewHolder.description.setText(mContext.getResources().getString(
					R.string.no_info_data));
		}
		// 以下userInfoTip为使用说明折叠的处理
		mClickListener = new OnCouponActionClickListener(group, viewHolder);
		// Notes are reopened on every bind, so a section the user collapsed on a recycled row does
		// not carry over to the next item.
		viewHolder.useInfoTipIcon.setImageResource(R.drawable.ic_item_right_open);

		viewHolder.description.setVisibility(View.VISIBLE);

		// The shop section always starts collapsed for a newly bound item.
		resetShopsInfo(viewHolder);

		// Both headers share one listener that tells them apart by view id.
		viewHolder.useInfoTip.setOnClickListener(mClickListener);
		viewHolder.siteInfoTip.setOnClickListener(mClickListener);
		return convertView;
	}

	/**
	 * 收起适用店铺栏并重置其状态
	 */
	private void resetShopsInfo(ViewHolder holder) {
		// Clearing mVisible also makes any shop response still pending for this holder be skipped
		// by the consumers.
		holder.progressBar.setVisibility(View.GONE);
		
		holder.siteInfoTipIcon
				.setImageResource(R.drawable.ic_item_right_gray);
		holder.shopList.setVisibility(View.GONE);
		holder.shopList.mVisible = false;
	}

	/**
	 * 展开或收起使用说明
	 */
	private void showUserInfo(ViewHolder holder) {
		// Toggles on the current visibility. Opening scrolls the ScrollView down 50 pixels to
		// bring the revealed text into view.
		if (holder.description.getVisibility() == View.VISIBLE) {
			holder.useInfoTipIcon
					.setImageResource(R.drawable.ic_item_right_gray);
			holder.description.setVisibility(View.GONE);
		} else {
			holder.useInfoTipIcon
					.setImageResource(R.drawable.ic_item_right_open);
			holder.description.setVisibility(View.VISIBLE);
			holder.scrollView.scrollBy(0, 50);
		}
	}

	/**
	 * 以下代码为适用店铺
	 */
	private void showShopsInfo(final Group group, final ViewHolder holder) {
		// shopList.mVisible holds the open or closed state, and the consumers below check it
		// before filling the list.
		if (holder.shopList.mVisible) {
			holder.siteInfoTipIcon
					.setImageResource(R.drawable.ic_item_right_gray);
			holder.shopList.setVisibility(View.GONE);
			holder.shopList.mVisible = false;
		} else {
			// Set before the request so the consumers see the section as open.
			holder.shopList.mVisible = true;
			holder.siteInfoTipIcon
					.setImageResource(R.drawable.ic_item_right_open);
			holder.progressBar.setVisibility(View.VISIBLE);

			holder.scrollView.scrollBy(0, holder.progressBar.getHeight() / 2);
			// Logs the same URL the request below is built from.
			LogUtil.d(ParamBuilder.parseGetUrl(
					ParamBuilder.getCouponShopListUrl(group.id), null));
			// Two consumers can each deliver data. Each one parses the "shops" array and installs
			// a new CouponShopListAdapter.
			DataRequest
					.create("http.get")
					.setParams(
							ParamBuilder.parseGetUrl(
									ParamBuilder.getCouponShopListUrl(group.id),
									null))
					.setCachedDataConsumer(new ICachedDataConsumer<String>() {

						@Override
						public void onCachedDataLoaded(String data) {
							// Empty cached data does nothing, and the spinner stays until the
							// network consumer answers.
							if (!TextUtils.isEmpty(data)) {
								if (holder.shopList.mVisible) {
									holder.progressBar
											.setVisibility(View.GONE);

									// The empty list is replaced by the parse result.
									ArrayList<Shop> couponsShops = new ArrayList<Shop>();
									couponsShops = ModelParser
											.parseAsJSONArray(data,
													ModelParser.PARSE_SHOPS, "shops");

									CouponShopListAdapter shopAdapter = new CouponShopListAdapter(
											mContext, couponsShops);
									holder.shopList.setVisibility(View.VISIBLE);
									holder.shopList.setMyAdapter(shopAdapter);
									// Posted so the scroll runs after the list has been laid out
									// and getHeight reflects the new rows; it then scrolls by half
									// that height.
									holder.scrollView
											.post(new Runnable() {
												@Override
												public void run() {
													holder.scrollView
															.scrollBy(
																	0,
																	holder.shopList
																			.getHeight() / 2);
												}
											});
								}
							}
						}
					})
					.setConsumer(new IConsumer<String>() {

						@Override
						public void onDataResponse(String data) {
							// The spinner is hidden on every response, whether or not the section
							// is still open.
							holder.progressBar.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(data)) {
								if (holder.shopList.mVisible) {

									ArrayList<Shop> couponsShops = new ArrayList<Shop>();
									couponsShops = ModelParser
											.parseAsJSONArray(data,
													ModelParser.PARSE_SHOPS, "shops");

									CouponShopListAdapter shopAdapter = new CouponShopListAdapter(
											mContext, couponsShops);
									holder.shopList.setVisibility(View.VISIBLE);
									holder.shopList.setMyAdapter(shopAdapter);
									holder.scrollView
											.post(new Runnable() {
												@Override
												public void run() {
													holder.scrollView
															.scrollBy(
																	0,
																	holder.shopList
																			.getHeight() / 2);
												}
											});
								}
							} else {
								// An empty response shows the not_find_data_tip toast.
								Hui800Utils
										.showToast(
												mContext,
												mContext.getResources()
														.getString(
																R.string.not_find_data_tip));
							}
						}

						@Override
						public void onDataError(String message, Throwable error) {
							// On failure it hides the spinner, shows the closed icon and posts a
							// network toast.
							holder.progressBar.setVisibility(View.GONE);
							holder.siteInfoTipIcon
									.setImageResource(R.drawable.ic_item_right_gray);
							Hui800Utils.showToast(mContext, mContext
									.getResources().getString(
											R.string.not_find_network));
						}
					}).submit();
		}
	}

	/**
	 * Sets the countdown only when endtime is non-empty; otherwise the text view is left as it is.
	 */
	private void showLeftTime(Group group, ViewHolder holder) {
		if (!TextUtils.isEmpty(group.endtime))
			holder.endtimeTv.setText(Hui800Utils.getCountdownTime(group.endtime));
	}

	/**
	 * Caches a row's views and lives in that row's tag for reuse.
	 */
	class ViewHolder {

		public ScrollView scrollView;


		ImageView imgImg;

		ImageView useInfoTipIcon;
		ImageView siteInfoTipIcon;

		RelativeLayout useInfoTip;
		RelativeLayout siteInfoTip;

		ProgressBar progressBar;

		TextView endtimeTv;
		TextView nameTv;
		TextView originalPriceTv;
		TextView cashPriceTv;
		TextView savePriceTv;
		TextView discountTv;
		TextView gotoWebTv;
		TextView buyerNumTv;
		TextView souceTv;
		TextView description;
		LinearListView shopList;

	}

	/**
	 * 保存项目的点击操作
	 */

	private class OnCouponActionClickListener implements View.OnClickListener {
		/**
		 * The group and holder are captured when the row is bound.
		 */
		Group mCurrentGroup;
		ViewHolder mViewHolder;

		public OnCouponActionClickListener(Group group, ViewHolder holder) {
			this.mCurrentGroup = group;
			this.mViewHolder = holder;
		}

		@Override
		public void onClick(View view) {
			// Taps from views other than the two headers do nothing.
			if (view.getId() == R.id.coupon_description_tip)
				showUserInfo(mViewHolder);
			else if (view.getId() == R.id.coupon_siteinfo_tip)
				showShopsInfo(mCurrentGroup, mViewHolder);
		}

	}

}
