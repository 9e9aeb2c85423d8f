/*
 * Binds discount posts to rows that show a thumbnail, nickname, date and description, reusing
 * views through a ViewHolder kept in each row's tag. The list is typed as Parcelable, but every
 * item is cast to FindDiscount, so only FindDiscount items may be added. Thumbnails come from one
 * ImagePool per adapter, whose callbacks check the row's tag before drawing.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.FindDiscount;

public class FindDiscountListAdapter extends AbstractListAdapter<Parcelable> {

	private ImagePool mImagePool = new ImagePool();

	public FindDiscountListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.list_item_find_discount,
							null);
			viewHolder.imgImg = (ImageView) convertView
					.findViewById(R.id.img_item_find_discount_photo);
			viewHolder.mDiscountDes = (TextView) convertView
					.findViewById(R.id.tv_item_find_discount_description);
			viewHolder.mDiscountEndTime = (TextView) convertView
					.findViewById(R.id.tv_item_find_discount_endtime);
			viewHolder.mDiscountNickName = (TextView) convertView
					.findViewById(R.id.tv_item_find_discount_nickname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FindDiscount mFindDiscount = (FindDiscount) mList.get(position);
		// The default picture covers the previous item's image on a recycled row until the new one
		// arrives.
		viewHolder.imgImg.setImageResource(R.drawable.img_default_m);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		viewHolder.imgImg.setTag(mFindDiscount.discountSmallImg);
		if (!TextUtils.isEmpty(mFindDiscount.discountSmallImg)) {
			// A final copy of the holder lets the callback reach this row's image view.
			final ViewHolder holder = viewHolder;
			mImagePool.requestImage(mFindDiscount.discountSmallImg,
					new ImagePool.ICallback() {
						@Override
						public void onImageResponse(Drawable d) {
							if (d != null && mFindDiscount.discountSmallImg.equals(holder.imgImg.getTag())) {
								holder.imgImg.setImageDrawable(d);
							}
						}
					});
		}
		viewHolder.mDiscountNickName.setText(mFindDiscount.discountNickname
				+ "");
		// Keeps the first ten characters, so discountTime must be non-null and at least ten
		// characters long or substring throws.
		viewHolder.mDiscountEndTime.setText(mFindDiscount.discountTime
				.substring(0, 10));
		viewHolder.mDiscountDes.setText(mFindDiscount.discountDescription + "");

		return convertView;
	}

	class ViewHolder {
		ImageView imgImg;
		TextView mDiscountDes, mDiscountNickName, mDiscountEndTime;
	}

}
