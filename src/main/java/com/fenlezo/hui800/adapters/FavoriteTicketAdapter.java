/*
 * Binds favourite tickets to rows that show a thumbnail loaded in the background, a price, name,
 * end date and a use-type label with its icon. Each row's views live in a ViewHolder kept in the
 * row's tag, and one ImagePool per adapter serves the thumbnail requests. An edit flag and a
 * shared click listener, both set from outside, decide whether each row shows a cancel icon that
 * carries its Ticket.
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
import com.fenlezo.hui800.models.Ticket;

public class FavoriteTicketAdapter extends AbstractListAdapter<Ticket> {
	/**
	 * Shared by all rows of this adapter; each request answers through a callback that may run
	 * after the row has been bound to another ticket.
	 */
	private ImagePool mImagePool = new ImagePool();
	private View.OnClickListener listener;
	private boolean isEditStatus;

	public FavoriteTicketAdapter(Context context) {
		super(context);
	}

	public void setCancelCollectListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the flag; rows change once getView binds them again.
	 */
	public void setEditStatus(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_tickets,
					null);
			viewHolder.imgImg = (ImageView) convertView
					.findViewById(R.id.img_item_ticket);
			viewHolder.priceTv = (TextView) convertView
					.findViewById(R.id.tv_item_ticket_price);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_item_ticket_name);
			viewHolder.endtimeTv = (TextView) convertView
					.findViewById(R.id.tv_item_ticket_endtime);
			viewHolder.typeTv = (TextView) convertView
					.findViewById(R.id.tv_item_ticket_type);
			viewHolder.imgCancle = (ImageView) convertView
					.findViewById(R.id.img_cancel_collect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Ticket ticket = getList().get(position);
		final ImageView imageView = viewHolder.imgImg;
		// The default picture is set first so a recycled row does not keep the previous ticket's
		// image while the new one loads.
		imageView.setImageResource(R.drawable.img_default_m);
		// The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setTag(ticket.smallImg);

		// smallImg must be non-null; an empty name skips the request and leaves the default
		// picture.
		if (!ticket.smallImg.equals("")) {
			mImagePool.requestImage(ticket.smallImg, new ImagePool.ICallback() {
				@Override
				public void onImageResponse(Drawable d) {
					if (d != null && ticket.smallImg.equals(imageView.getTag())) {
						imageView.setImageDrawable(d);
					}
				}
			});
		}
		// A cash price takes precedence over a discount. With neither, the price is emptied.
		if (ticket.cashPrice > 0) {
			viewHolder.priceTv.setText("¥" + ticket.cashPrice);
		} else if (ticket.discount > 0) {
			viewHolder.priceTv.setText("折扣：" + ticket.discount);
		} else {
			viewHolder.priceTv.setText("");
		}
		viewHolder.nameTv.setText(ticket.name);
		// Shows the endtime string resource followed by only the part of endtime before its first
		// space; for example, "A B" shows "A".
		viewHolder.endtimeTv.setText(mContext.getResources().getString(
				R.string.endtime)
				+ ticket.endtime.split(" ")[0]);

		// useTypes must hold at least one element; a first value of 1 picks the electronic label,
		// and any other value picks the print label.
		if (ticket.useTypes[0] == 1) {
			showEType(viewHolder);
		} else {
			showPrintType(viewHolder);
		}
		if (isEditStatus) {
			viewHolder.imgCancle.setVisibility(View.VISIBLE);
			// The tag lets the cancel listener find the ticket behind the tapped icon.
			viewHolder.imgCancle.setTag(ticket);
		} else {
			viewHolder.imgCancle.setVisibility(View.GONE);
		}
		viewHolder.imgCancle.setOnClickListener(listener);
		return convertView;
	}

	class ViewHolder {
		ImageView imgImg, imgCancle;
		TextView nameTv, endtimeTv, typeTv, priceTv;
	}

	/**
	 * Puts the brown icon to the left of the type label; the text set last, e_show, is the one
	 * left on screen.
	 */
	private void showEType(ViewHolder holder) {
		holder.typeTv.setCompoundDrawablesWithIntrinsicBounds(mContext
				.getResources().getDrawable(R.drawable.ic_show_brown), null,
				null, null);
		holder.typeTv.setText(mContext.getResources().getString(
				R.string.e_show_note));
		holder.typeTv.setText(mContext.getResources()
				.getString(R.string.e_show));
	}

	/**
	 * Works like showEType for the print case; print_show is the text left on screen.
	 */
	private void showPrintType(ViewHolder holder) {
		holder.typeTv.setCompoundDrawablesWithIntrinsicBounds(mContext
				.getResources().getDrawable(R.drawable.ic_print_brown), null,
				null, null);
		holder.typeTv.setText(mContext.getResources().getString(
				R.string.print_show_note));
		holder.typeTv.setText(mContext.getResources().getString(
				R.string.print_show));
	}

}
