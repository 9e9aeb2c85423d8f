/*
 * Fills a grid of recommended dishes, each cell showing a name and a picture. Items come from the
 * base class list and are cast to RecomDishes. Pictures load asynchronously through this adapter's
 * own ImagePool, with the small image preferred.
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
import com.fenlezo.hui800.models.RecomDishes;

/**
 * 推荐菜品
 * 
 */
public class RecomDishesAdapter extends AbstractListAdapter<Parcelable> {
	private ImagePool mImagePool = new ImagePool();

	public RecomDishesAdapter(Context context) {
		super(context);
	}

	private View newView() {
		return View.inflate(mContext, R.layout.recom_dishes_gridview_item, null);
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		final ViewHolder holder;
		// The list is typed as Parcelable, so an item that is not a RecomDishes throws
		// ClassCastException here.
		RecomDishes recomDishes = (RecomDishes) getList().get(position);
		if (itemView == null) {
			itemView = newView();
			holder = new ViewHolder();
			holder.name = (TextView) itemView
					.findViewById(R.id.tv_recom_dishes_name);
			holder.img = (ImageView) itemView
					.findViewById(R.id.img_recom_dishes);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		holder.name.setText(recomDishes.name);
		// When sImgUrl is empty the large URL is used; when both are empty, no request is made.
		final String imageUrl = TextUtils.isEmpty(recomDishes.sImgUrl) ? recomDishes.bImgUrl
				: recomDishes.sImgUrl;
		// Clears the earlier dish's picture so that a recycled cell stays blank until the new
		// image arrives.
		holder.img.setImageDrawable(null);
		final ImageView dishesIv = holder.img;
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		dishesIv.setTag(imageUrl);
		if (!TextUtils.isEmpty(imageUrl)) {
			mImagePool.requestImage(imageUrl, new ImagePool.ICallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onImageResponse(Drawable drawable) {
					// A null drawable passes this check and leaves the cell without a picture.
					if (imageUrl.equals(dishesIv.getTag())) {
						dishesIv.setImageDrawable(drawable);
					}
				}
			});
		}
		return itemView;
	}

	class ViewHolder {
		TextView name;
		ImageView img;
	}
}
