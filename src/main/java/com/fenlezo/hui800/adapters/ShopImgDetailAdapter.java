/*
 * Fills list rows that each show a large picture with an author line, a description and a date,
 * from a list whose element class depends on a type string given at construction. getView reuses
 * or inflates a row, casts the item to the class that string names and reduces its fields to four
 * strings. Empty fields become "" and time strings are cut to their first ten characters. initView
 * then sizes a placeholder, asks the adapter's ImagePool for the picture, and swaps it in when it
 * arrives.
 */
package com.fenlezo.hui800.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.models.FindDiscount;
import com.fenlezo.hui800.models.RecomDishes;
import com.fenlezo.hui800.models.ShopImages;
import com.fenlezo.hui800.models.UpLodePic;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.List;

public class ShopImgDetailAdapter extends BaseAdapter {
	private Context mContext;

	private ImagePool mImagePool;

	/**
	 * Elements are read only through casts chosen by mImgType, so every element must be of the
	 * class that type string names.
	 */
	private List<Parcelable> mShopImgList;
	
	/**
	 * Only "shopimages", "finddiscount", "recomdishes" and "uplodepic" are handled; any other
	 * value leaves the row as it was inflated or recycled. A null value throws in getView's equals
	 * call.
	 */
	private String mImgType;

	public ShopImgDetailAdapter(Context context,
			List<Parcelable> imagesList, String imgType) {
		mContext = context;
		mImagePool = new ImagePool();
		mShopImgList = imagesList;
		mImgType = imgType;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return mShopImgList == null ? 0 : mShopImgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShopImgList == null ? null
				: mShopImgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept as the row view's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView mImg;
		TextView mImgAuthor;// 图片发布者
		TextView mImgDescription;// 图片描述信息
		TextView mImgTime;// 图片时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.list_item_shop_img_detail, null);
			mViewHolder.mImg = (ImageView) convertView
					.findViewById(R.id.img_item_shop_pic);
			mViewHolder.mImgAuthor = (TextView) convertView
					.findViewById(R.id.tv_item_shop_img_nickname);
			mViewHolder.mImgDescription = (TextView) convertView
					.findViewById(R.id.tv_item_shop_img_description);
			mViewHolder.mImgTime = (TextView) convertView
					.findViewById(R.id.tv_item_shop_img_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Each branch turns an empty or null field into "" so initView always gets non-null
		// strings.
		if (mImgType.equals("shopimages")) {
			ShopImages mShopImg = (ShopImages) mShopImgList.get(position);
			String imgUrl = TextUtils.isEmpty(mShopImg.bImgUrl) ? ""
					: mShopImg.bImgUrl;
			String imgAuthor = TextUtils.isEmpty(mShopImg.imgNickName) ? ""
					: mShopImg.imgNickName;
			// A time string such as "yyyy-MM-dd HH:mm:ss" is cut to its first ten characters, the
			// date part. A non-empty string shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			String imgTime = TextUtils.isEmpty(mShopImg.imgTime) ? ""
					: mShopImg.imgTime.substring(0, 10);
			String imgDes = TextUtils.isEmpty(mShopImg.imgDescription) ? ""
					: mShopImg.imgDescription;
			initView(mViewHolder, imgUrl, imgAuthor, imgTime, imgDes, mImgType);
		}else if(mImgType.equals("finddiscount")){
			FindDiscount mFindDiscount = (FindDiscount) mShopImgList.get(position);
			String imgUrl = TextUtils.isEmpty(mFindDiscount.discountBigImg) ? ""
					: mFindDiscount.discountBigImg;
			String imgAuthor = TextUtils.isEmpty(mFindDiscount.discountNickname) ? ""
					: mFindDiscount.discountNickname;
			String imgTime = TextUtils.isEmpty(mFindDiscount.discountTime) ? ""
					: mFindDiscount.discountTime.substring(0, 10);
			String imgDes = TextUtils.isEmpty(mFindDiscount.discountDescription) ? ""
					: mFindDiscount.discountDescription;
			initView(mViewHolder, imgUrl, imgAuthor, imgTime, imgDes, mImgType);
		}else if (mImgType.equals("recomdishes")) {
			RecomDishes mRecomDishes = (RecomDishes) mShopImgList.get(position);
			String imgUrl = TextUtils.isEmpty(mRecomDishes.bImgUrl) ? ""
					: mRecomDishes.bImgUrl;
			String imgAuthor = TextUtils.isEmpty(mRecomDishes.name) ? ""
					: mRecomDishes.name;
			String imgTime = TextUtils.isEmpty(mRecomDishes.imgTime) ? ""
					: mRecomDishes.imgTime.substring(0, 10);
			String imgDes = TextUtils.isEmpty(mRecomDishes.description) ? ""
					: mRecomDishes.description;
			initView(mViewHolder, imgUrl, imgAuthor, imgTime, imgDes, mImgType);
		}else if (mImgType.equals("uplodepic")){
			UpLodePic mUpLodePic = (UpLodePic) mShopImgList.get(position);
			String imgUrl = TextUtils.isEmpty(mUpLodePic.bImg) ? ""
					: mUpLodePic.bImg;
			// Uploaded pictures take the author from the logged-in user, not from the item, so
			// Session.getLoginUser() must return a user here.
			String imgAuthor = TextUtils.isEmpty(Session.getLoginUser().userName) ? ""
					: Session.getLoginUser().userName;
			String imgTime = TextUtils.isEmpty(mUpLodePic.upLodeTime) ? ""
					: mUpLodePic.upLodeTime.substring(0, 10);
			String imgDes = TextUtils.isEmpty(mUpLodePic.description) ? ""
					: mUpLodePic.description;
			initView(mViewHolder, imgUrl, imgAuthor, imgTime, imgDes, mImgType);
		}
		return convertView;
	}

	private void initView(ViewHolder mViewHolder, final String imgUrl,
			String imgAuthor, String imgTime,
			String imgDescription,String imgType) {
		final ImageView imageView = mViewHolder.mImg;
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.img_default_b);
		// Scale the height to the screen width minus a 50dp margin, keeping the aspect ratio
		imageView.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils
				.dipOrSp2px(mContext, 50.0F))
				* drawable.getIntrinsicHeight()
				/ drawable.getIntrinsicWidth());
		imageView.setImageDrawable(drawable);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(imgUrl);
		if (!TextUtils.isEmpty(imgUrl)) {
			// The callback captures imgUrl and imageView, so it can check whether the row still
			// belongs to this URL.
			mImagePool.requestImage(imgUrl, new ImagePool.ICallback() {

				@Override
				public void onImageResponse(Drawable d) {
					if (d != null && imgUrl.equals(imageView.getTag())) {
						// A zero WIDTH means the screen size was never read. Reading it casts
						// mContext to Activity, so the adapter must then be built with an
						// Activity.
						if (ScreenUtil.WIDTH == 0) {
							ScreenUtil.setDisplay((Activity) mContext);
						}
						// Recomputes the height from the loaded picture's own size, so the row
						// matches the real aspect ratio instead of the placeholder's.
						imageView
								.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils
										.dipOrSp2px(mContext, 50.0F))
										* d.getIntrinsicHeight()
										/ d.getIntrinsicWidth());
						imageView.setImageDrawable(d);
					}
				}
			});
		}
		mViewHolder.mImgAuthor.setText(imgAuthor);
		mViewHolder.mImgDescription.setText("" + imgDescription);
		mViewHolder.mImgTime.setText(imgTime);
		// Dish rows hide the description view. Other types never set its visibility, so they keep
		// what the view already had.
		if(imgType.equals("recomdishes")){
			mViewHolder.mImgDescription.setVisibility(View.GONE);
		}
	}
}
