/*
 * Binds a Shop to a summary row showing up to three bank icons, a pointer under the icon of the
 * shop's current bank, a name cut to 14 characters, distance, branch count and deal text. The
 * views are cached in a ViewHolder kept in the row's tag.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

public class CreditForShopAdapter extends AbstractListAdapter<Shop> {

    public CreditForShopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Shop shop = getList().get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_credit_shop, null);
            holder.firstBank = (TextView) convertView.findViewById(R.id.tv_bank_first);
            holder.secondBank = (TextView) convertView.findViewById(R.id.tv_bank_second);
            holder.thirdBank = (TextView) convertView.findViewById(R.id.tv_bank_third);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_credit_shop_name);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_credit_shop_distance);
            holder.branchCount = (TextView) convertView.findViewById(R.id.tv_credit_shop_branches);
            holder.activeContent = (TextView) convertView.findViewById(R.id.tv_credit_shop_deal_content);
            holder.pointerType = (ImageView) convertView.findViewById(R.id.image_bank_pointer_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears all three icon slots first, so a shop with fewer banks does not keep a recycled
        // row's icons.
        holder.firstBank.setBackgroundResource(0);
        holder.secondBank.setBackgroundResource(0);
        holder.thirdBank.setBackgroundResource(0);
        // The pointer's default padding of 6 places it under the first slot. It stays there when
        // bankId matches none of the first three ids.
        holder.pointerType.setPadding(6, 0, 0, 0);
        // bankIds must not be null; an empty array leaves all three slots blank.
        int len = shop.bankIds.length;
        for (int i = 0; i < len; i++) {
            if (i > 2) break;
            // When no "ic_bank_" drawable exists for the id, getIdentifier returns 0, and
            // setBackgroundResource(0) leaves that slot without a background.
            int resId = mContext.getResources().getIdentifier("drawable/ic_bank_" + (shop.bankIds[i]), null, mContext.getPackageName());
            if (i == 0) holder.firstBank.setBackgroundResource(resId);
            else if (i == 1) holder.secondBank.setBackgroundResource(resId);
            else if (i == 2) holder.thirdBank.setBackgroundResource(resId);
            if (shop.bankId == shop.bankIds[i]) {
                // Each slot moves the pointer by 9 + 26 = 35 pixels: i = 0 gives 6, i = 1 gives 41
                // and i = 2 gives 76. If several of the first three ids match, the last match
                // wins.
                holder.pointerType.setPadding(6 + 9 * i + 26 * i, 0, 0, 0);
            }
        }
        // Names of 15 or more characters are cut to their first 14; a 20-character name shows 14,
        // while a 14-character name shows whole.
        if (shop.name != null && shop.name.length() >= 15) {
            holder.shopName.setText(shop.name.substring(0, 14));
        } else {
            holder.shopName.setText(shop.name);
        }

        holder.distance.setText(Hui800Utils.conversionKilometer(shop.distance));
        if (shop.totalBranches > 0) {
            holder.branchCount.setText("还有" + shop.totalBranches + "个分店有信用卡优惠");
        } else {
            holder.branchCount.setText("暂无分店有优惠信息");
        }

        // With a deal title the text is prefixed by the source and a colon; without one a fixed
        // no-deal text is shown.
        if (TextUtils.isEmpty(shop.dealTitle)) {
            holder.activeContent.setText("暂无优惠信息");
        } else {
            holder.activeContent.setText(shop.source + ":" + shop.dealTitle);
        }
        return convertView;
    }

    class ViewHolder {
        TextView firstBank;
        TextView secondBank;
        TextView thirdBank;
        TextView shopName;
        TextView distance;
        TextView branchCount;
        TextView activeContent;
        ImageView pointerType;
    }
}
