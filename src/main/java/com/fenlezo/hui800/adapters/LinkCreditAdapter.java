/*
 * Lists banks with a logo, phone numbers and a follow button. A tap flips the bank's isBind field,
 * records the change in BankTable, repaints the button and asks the host LinkCreditCardActivity to
 * refresh. The casts in the click handler require the adapter's context to be that activity.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.LinkCreditCardActivity;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.models.Bank;

public class LinkCreditAdapter extends AbstractListAdapter<Bank> {

	public LinkCreditAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The bank is fetched before the row is built because the click listener below captures
		// it.
		final Bank bank = getList().get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_link_credit, null);
			holder.bankImg = (ImageView) convertView
					.findViewById(R.id.img_link_credit_pic);
			holder.bankName = (TextView) convertView
					.findViewById(R.id.tv_link_credit_name);
			holder.bankTel = (TextView) convertView
					.findViewById(R.id.tv_link_credit_tel);
			holder.bankServiceTel = (TextView) convertView
					.findViewById(R.id.tv_link_credit_service_tel);
			holder.bindBtn = (TextView) convertView
					.findViewById(R.id.tv_bind_card);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Repaints the button for the current bank on every bind, since recycled rows carry the
		// previous bank's state.
		checkBind(holder.bindBtn, bank.isBind);
		// The logo is found by name, so bank id 3 looks up drawable logo_bank_3 in the app
		// package.
		holder.bankImg
				.setBackgroundResource(mContext
						.getResources()
						.getIdentifier("drawable/logo_bank_" + bank.id, null,
								mContext.getPackageName()));
		holder.bankName.setText(bank.name);
		// An empty or null number shows the no_info_data text.
		holder.bankTel.setText("电话: "
				+ (TextUtils.isEmpty(bank.tel) ? mContext.getResources()
						.getString(R.string.no_info_data) : bank.tel));
		holder.bankServiceTel.setText("服务电话: "
				+ (TextUtils.isEmpty(bank.serviceTel) ? mContext
						.getResources().getString(R.string.no_info_data)
						: bank.serviceTel));
		holder.bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set to true only when unfollowing, and passed to refresh.
				boolean isNeedConfirm = false;
				// 1 means followed; any other value is handled as not followed and turns into a
				// follow.
				if (bank.isBind == 1) {
					BankTable.getInstance().unBind(bank.id);
					bank.isBind = 0;
					isNeedConfirm = true;
				} else {
					BankTable.getInstance().bind(bank.id);
					// Only a new follow reports its bank id to the activity, before refresh.
					bank.isBind = 1;
					((LinkCreditCardActivity)getContext()).setBankId(bank.id);
				}
				// The tapped view is the button itself, so it is repainted from the new state.
				checkBind((TextView) v, bank.isBind);
				((LinkCreditCardActivity) getContext()).refresh(isNeedConfirm);
			}
		});

		return convertView;
	}

	/**
	 * Only 0 gives the red "添加关注" look; any other value shows the gray followed look.
	 */
	private void checkBind(TextView bindTv, int bind) {
		if (bind == 0) {
			bindTv.setBackgroundColor(Color.RED);
			bindTv.setText("添加关注");
		} else {
			bindTv.setBackgroundColor(Color.parseColor("#666666"));
			bindTv.setText("已关注");
		}
	}

	class ViewHolder {

		ImageView bankImg;
		TextView bankName;
		TextView bankTel;
		TextView bankServiceTel;
		TextView bindBtn;

	}

}
