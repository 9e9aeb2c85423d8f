/*
 * Shows a grid of shop photos, one ImageView per cell, reused through a ViewHolder kept in the
 * cell's tag. Each cell shows a default image first and then loads its picture asynchronously
 * through this adapter's own ImagePool, with the small URL preferred over the large one. release()
 * empties the base class list.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.ShopImages;

/**
 * 门店图片适配器
 * 
 */
public class ShopDisplayImgAdapter extends AbstractListAdapter<Parcelable> {
	private ImagePool mImagePool;
	/**
	 * Set to the same context that is passed to the base constructor, and used to inflate the
	 * cells.
	 */
	private Context mContext;

	public ShopDisplayImgAdapter(Context context) {
		super(context);
		mContext = context;
		mImagePool = new ImagePool();
	}

	private View newView() {
		return View.inflate(mContext, R.layout.layer_shop_img_gridview_item,
				null);
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		final ViewHolder holder;
		if (itemView == null) {
			itemView = newView();
			holder = new ViewHolder();
			holder.mShopImg = (ImageView) itemView
					.findViewById(R.id.img_shop_display);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		// The list is typed as Parcelable, so any item that is not a ShopImages throws
		// ClassCastException here.
		ShopImages shopImg = (ShopImages) mList.get(position);
		final ImageView imageView = holder.mShopImg;
		final String imageUrl = TextUtils.isEmpty(shopImg.sImgUrl) ? shopImg.bImgUrl
				: shopImg.sImgUrl;
		// The default image stays when both URLs are empty; a null drawable from the pool replaces
		// it with nothing.
		imageView.setImageResource(R.drawable.img_default_m);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(imageUrl);
		if (!TextUtils.isEmpty(imageUrl)) {
			mImagePool.requestImage(imageUrl, new ImagePool.ICallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onImageResponse(Drawable drawable) {
					if (imageUrl.equals(imageView.getTag())) {
						imageView.setImageDrawable(drawable);
					}
				}
			});
		}
		return itemView;
	}

	/**
	 * Empties the base list in place, and does nothing when that list is null.
	 */
	public void release() {
		if (mList != null)
			mList.clear();
	}

	class ViewHolder {
		ImageView mShopImg;
	}
}
