/*
 * Shows one shop's promotions as list rows, each with a big picture loaded through an ImagePool, a
 * used-count label, the shop's address and phone, and share and feedback actions. The single Shop
 * is shared by every row, while each Promotion drives its own row. Tapping the used-count label
 * while online runs checkUsedDeal: a promotion not yet marked in DealUsedTable is counted up on
 * screen at once and posted to the server, whose reply decides what is saved and shown.
 * DealUsedTable keeps the count this device last stored per promotion id, and getView reads it
 * back for promotions already marked used.
 */
package com.fenlezo.hui800.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.ShopFeedbackActivity;
import com.fenlezo.hui800.activities.SingleShopMapActivity;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.beans.DealUsedTable;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketMallDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<Promotion> mPromotionList;
	private Shop mShop;
	/**
	 * One image loader per adapter; each request answers through an ImagePool.ICallback.
	 */
	private ImagePool mImagePool;

	public MarketMallDetailAdapter(Context context,
			List<Promotion> promotionList, Shop shop) {
		this.mContext = context;
		this.mPromotionList = promotionList;
		this.mShop = shop;
		mImagePool = new ImagePool();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mPromotionList == null ? 0 : mPromotionList.size();
	}

	@Override
	public Promotion getItem(int postion) {
		return mPromotionList == null ? null : mPromotionList.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.list_item_market_mall_detail, null);
			viewHolder.mUserNote = (LinearLayout) convertView
					.findViewById(R.id.llayout_user_note);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.img_item_market_mall_pic);
			viewHolder.mDealUsed = (TextView) convertView
					.findViewById(R.id.tv_market_mall_used);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_market_mall_name);
			viewHolder.mUserAttention = (TextView) convertView
					.findViewById(R.id.tv_user_attention);
			viewHolder.mMarketAdress = (TextView) convertView
					.findViewById(R.id.tv_market_adress);
			viewHolder.mMarketTel = (TextView) convertView
					.findViewById(R.id.tv_market_phone);
			viewHolder.mCorrectError = (TextView) convertView
					.findViewById(R.id.tv_correct_error);
			viewHolder.mShares = (TextView) convertView
					.findViewById(R.id.tv_market_mall_shares);
			viewHolder.mAddCount = (TextView) convertView
					.findViewById(R.id.tv_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Promotion promotion = mPromotionList.get(position);

		final ImageView imageView = viewHolder.mImageView;
		// The placeholder's aspect ratio sets the minimum height before the real picture arrives:
		// (screen width minus 50dp in px) times intrinsic height divided by intrinsic width; e.g.
		// width 720px, 50dp = 100px, a 620x310 drawable gives 620*310/620 = 310px. Multiplying
		// before dividing keeps integer precision.
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.img_default_b);
		imageView
				.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(
						mContext, 50)) * drawable.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth());
		imageView.setImageDrawable(drawable);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(promotion.bigImg);
		// No request is made for an empty picture address, so the row keeps the placeholder.
		if (!TextUtils.isEmpty(promotion.bigImg)) {
			mImagePool.requestImage(promotion.bigImg,
					new ImagePool.ICallback() {
						@Override
						public void onImageResponse(Drawable image) {
							if (image != null && promotion.bigImg.equals(imageView.getTag())) {
								// If the screen width was never measured it is read from the
								// context, which must then be an Activity for the cast to succeed.
								if (ScreenUtil.WIDTH == 0) {
									ScreenUtil.setDisplay((Activity) mContext);
								}
								// The same height formula is reapplied with the loaded picture's
								// own size.
								imageView
										.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils
												.dipOrSp2px(mContext, 50))
												* image.getIntrinsicHeight()
												/ image.getIntrinsicWidth());
								imageView.setImageDrawable(image);

							}
						}
					});
		}

		// For a promotion already marked used, the label shows the larger of the stored count and
		// usedCount, raising the store when it is lower; e.g. stored 5, usedCount 8 shows and
		// saves 8, while stored 9, usedCount 8 shows 9.
		if (DealUsedTable.getInstance().checkDealUsed(promotion.id)) {
			if (DealUsedTable.getInstance().getDealCount(promotion.id) < promotion.usedCount) {
				viewHolder.mDealUsed.setText("  用过：" + promotion.usedCount + "人");
				DealUsedTable.getInstance().updateDealCount(promotion.id,
						promotion.usedCount);
			} else {
				viewHolder.mDealUsed.setText("  用过："
						+ DealUsedTable.getInstance().getDealCount(promotion.id)
						+ "人");
			}
			viewHolder.mDealUsed.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(
							R.drawable.ic_shop_used_yes), null, null, null);
		} else {
			// Not yet marked: the unused icon and the server's usedCount as given.
			viewHolder.mDealUsed.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(
							R.drawable.ic_shop_used_no), null, null, null);
			viewHolder.mDealUsed.setText("  用过：" + promotion.usedCount + "人");
		}
		viewHolder.mTitle.setText(promotion.tittle);
		// An empty attention text falls back to the user_attention_info string.
		if (TextUtils.isEmpty(promotion.attention)) {
			viewHolder.mUserAttention.setText(mContext.getResources()
					.getString(R.string.user_attention_info));
		} else {
			viewHolder.mUserAttention.setText(promotion.attention);
		}
		// Address and phone come from the one shared Shop, so every row shows the same values; a
		// tap on the address opens a map with that shop alone and the app's stored position.
		if (TextUtils.isEmpty(mShop.address)) {
			viewHolder.mMarketAdress.setText("地址:暂无");
			viewHolder.mMarketAdress.setOnClickListener(null);
		} else {
			viewHolder.mMarketAdress.setText("地址:" + mShop.address);
			viewHolder.mMarketAdress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<Shop> shopList = new ArrayList<Shop>();
					shopList.add(mShop);
					SingleShopMapActivity.invoke(mContext, shopList,
							Hui800Application.latitude,
							Hui800Application.longitude);
				}
			});
		}
		viewHolder.mMarketTel.setText("电话:" + mShop.tel);
		// An empty phone shows a placeholder and clears the click listener, so no call can start
		// from a recycled row.
		if (TextUtils.isEmpty(mShop.tel)) {
			viewHolder.mMarketTel.setText("电话:暂无");
			viewHolder.mMarketTel.setOnClickListener(null);
		} else {
			viewHolder.mMarketTel.setText("电话:" + mShop.tel);
			viewHolder.mMarketTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hui800Utils.phoneCall(mContext, mShop.tel);
				}
			});
		}
		// Sharing sends the texts built by getMessageInfo for this row's promotion.
		viewHolder.mShares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.shareBySMSAndMail(mContext,
						getMessageInfo(promotion));
			}
		});
		viewHolder.mCorrectError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopFeedbackActivity.invoke(mContext, mShop.id);
			}
		});
		// A final copy lets the click listener hand this row's holder to checkUsedDeal.
		final ViewHolder holder = viewHolder;
		viewHolder.mDealUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline a tap only shows an error toast and changes nothing.
				if (Hui800Utils.isConnected(mContext)) {
					checkUsedDeal(holder, promotion);
				} else {
					Hui800Utils.showToast(mContext , R.string.network_error_requset);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout mUserNote;
		ImageView mImageView;
		TextView mDealUsed;
		TextView mTitle;
		TextView mUserAttention;
		TextView mMarketAdress;
		TextView mMarketTel;
		TextView mCorrectError;
		TextView mShares;
		TextView mAddCount;
	}

	/**
	 * If DealUsedTable already marks the promotion, only a toast is shown and the stored count is
	 * raised to usedCount if lower. Otherwise the label at once shows usedCount + 1 with the used
	 * icon and the +1 animation, and the used flag is posted; the user is identified by login
	 * state, or else by device id.
	 */
	private void checkUsedDeal(final ViewHolder viewHolder,
			final Promotion promotion) {
		if (DealUsedTable.getInstance().checkDealUsed(promotion.id)) {
			Hui800Utils.showToast(mContext, "已经用过");
			if (DealUsedTable.getInstance().getDealCount(promotion.id) < promotion.usedCount) {
				DealUsedTable.getInstance().updateDealCount(promotion.id,
						promotion.usedCount);
			}

		} else {
			setAddAnimation(viewHolder);
			viewHolder.mDealUsed.setText("  用过：" + (promotion.usedCount + 1)
					+ "人");
			setDealUsedBackGround(viewHolder);
			Map<String, String> params = new HashMap<String, String>();
			params.put("flag", "used");
			if (Session.isLogin()) {
				params.put("uutype", "user_id");
			} else {
				params.put("uutype", "client");
				params.put("uustr", DeviceInfo.getDeviceId());
			}
			ServiceManager.getNetworkService().post(
					ParamBuilder.getDealUsedUrl(promotion.id), params,
					new NetworkService.ICallback() {
						@Override
						public void onResponse(int statusCode, String content) {
							// Status 200 with code 0: the server's count is saved, shown and
							// animated again.
							if (statusCode == 200) {
								Map<String, Integer> result = ModelParser
										.parseUsedDeal(content);
								if (result.get("code") == 0) {
									DealUsedTable.getInstance().save(
											promotion.id, result.get("count"));
									setAddAnimation(viewHolder);
									setDealUsedBackGround(viewHolder);
									viewHolder.mDealUsed.setText("  用过："
											+ String.valueOf(result.get("count"))
											+ "人");
								}
							} else if (statusCode == 406) {
								// Status 406 with code 8: the server's count is saved and shown
								// without animation, with the same toast as for an already marked
								// promotion.
								Map<String, Integer> result = ModelParser
										.parseUsedDeal(content);
								if (result.get("code") == 8) {
									setDealUsedBackGround(viewHolder);
									viewHolder.mDealUsed.setText("  用过："
											+ String.valueOf(result.get("count"))
											+ "人");
									DealUsedTable.getInstance().save(
											promotion.id, result.get("count"));
									Hui800Utils.showToast(mContext, "已经用过");
								}
							} else {
								// Any other status puts back the original usedCount and unused
								// icon, undoing the on-screen +1, and shows a network error toast.
								viewHolder.mDealUsed.setText("  用过："
										+ promotion.usedCount + "人");
								viewHolder
										.mDealUsed
										.setCompoundDrawablesWithIntrinsicBounds(
												mContext.getResources()
														.getDrawable(
																R.drawable.ic_shop_used_no),
												null, null, null);
								Hui800Utils
										.showToast(
												mContext,
												mContext.getString(R.string.network_error_requset));
							}
						}
					});
		}
	}

	/**
	 * Switches the label's left icon to the used state.
	 */
	private void setDealUsedBackGround(final ViewHolder viewHolder) {
		Drawable dw = mContext.getResources().getDrawable(
				R.drawable.ic_shop_used_yes);
		viewHolder.mDealUsed.setCompoundDrawablesWithIntrinsicBounds(dw, null,
				null, null);
	}

	/**
	 * Shows the +1 view and plays push_up_out on it; MyAnimation hides it again when the animation
	 * ends.
	 */
	private void setAddAnimation(ViewHolder viewHolder) {
		viewHolder.mAddCount.setVisibility(View.VISIBLE);
		Animation compontAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_up_out);
		viewHolder.mAddCount.startAnimation(compontAnimation);
		MyAnimation myAnimation = new MyAnimation(viewHolder);
		compontAnimation.setAnimationListener(myAnimation);
	}

	class MyAnimation implements Animation.AnimationListener {
		ViewHolder mViewHolder;

		public MyAnimation(ViewHolder viewHolder) {
			this.mViewHolder = viewHolder;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mViewHolder.mAddCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the share payload: the promotion id plus two texts naming the shop and promotion
	 * title, the content_mms one with an extra trailing line for the app.
	 */
	private Map<String, String> getMessageInfo(Promotion coupon) {
		Map<String, String> messageInfo = new HashMap<String, String>();
		messageInfo.put("ticketid", coupon.id);
		messageInfo.put("content", "【" + mShop.name + "】提供优惠券:【"
				+ coupon.tittle + "】");
		messageInfo.put("content_mms", "【" + mShop.name + "】提供优惠券:【"
				+ coupon.tittle + "】，来自惠800: http://www.sample.example/app");
		return messageInfo;
	}
}
