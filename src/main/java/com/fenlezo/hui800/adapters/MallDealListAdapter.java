/*
 * Lists promotions with their description and end date. For deal type 3 it also shows a bank icon
 * and whether that bank is linked, as recorded in BankTable. Rows are reused through a ViewHolder
 * in the view tag.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.utils.Hui800Utils;

public class MallDealListAdapter extends AbstractListAdapter<Promotion> {

	public MallDealListAdapter(Context context) {
		super(context);
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_mall_deals, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_item_malldeal_title);
			viewHolder.deadline = (TextView) convertView.findViewById(R.id.tv_item_malldeal_deadline);
			viewHolder.bank = (TextView) convertView.findViewById(R.id.tv_item_malldeal_credit_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Read from AbstractListAdapter.getList() after the holder is ready.
		final Promotion promotion = getList().get(position);
		viewHolder.title.setText(promotion.description);
		viewHolder.deadline.setText("有效期:" + Hui800Utils.splitDate(promotion.endTime));
		// Only type 3 carries a bank label; other types hide it, because a recycled row may still
		// show one.
		if (promotion.dealtype == 3) {
			viewHolder.bank.setVisibility(View.VISIBLE);
			// The icon is resolved by name, so bankid 5 looks up drawable ic_bank_5.
			Drawable bankIcon = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("drawable/ic_bank_"+promotion.bankid, null , mContext.getPackageName()));
			// setCompoundDrawables draws using the drawable's bounds, so a 17dp square is set
			// first.
			bankIcon.setBounds(0, 0, Hui800Utils.dipOrSp2px(mContext, 17), Hui800Utils.dipOrSp2px(mContext, 17));
			viewHolder.bank.setCompoundDrawables(null, null, bankIcon, null);
			// The label shows "已关联" only when BankTable reports the bank as bound.
			if (BankTable.getInstance().isBinded(promotion.bankid)) {
				viewHolder.bank.setText("已关联");
			}else{
				viewHolder.bank.setText("未关联");
			}
		}else{
			viewHolder.bank.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView deadline;
		TextView bank;
	}
	
}
