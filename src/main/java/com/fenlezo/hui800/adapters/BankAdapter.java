/*
 * Builds one row per Bank for the credit-card bank list. Each row shows the bank's name, its end
 * date passed through Hui800Utils.splitDate, an icon chosen by the bank's id, and a second name
 * looked up in BankTable with the same id. A row is inflated and its views cached in a ViewHolder
 * tag only when the list passes no convertView. Recycled rows read that tag and are rebound in
 * full.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 信用卡中的银行列表
 */

public class BankAdapter extends AbstractListAdapter<Bank> {


   public BankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item is read before the view is chosen, so position must be below the list size or
        // get throws.
        final Bank bank = getList().get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_credit_bank, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_bank_title);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_bank_endTime);
            holder.linked=(TextView) convertView.findViewById(R.id.tv_bank_linked);
            holder.bankIcon=(ImageView) convertView.findViewById(R.id.img_bank_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置标题
        holder.title.setText(bank.name);

        //设置有效期
        holder.endTime.setText("有效期:" + Hui800Utils.splitDate(bank.endTime));

        // The icon is found by name at run time, so id 3 gives "drawable/ic_bank_3". getIdentifier
        // returns 0 when no such drawable exists, and setBackgroundResource(0) then removes the
        // background instead of failing.
        int resId=mContext.getResources().getIdentifier("drawable/ic_bank_"+bank.id,null,mContext.getPackageName());
        holder.bankIcon.setBackgroundResource(resId);

        //设置关联对象
        Bank tempBank=BankTable.getInstance().getBankById(bank.id);
        // The linked name comes from BankTable by this bank's id. It is empty when no entry
        // matches.
        if (tempBank!=null){
            holder.linked.setText(tempBank.name);
        } else {
            holder.linked.setText("");
        }
        return convertView;
    }


    /**
     * Holds the four views found once per inflated row, so a reused row skips every findViewById
     * call.
     */
    class ViewHolder {
        TextView title;
        TextView endTime;
        TextView linked;
        ImageView bankIcon;
    }
}
