/*
 * Fills compact group rows with a thumbnail, price, name, end date, source and buyer count.
 * AbstractListAdapter supplies mContext and getList(). Rows are reused through a ViewHolder kept
 * in the view tag, and thumbnails come from one ImagePool per adapter, using the same tag check as
 * the detail rows.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Group;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 团购列表
 */

public class GroupListAdapter extends AbstractListAdapter<Group> {

	/**
	 * Shared by all rows of this adapter.
	 */
	private ImagePool mImagePool;

	public GroupListAdapter(Context context) {
		super(context);
		mImagePool = new ImagePool();
	}

	@Override	
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_tuan, null);
			viewHolder.imgImg = (ImageView) convertView
					.findViewById(R.id.img_item_group);
			viewHolder.priceTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_price);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_name);
			viewHolder.endtimeTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_endtime);
			viewHolder.typeTv = (TextView) convertView
					.findViewById(R.id.tv_item_group_type);
			viewHolder.buyerNum = (TextView) convertView
					.findViewById(R.id.tv_item_group_buyernum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Group group = getList().get(position);
		
		final ImageView imageView = viewHolder.imgImg;
		// Reset before each request so a recycled row does not keep showing the previous group's
		// picture.
		imageView.setImageResource(R.drawable.img_default_m);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(group.smallImg);
		
		// Only a non-empty name triggers a request; otherwise the placeholder stays.
		if (!group.smallImg.equals("")) {
			
			mImagePool.requestImage(group.smallImg,
					new ImagePool.ICallback() {
						public void onImageResponse(Drawable d) {
							// A null result or a changed tag leaves the row as it is.
							if (d != null && group.smallImg.equals(imageView.getTag())) {
								imageView.setImageDrawable(d);
							} 
						}
					});
		} 

		viewHolder.priceTv.setText("¥" + group.cashPrice);
		viewHolder.nameTv.setText(group.name);
		// The end date passes through splitDate before being prefixed with the endtime label.
		viewHolder.endtimeTv.setText(mContext.getResources().getString(
				R.string.endtime)
				+ Hui800Utils.splitDate(group.endtime));
		viewHolder.typeTv.setText(mContext.getResources().getString(
				R.string.source_from)
				+ group.source);
		// The buyer count sits between the buyer_num and jian resource strings.
		viewHolder.buyerNum.setText(mContext.getResources().getString(
				R.string.buyer_num)
				+ group.buyerNum + mContext.getResources().getString(R.string.jian));

		return convertView;
	}

	class ViewHolder {

		ImageView imgImg;

		TextView priceTv;
		TextView nameTv;
		TextView endtimeTv;
		TextView typeTv;
		TextView buyerNum;
	}

}
