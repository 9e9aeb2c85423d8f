/*
 * Builds rows for the banks listed under a credit card's details. Each row shows an icon chosen by
 * the bank's id, the bank's name and its attention text. Views are inflated once per row and
 * cached in a ViewHolder tag. Every call then rebinds them from getList() at the given position.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Bank;

/**
 * 信用卡中的银行列表，适用于信用卡详情下面的银行列表
 *
 */

public class CreditDetailBankAdapter extends AbstractListAdapter<Bank> {


    public CreditDetailBankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bank is read before the view is chosen, so position must be below the list size.
        final Bank bank = getList().get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_credit_detail_bank, null);
            holder.bankIcon = (ImageView) convertView.findViewById(R.id.img_credit_bank_icon);
            holder.bankName = (TextView) convertView.findViewById(R.id.tv_credit_bank_name);
            holder.attention=(TextView) convertView.findViewById(R.id.tv_credit_bank_attention);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The drawable name is built from the id, so id 7 gives "drawable/ic_bank_7". A missing
        // drawable makes getIdentifier return 0, and setBackgroundResource(0) then clears the
        // background.
        int resId = mContext.getResources().getIdentifier("drawable/ic_bank_" + bank.id, null, mContext.getPackageName());
        holder.bankIcon.setBackgroundResource(resId);
        holder.bankName.setText(bank.name);

        holder.attention.setText(bank.attention);


        return convertView;
    }

    /**
     * Caches the icon and two text views so reused rows skip findViewById.
     */
    class ViewHolder {
        ImageView bankIcon;
        TextView bankName;
        TextView attention;

    }
}
