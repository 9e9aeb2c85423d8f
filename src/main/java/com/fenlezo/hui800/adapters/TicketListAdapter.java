/*
 * Fills compact ticket rows from the list and context held by AbstractListAdapter: a small
 * picture, a cash price or discount, the name, the end date and an on-screen or print label. Rows
 * are reused through ViewHolder, and each picture request from ImagePool is ignored if the row has
 * since been rebound, checked against the view tag. The label comes from the adapter's fixed
 * category when one is given, otherwise from the ticket's useTypes, with the same rule as the
 * detail rows.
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

public class TicketListAdapter extends AbstractListAdapter<Ticket> {

    private ImagePool mImagePool;
    /**
     * "show" or "print" forces one label for all rows; null lets each ticket's useTypes decide.
     */
    private String mCategory;

    public TicketListAdapter(Context context, String category) {
        super(context);
        this.mCategory = category;
        this.mImagePool = new ImagePool();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_tickets, null);
            holder.imgImg = (ImageView) convertView.findViewById(R.id.img_item_ticket);
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_item_ticket_price);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_item_ticket_name);
            holder.endtimeTv = (TextView) convertView.findViewById(R.id.tv_item_ticket_endtime);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_item_ticket_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mList and mContext come from AbstractListAdapter.
        final Ticket ticket = mList.get(position);
        final ImageView imageView = holder.imgImg;
        // The placeholder is reset first so a recycled row does not keep the previous ticket's
        // picture while loading.
        imageView.setImageResource(R.drawable.img_default_m);
        // The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
        imageView.setTag(ticket.smallImg);

        // smallImg must be non-null, since equals is called on it; an empty string skips the
        // request and keeps the placeholder.
        if (!ticket.smallImg.equals("")) {
            mImagePool.requestImage(ticket.smallImg, new ImagePool.ICallback() {

                @Override
                public void onImageResponse(Drawable d) {
                    // A null drawable keeps the placeholder; a tag mismatch means the row now
                    // shows another ticket.
                    if (d != null && ticket.smallImg.equals(imageView.getTag())) {
                        imageView.setImageDrawable(d);
                    }
                }
            });
        }
        // Cash price wins over discount. If both are 0 or less, priceTv is emptied, so a recycled
        // row drops the previous ticket's price.
        if (ticket.cashPrice > 0) {
            holder.priceTv.setText("¥" + ticket.cashPrice);
        } else if (ticket.discount > 0) {
            holder.priceTv.setText("折扣：" + ticket.discount);
        } else {
            holder.priceTv.setText("");
        }
        holder.nameTv.setText(ticket.name);
        // Only the text before the first space is kept, so "x y" shows "x"; a value with no space
        // is shown whole.
        holder.endtimeTv.setText(mContext.getResources().getString(R.string.endtime)
                + ticket.endtime.split(" ")[0]);

        // useTypes must be non-null here. A 1 anywhere gives the on-screen label; otherwise a 0
        // gives print; {0,1} gives show, {0} gives print, and {2} calls neither helper.
        if (mCategory == null) {
            int length = ticket.useTypes.length;
            boolean e_show = false;
            boolean can_print = false;
            // use type 1 shows the ticket on screen, 0 sends it to print
            for (int i = 0; i < length; i++) {
                if (ticket.useTypes[i] == 1) {
                    e_show = true;
                    break;
                } else if (ticket.useTypes[i] == 0) {
                    can_print = true;
                }
            }
            if (e_show) {
                showEType(holder);
            } else if (can_print) {
                showPrintType(holder);
            }
        } else {
            // A category other than "show" or "print" calls neither helper.
            if (mCategory.equals("show")) {
                showEType(holder);
            } else if (mCategory.equals("print")) {
                showPrintType(holder);
            }
        }
        return convertView;
    }

    /**
     * On-screen label with the brown show icon.
     */
    private void showEType(ViewHolder holder) {
        holder.typeTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                R.drawable.ic_show_brown), null, null, null);
        holder.typeTv.setText(mContext.getResources().getString(R.string.e_show_note));
        holder.typeTv.setText(mContext.getResources().getString(R.string.e_show));
    }

    /**
     * Print label with the brown print icon.
     */
    private void showPrintType(ViewHolder holder) {
        holder.typeTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                R.drawable.ic_print_brown), null, null, null);
        holder.typeTv.setText(mContext.getResources().getString(R.string.print_show_note));
        holder.typeTv.setText(mContext.getResources().getString(R.string.print_show));
    }

    /**
     * Child views of one row, kept in the row's tag.
     */
    class ViewHolder {
        ImageView imgImg;
        TextView priceTv;
        TextView nameTv;
        TextView endtimeTv;
        TextView typeTv;
    }
}
