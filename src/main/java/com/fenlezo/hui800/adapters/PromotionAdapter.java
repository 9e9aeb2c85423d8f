/*
 * Binds Promotion records to list_item_promotion rows through a recycled ViewHolder, showing the
 * title, a validity text and a call button only when a phone number exists.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 优惠信息Adapter
 */
public class PromotionAdapter extends AbstractListAdapter<Promotion>{
	

	public PromotionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Promotion promotion = getList().get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_promotion, null);
			holder.title= (TextView)convertView.findViewById(R.id.tv_promotion_title);
			holder.endTime=(TextView)convertView.findViewById(R.id.tv_promotion_endTime);
			holder.telephone =(TextView)convertView.findViewById(R.id.tv_promotion_telephone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(promotion.tittle);
		try {
			// A leading four-digit year of 2100 or later counts as open-ended: "2100-01-01" shows
			// the long-term text, while "2099-12-31" goes through splitDate.
			if (!TextUtils.isEmpty(promotion.endTime)
					&& Integer.valueOf(promotion.endTime.trim().substring(0, 4)) >= 2100) {
				holder.endTime.setText("长期有效");
			} else {
				holder.endTime.setText("有效期:" + Hui800Utils.splitDate(promotion.endTime));
			}
		} catch (Exception e) {
			// An endTime too short or not numeric lands here, e.g. "21" throws on substring, and
			// the plain date text is used instead.
			holder.endTime.setText("有效期:" + Hui800Utils.splitDate(promotion.endTime));
		}
		
		if (TextUtils.isEmpty(promotion.telephone)) {
			// INVISIBLE keeps the button's space in the row when the promotion has no phone.
			holder.telephone.setVisibility(View.INVISIBLE);
		}else{
			holder.telephone.setVisibility(View.VISIBLE);
			holder.telephone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hui800Utils.phoneCall(mContext,promotion.telephone);
				}
			});
		}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView title;
		TextView endTime;
		TextView telephone;
	}


}
