/*
 * Builds one list row per Shop, showing its phone, address, first deal text and picture, time
 * left, and bank tag, and lets the row expand to list the shop's other credit-card deals. getView
 * fills a reused ViewHolder, resets the expandable part to collapsed and attaches a click listener
 * bound to that shop and holder. A tap on the other-banks layout reaches showOtherBanks, which
 * flips the holder's otherBanks.mVisible flag and, when expanding, requests the shop's deals. Both
 * the cached and the network callbacks check that flag before filling the nested list, so replies
 * that come after the row was collapsed are dropped.
 */
package com.fenlezo.hui800.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.SingleShopMapActivity;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.components.LinearListView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;

public class CreditDetialAdapter extends AbstractListAdapter<Shop> {
    /**
     * Replaced on every getView call and read at once by registerListener, so each row's views get
     * the listener made for that row's shop; the field only holds the right listener between those
     * two steps.
     */
    private OnActionClickListener mClickListener;
    /**
     * One pool per adapter, shared by every row's big picture request.
     */
    private ImagePool mImagePool = new ImagePool();

    public CreditDetialAdapter(Context context) {
        super(context);
    }

    /**
     * Bound to one Shop and the holder of the row showing it. It tells which layout was tapped by
     * comparing view identity with the holder's fields; any other view does nothing.
     */
    private class OnActionClickListener implements View.OnClickListener {
        ViewHolder mViewHolder;
        Shop mShop;
        public OnActionClickListener(Shop shop, ViewHolder viewHolder) {
            mShop = shop;
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (v == mViewHolder.otherBanksLayout) {
                showOtherBanks(mShop, mViewHolder);
            } else if (v == mViewHolder.telLayout) {
                // A null or empty phone makes the tap do nothing, while the row shows the no-info
                // text instead.
                if (!TextUtils.isEmpty(mShop.tel)) {
                    Hui800Utils.phoneCall(mContext, mShop.tel);
                }
            } else if (v == mViewHolder.addressLayout) {
                // The map activity takes a list, so the single shop is wrapped in one. The user's
                // position comes from the static latitude and longitude on the application class.
                ArrayList<Shop> list = new ArrayList<Shop>();
                list.add(mShop);
                SingleShopMapActivity.invoke(mContext, list, Hui800Application.latitude, Hui800Application.longitude);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Shop shop = getList().get(position);
        final ViewHolder holder;
        // Views are looked up once per inflated row and kept in its tag. A recycled row reuses
        // them, so each value below must be set on every call, or the previous shop's value stays.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.slideview_item_credit_tickets, null);
            holder.shopTel = (TextView) convertView.findViewById(R.id.tv_credit_shop_tel_value);
            holder.firstDealName = (TextView) convertView.findViewById(R.id.tv_credit_first_deal_name);
            holder.shopAddress = (TextView) convertView.findViewById(R.id.tv_credit_shop_address_value);
            holder.firstDealendTime = (TextView) convertView.findViewById(R.id.tv_credit_first_deal_endtime);
            holder.firstDealTag = (TextView) convertView.findViewById(R.id.tv_credit_first_deal_tag);
            holder.telLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_credit_shop_tel);
            holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout__credit_shop_address);
            holder.otherBanksLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_credit_other_bank);
            holder.scrollView = (ScrollView) convertView.findViewById(R.id.sv_item_credit_detail);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.probar_other_progressbar);
            holder.otherBankIcon = (ImageView) convertView.findViewById(R.id.ic_item_right_black);
            holder.firstDealPic = (ImageView) convertView.findViewById(R.id.img_credit_first_deal_pic);
            holder.otherBanks = (LinearListView) convertView.findViewById(R.id.llv_credit_other_banks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener per bind, holding this position's shop, so taps on a recycled row act on
        // the shop it now shows.
        mClickListener = new OnActionClickListener(shop, holder);
        holder.shopTel.setText("电话:" + (StringUtil.isEmpty(shop.tel)?mContext.getResources().getString(R.string.no_info_data):shop.tel));
        holder.shopAddress.setText("地址:" + (StringUtil.isEmpty(shop.address)?mContext.getResources().getString(R.string.no_info_data):shop.address));
        holder.firstDealName.setText(shop.dealDescribe);

        ImageView imageView = holder.firstDealPic;
        Drawable defaultDrawable = mContext.getResources().getDrawable(R.drawable.img_default_b);
        // Reserves height before the picture loads: the screen width minus 50dp, scaled by the
        // default drawable's aspect ratio. For example, with WIDTH 1080, 50dp = 150px at 3x
        // density and a 600x300 default, this gives (1080 - 150) * 300 / 600 = 465. Multiplying
        // before dividing keeps integer precision.
        imageView.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50)) * defaultDrawable.getIntrinsicHeight() / defaultDrawable.getIntrinsicWidth());
        imageView.setImageDrawable(defaultDrawable);
        // The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
        imageView.setTag(shop.bigImg);
        // With no image URL the default drawable and its height stay.
        if (!TextUtils.isEmpty(shop.bigImg)) {
            mImagePool.requestImage(shop.bigImg, new ImagePool.ICallback() {
                @Override
                public void onImageResponse(Drawable drawable) {
                    // A null drawable keeps the default. A tag that no longer equals this URL
                    // means the row was rebound to another shop, so the answer is ignored.
                    if (drawable != null && shop.bigImg.equals(imageView.getTag())) {
                        // setDisplay needs an Activity, so this branch requires the adapter to
                        // have been built with an Activity context; mContext is cast directly.
                        if (ScreenUtil.WIDTH == 0) {
                            ScreenUtil.setDisplay((Activity) mContext);
                        }
                        // Same height rule as the default image, now using the loaded picture's
                        // own aspect ratio.
                        imageView.setMinimumHeight((ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(mContext, 50)) * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(shop.dealEndTime)) {
            String lefttime = Hui800Utils.getCountdownTime(shop.dealEndTime);
            // The day count is read between "剩余" and "天". For "剩余400天", startIndex = 0 + 2 = 2 and
            // daysIndex = 5, so the substring is "400" and 400 > 365 shows the long-term text. The
            // text between the two markers must be digits, or Integer.valueOf throws
            // NumberFormatException.
            if (lefttime.contains("天")) {
                int daysIndex = lefttime.indexOf("天");
                int startIndex = lefttime.indexOf("剩余") + 2;
                int days = Integer.valueOf(lefttime.substring(startIndex, daysIndex));
                holder.firstDealendTime.setText(days>365?"此优惠长期有效":lefttime);
            } else {
                holder.firstDealendTime.setText(lefttime);
            }
        }
        // The bank is looked up by the shop's numeric bankId turned into a string. Its icon is
        // found by the resource name "ic_bank_" plus the bank id, so every bank in the table needs
        // a matching drawable; getIdentifier returns 0 when none exists, and getDrawable(0)
        // throws.
        Bank bank = BankTable.getInstance().getBankById(String.valueOf(shop.bankId));
        if (bank != null) {
            holder.firstDealTag.setText(bank.name + ":");
            Drawable bankIcon = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("drawable/ic_bank_" + bank.id, null, mContext.getPackageName()));
            // setCompoundDrawables draws with the drawable's own bounds, so a 17dp square must be
            // set first, or the icon has no size.
            bankIcon.setBounds(0, 0, Hui800Utils.dipOrSp2px(mContext, 17), Hui800Utils.dipOrSp2px(mContext, 17)); //设置图片尺寸
            holder.firstDealTag.setCompoundDrawablePadding(5);
            holder.firstDealTag.setCompoundDrawables(bankIcon, null, null, null);
        }else{
            holder.firstDealTag.setText("");
        }
        // Every bind collapses the other-banks section, so an expanded state never carries over to
        // the shop a recycled row now shows. It runs before registerListener, so the listener
        // starts from the collapsed state.
        resetOtherBanks(holder);
        registerListener(holder);
        return convertView;
    }

    /**
     * Puts the row in the same state as the collapse branch of showOtherBanks, and also hides the
     * progress bar.
     */
    private void resetOtherBanks(ViewHolder holder){
        holder.progressBar.setVisibility(View.GONE);
        holder.otherBankIcon.setImageResource(R.drawable.ic_item_right_black);
        holder.otherBanks.setVisibility(View.GONE);
        // mVisible is the flag the asynchronous callbacks read to decide whether their data is
        // still wanted.
        holder.otherBanks.mVisible = false;
    }

    /**
     * All three layouts share one listener, which tells them apart by view identity.
     */
    private void registerListener(ViewHolder holder){
        holder.telLayout.setOnClickListener(mClickListener);
        holder.addressLayout.setOnClickListener(mClickListener);
        holder.otherBanksLayout.setOnClickListener(mClickListener);
    }

    /**
     * 展开同店铺其他优惠信息
     */
    private void showOtherBanks(final Shop shop, final ViewHolder holder) {
        //收缩
        if (holder.otherBanks.mVisible) {
            // Collapsing sends no request and does not cancel one already sent. A reply that comes
            // later sees mVisible false and skips filling the list.
            holder.otherBankIcon.setImageResource(R.drawable.ic_item_right_black);
            holder.otherBanks.setVisibility(View.GONE);
            holder.otherBanks.mVisible = false;
        } else { //展开
            // The flag is set before the request, so any callback already sees the row as
            // expanded.
            holder.otherBanks.mVisible = true;
            holder.otherBankIcon.setImageResource(R.drawable.ic_item_right_open);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Scrolls the enclosing ScrollView by half the progress bar's height to bring it into
            // view.
            holder.scrollView.scrollBy(0, holder.progressBar.getHeight() / 2);

            // Only page 1 is asked for, with up to 100 deals per page, filtered to the credit
            // discount type.
            ParamBuilder builder = new ParamBuilder();
            builder.append("page", 1);
            builder.append("perpage", 100);
            builder.append("discount_type",Hui800Application.TYPE_CREDIT);
            LogUtil.d("-----request-------"+ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(shop.id), builder.getParamList()));
            // The cached and network consumers run the same fill steps. Whichever brings data
            // while the flag is set installs a fresh CreditDetailBankAdapter, and a later one
            // replaces it.
            DataRequest.create("http.get")
                    .setParams(ParamBuilder.parseGetUrl(ParamBuilder.getCouponFromShopUrl(shop.id), builder.getParamList()))
                    .setCachedDataConsumer(new ICachedDataConsumer<String>() {
                        public void onCachedDataLoaded(String data) {
                            // Empty cached data leaves the progress bar showing while the network
                            // reply is awaited.
                            if (!TextUtils.isEmpty(data)) {
                                if(holder.otherBanks.mVisible){
                                holder.progressBar.setVisibility(View.GONE);
                                ArrayList<Bank> banks = ModelParser.parseAsJSONArray(data, ModelParser.PARSE_BANKS, "deals");
                                CreditDetailBankAdapter bankAdapter = new CreditDetailBankAdapter(mContext);
                                bankAdapter.setList(banks);
                                holder.otherBanks.setVisibility(View.VISIBLE);
                                holder.otherBanks.setMyAdapter(bankAdapter);
                                    // Posting defers the scroll until after layout, so
                                    // otherBanks.getHeight reflects the newly added rows.
                                    holder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.scrollView.scrollBy(0, holder.otherBanks.getHeight() / 2);
                                        }
                                    });
                                }
                            }
                        }
                    }).setConsumer(new IConsumer<String>() {
                        @Override
                        public void onDataResponse(String data) {
                            // The progress bar is hidden on every network reply, whether or not it
                            // has data.
                            holder.progressBar.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(data)) {
                                // If the row was collapsed while waiting, the parsed data is not
                                // shown.
                                if (holder.otherBanks.mVisible) {
                                    ArrayList<Bank> banks = ModelParser.parseAsJSONArray(data, ModelParser.PARSE_BANKS, "deals");
                                    CreditDetailBankAdapter bankAdapter = new CreditDetailBankAdapter(mContext);
                                    bankAdapter.setList(banks);
                                    holder.otherBanks.setVisibility(View.VISIBLE);
                                    holder.otherBanks.setMyAdapter(bankAdapter);
                                    holder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.scrollView.scrollBy(0, holder.otherBanks.getHeight() / 2);
                                        }
                                    });
                                }
                            } else {
                                // An empty reply only shows a toast. The flag stays set and the
                                // arrow stays open, so the next tap takes the collapse branch.
                                Hui800Utils.showToast(mContext, mContext.getResources().getString(R.string.not_find_data_tip));
                            }
                        }
                        @Override
                        public void onDataError(String message, Throwable error) {
                            // On failure the row returns to the collapsed arrow, flag and hidden
                            // list, so the next tap sends the request again.
                            holder.progressBar.setVisibility(View.GONE);
                            holder.otherBanks.setVisibility(View.GONE);
                            holder.otherBankIcon.setImageResource(R.drawable.ic_item_right_black);
                            holder.otherBanks.mVisible = false;
                            Hui800Utils.showToast(mContext, mContext.getResources().getString(R.string.not_find_network));
                        }
                    }).submit();
        }
    }

    /**
     * Views of one inflated row, stored in the row's tag and reused when the row is recycled.
     */
    class ViewHolder {
        TextView shopTel;
        TextView shopAddress;
        TextView firstDealName;
        TextView firstDealendTime;
        RelativeLayout telLayout;
        RelativeLayout addressLayout;
        RelativeLayout otherBanksLayout;
        TextView firstDealTag;
        ScrollView scrollView;
        ProgressBar progressBar;
        ImageView otherBankIcon;
        ImageView firstDealPic;
        LinearListView otherBanks;
    }
}
