/*
 * Fills detail rows for a list of tickets: each row shows the ticket's large picture, source, name
 * and attention text, a "used" counter, a favourite toggle, share and error-report buttons, and an
 * on-screen or send-to-print label. getView reuses rows through ViewHolder, asks ImagePool for the
 * picture and drops late answers by comparing the view tag, then attaches click listeners bound to
 * this row's ticket and holder. Used counts are shared with the DealUsedTable singleton and
 * favourites with FavoriteTicketTable, so the icons read those stores each time a row is bound and
 * again after each click. Tapping the used counter shows a +1 at once, posts to the network, then
 * rewrites the row and DealUsedTable from the reply.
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
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.ShopFeedbackActivity;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.beans.DealUsedTable;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null, which getCount treats as an empty list; it is stored as given, not copied.
     */
    private List<Ticket> mTicketList;
    private ImagePool mImagePool;
    /**
     * "show" or "print" forces one type label for every row; null lets each ticket's useTypes
     * decide.
     */
    private String mCategory;
    private Brand mBrand;
    /**
     * May be null; the error-report button then falls back to the ticket's brandId.
     */
    private Shop mShop;
    private String mShareName;

    /**
     * Builds its own ImagePool, so picture requests from this adapter go through that one pool.
     */
    public TicketDetailAdapter(Context context, List<Ticket> ticketList,
            String category, Brand brand, Shop shop) {
        this.mContext = context;
        this.mTicketList = ticketList;
        this.mCategory = category;
        this.mImagePool = new ImagePool();
        this.mBrand = brand;
        this.mShop = shop;
    }

    @Override
    public int getCount() {
        return mTicketList == null ? 0 : mTicketList.size();
    }

    @Override
    public Ticket getItem(int position) {
        // A null list gives null; otherwise a position outside the list throws from List.get.
        return mTicketList == null ? null : mTicketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow row order and are not tied to a ticket.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the ViewHolder stored as the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_quan_detail, null);
            holder.mShopUsed = (TextView) convertView.findViewById(R.id.tv_ticket_used);
            holder.mFavor = (TextView) convertView.findViewById(R.id.tv_favor);
            holder.mShare = (TextView) convertView.findViewById(R.id.tv_shop_shares);
            holder.mCorrectError = (TextView) convertView.findViewById(R.id.tv_correct_error);
            holder.mAddCount = (TextView) convertView.findViewById(R.id.tv_add);

            holder.imgImg = (ImageView) convertView.findViewById(R.id.img_item_quan_pic);
            holder.typeNoteTv = (TextView) convertView.findViewById(R.id.tv_item_quan_typenote);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_item_quan_name);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_item_quan_type);
            holder.descripeTv = (TextView) convertView.findViewById(R.id.tv_item_quan_description);
            holder.source = (TextView) convertView.findViewById(R.id.tv_item_ticket_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads mTicketList directly; with a null list getCount is 0, so no row is asked for.
        final Ticket ticket = mTicketList.get(position);
        final ImageView imageView = holder.imgImg;
        final Drawable deImage = mContext.getResources().getDrawable(R.drawable.img_default_b);

        // Minimum height keeps the placeholder's aspect ratio at the usable width, e.g. WIDTH 1080
        // minus 150 gives 930, and a 400x300 placeholder gives 930*300/400 = 697 in integer
        // division.
        int imageWidth = ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50);
        imageView.setMinimumHeight(imageWidth * deImage.getIntrinsicHeight()
                / deImage.getIntrinsicWidth());

        // The placeholder goes in first so a recycled row never shows the previous ticket's
        // picture while this one loads.
        imageView.setImageDrawable(deImage);
        // The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
        imageView.setTag(ticket.bigImg);

        // With an empty or null bigImg no request is made and the placeholder stays.
        if (!TextUtils.isEmpty(ticket.bigImg)) {
            mImagePool.requestImage(ticket.bigImg, new ImagePool.ICallback() {

                @Override
                public void onImageResponse(Drawable d) {
                    // A null drawable keeps the placeholder; a tag mismatch means the row was
                    // rebound to another ticket before the answer came.
                    if (d != null && ticket.bigImg.equals(imageView.getTag())) {
                        // WIDTH of 0 means the screen size has not been read yet; the cast
                        // requires mContext to be an Activity in that case.
                        if (ScreenUtil.WIDTH == 0) {
                            ScreenUtil.setDisplay((Activity) mContext);
                        }
                        int imageWidth = ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50);
                        // The height is recomputed from the loaded picture's own width and height
                        // so it is not drawn with the placeholder's ratio.
                        imageView.setMinimumHeight(imageWidth * d.getIntrinsicHeight()
                                / d.getIntrinsicWidth());
                        imageView.setImageDrawable(d);
                    }
                }
            });
        }
        holder.source.setText("来源:" + ticket.source);
        holder.nameTv.setText(ticket.name);

        // When the ticket is marked used locally, the larger of the stored count and the server's
        // usedCount is shown, and the store is raised to match: stored 12 with usedCount 15 shows
        // and stores 15, while stored 20 with usedCount 15 shows 20.
        if (DealUsedTable.getInstance().checkDealUsed(ticket.id)) {
            if (DealUsedTable.getInstance().getDealCount(ticket.id) < ticket.usedCount) {
                holder.mShopUsed.setText("  用过：" + ticket.usedCount + "人");
                DealUsedTable.getInstance().updateDealCount(ticket.id, ticket.usedCount);
            } else {
                holder.mShopUsed.setText("  用过："
                        + DealUsedTable.getInstance().getDealCount(ticket.id) + "人");
            }
            holder.mShopUsed.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                    .getDrawable(R.drawable.ic_shop_used_yes), null, null, null);
        } else {
            // Not marked used: grey icon and the server's count as given.
            holder.mShopUsed.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                    .getDrawable(R.drawable.ic_shop_used_no), null, null, null);
            holder.mShopUsed.setText("  用过：" + ticket.usedCount + "人");
        }

        // Empty or null attention text falls back to the no_info_data string.
        if (!TextUtils.isEmpty(ticket.attention)) {
            holder.descripeTv.setText(ticket.attention);
        } else {
            holder.descripeTv.setText(mContext.getResources().getString(R.string.no_info_data));
        }

        // Listeners are set on every bind so a recycled row's buttons act on this position's
        // ticket and holder, not on the item it showed before.
        holder.mShopUsed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection no request is sent; only the network error toast appears.
                if (Hui800Utils.isConnected(mContext)) {
                    checkUsedticket(holder, ticket);
                } else {
                    Hui800Utils.showToast(mContext, R.string.network_error_requset);
                }
            }
        });

        holder.mFavor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                favoritedAction(holder, ticket, false);
            }
        });

        holder.mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtil.shareBySMSAndMail(mContext, getMessageInfo(ticket));

            }
        });
        holder.mCorrectError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Error reports go to the adapter's shop when one was given, otherwise to the
                // ticket's brandId.
                if (mShop == null) {
                    ShopFeedbackActivity.invoke(mContext, ticket.brandId);
                } else {
                    ShopFeedbackActivity.invoke(mContext, mShop.id);
                }

            }
        });
        // A fixed category other than "show" or "print" sets no type label but still refreshes the
        // favourite icon.
        if (mCategory != null) {
            if (mCategory.equals("show")) {
                showEType(holder);
            } else if (mCategory.equals("print")) {
                showPrintType(holder, ticket);
            }
            checkFavorTicket(holder, ticket);
        } else if (mCategory == null) {
            // useTypes must be non-null here. A 1 anywhere wins and stops the scan; a 0 only picks
            // print when no 1 follows. {0,1} gives show, {0} gives print, and {2} runs neither
            // helper.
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
                showPrintType(holder, ticket);
            }
            checkFavorTicket(holder, ticket);
        }
        return convertView;
    }

    /**
     * Runs only after getView's connection check. A ticket already marked used gets a toast and at
     * most a raised stored count, with no request sent.
     */
    private void checkUsedticket(final ViewHolder vh, final Ticket ticket) {

        if (DealUsedTable.getInstance().checkDealUsed(ticket.id)) {
            Hui800Utils.showToast(mContext, "已经用过");
            if (DealUsedTable.getInstance().getDealCount(ticket.id) < ticket.usedCount) {
                DealUsedTable.getInstance().updateDealCount(ticket.id, ticket.usedCount);
            }
        } else {
            // The +1 and the used icon are shown before the request so the tap responds at once;
            // the reply then confirms or reverts them.
            setAddAnimation(vh);
            vh.mShopUsed.setText("  用过：" + (ticket.usedCount + 1) + "人");
            setTicketUsedBackGround(vh);
            Map<String, String> params = new HashMap<String, String>();
            params.put("flag", "used");
            // A logged-in user is identified as user_id; otherwise the request names the client
            // and sends the device id in uustr.
            if (Session.isLogin()) {
                params.put("uutype", "user_id");
            } else {
                params.put("uutype", "client");
                params.put("uustr", DeviceInfo.getDeviceId());
            }
            ServiceManager.getNetworkService().post(
                    ParamBuilder.getDealUsedUrl(ticket.id), params, new NetworkService.ICallback() {

                        @Override
                        public void onResponse(int statusCode, String jsonData) {
                            // 200 with code 0 means the use was counted: the server's count is
                            // saved locally and shown. A 200 or 406 reply with any other code
                            // leaves the +1 text in place.
                            if (statusCode == 200) {
                                Map<String, Integer> map = ModelParser.parseUsedDeal(jsonData);
                                if (map.get("code") == 0) {

                                    DealUsedTable.getInstance().save(ticket.id,
                                            map.get("count").intValue());
                                    setTicketUsedBackGround(vh);
                                    vh.mShopUsed.setText("  用过："
                                            + String.valueOf(map.get("count")) + "人");

                                }
                            } else if (statusCode == 406) {
                                Map<String, Integer> map = ModelParser.parseUsedDeal(jsonData);
                                if (map.get("code") == 8) {
                                    setTicketUsedBackGround(vh);
                                    vh.mShopUsed.setText("  用过："
                                            + String.valueOf(map.get("count")) + "人");
                                    DealUsedTable.getInstance().save(ticket.id,
                                            map.get("count").intValue());
                                    Hui800Utils.showToast(mContext, "已经用过");
                                }
                            } else {
                                // Any other status undoes the optimistic change, putting back the
                                // original count and the grey icon.
                                vh.mShopUsed.setText("  用过：" + ticket.usedCount + "人");
                                vh.mShopUsed.setCompoundDrawablesWithIntrinsicBounds(mContext
                                        .getResources().getDrawable(R.drawable.ic_shop_used_no),
                                        null, null, null);
                                Hui800Utils.showToast(mContext,
                                        mContext.getString(R.string.network_error_requset));
                            }
                        }
                    });
        }
    }

    /**
     * Sets only the icon; callers set the count text themselves.
     */
    private void setTicketUsedBackGround(final ViewHolder vh) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_shop_used_yes);
        vh.mShopUsed.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Toggles the ticket's membership in FavoriteTicketTable and shows a toast for the new state.
     */
    private void favoritedAction(ViewHolder vh, Ticket ticket, boolean frommobile) {
        if (!FavoriteTicketTable.getInstance().hasFavorite(ticket.id)) {
            FavoriteTicketTable.getInstance().addFavorTicket(ticket, false);
            Hui800Utils.showToast(mContext, "收藏优惠券成功！");
            vh.mFavor.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                    R.drawable.ic_favor_ticket_on), null, null, null);

        } else {
            FavoriteTicketTable.getInstance().cancleTicket(ticket);
            Hui800Utils.showToast(mContext, "已取消该收藏！");
            vh.mFavor.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.ic_favor_ticket_nor), null,
                    null, null);
        }
        // The icon is set again from the table, so it shows what the table holds after the add or
        // cancel.
        checkFavorTicket(vh, ticket);

    }

    /**
     * Chooses the favourite icon from FavoriteTicketTable, so rows bound later stay in step with
     * earlier toggles.
     */
    private void checkFavorTicket(ViewHolder vh, Ticket ticket) {
        if (FavoriteTicketTable.getInstance().hasFavorite(ticket.id)) {
            vh.mFavor.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                    R.drawable.ic_favor_ticket_on), null, null, null);
        } else {
            vh.mFavor.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.ic_favor_ticket_nor), null,
                    null, null);
        }
    }

    /**
     * Shows the +1 view and plays push_up_out on it; MyAnimation hides it again when the animation
     * ends.
     */
    private void setAddAnimation(final ViewHolder vh) {
        vh.mAddCount.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
        vh.mAddCount.startAnimation(anim);
        MyAnimation animation = new MyAnimation(vh);
        anim.setAnimationListener(animation);
    }

    /**
     * Only the end callback does anything: it sets the +1 view back to GONE.
     */
    class MyAnimation implements Animation.AnimationListener {
        ViewHolder mViewHolder;

        public MyAnimation(ViewHolder vh) {
            mViewHolder = vh;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mViewHolder.mAddCount.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * On-screen type: show icon and note, with a plain label that does nothing when tapped.
     */
    private void showEType(ViewHolder holder) {
        holder.typeNoteTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                .getDrawable(R.drawable.ic_show_white), null, null, null);
        holder.typeNoteTv.setText(mContext.getResources().getString(R.string.e_show_note));

        holder.typeTv.setText(mContext.getResources().getString(R.string.e_show));
        // A row recycled from a print ticket drops the send-to-print button's look and action.
        holder.typeTv.setBackgroundDrawable(null);
        holder.typeTv.setOnClickListener(null);

    }

    /**
     * Print type: the label gets a button background and its tap opens the mail dialog with this
     * ticket's message.
     */
    private void showPrintType(ViewHolder holder, final Ticket ticket) {
        holder.typeNoteTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                .getDrawable(R.drawable.ic_print_white), null, null, null);
        holder.typeNoteTv.setText(mContext.getResources().getString(R.string.print_show_note));
        holder.typeTv.setText(mContext.getResources().getString(R.string.send_to_print));
        holder.typeTv.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.ic_item_detail_type));
        holder.typeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtil.showSendMailDialog(mContext, getMessageInfo(ticket));
            }
        });
    }

    /**
     * Builds the payload used both by share and by send-to-print: the ticket id, a short text, and
     * a longer text with the app link. Shop "A" and ticket "B" give "【A】提供优惠券:【B】"; a null field
     * is written as "null" by string concatenation.
     */
    private Map<String, String> getMessageInfo(Ticket ticket) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ticketid", ticket.id);
        map.put("content", "【" + ticket.shopName + "】提供优惠券:" + "【" + ticket.name + "】");
        map.put("content_mms", "【" + ticket.shopName + "】提供优惠券:" + "【" + ticket.name
                + "】，来自惠800: http://w.deals.example/app");
        return map;
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imgImg;
        TextView typeNoteTv;
        TextView nameTv;
        TextView typeTv;
        TextView descripeTv;
        TextView source;
        TextView mShopUsed;
        TextView mFavor;
        TextView mCorrectError;
        TextView mShare;
        TextView mAddCount;
    }
}
