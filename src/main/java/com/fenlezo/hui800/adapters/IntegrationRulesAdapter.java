/*
 * Shows points rules as rows of title, description and score, reusing row views through a
 * ViewHolder kept in the tag. The list comes from AbstractListAdapter.getList().
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.IntegrationRule;

public class IntegrationRulesAdapter extends AbstractListAdapter<IntegrationRule> {

	public IntegrationRulesAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_integral_rule, null);
			mViewHolder.mRuleTitle = (TextView) convertView.findViewById(R.id.integral_rule_title_tv);
			mViewHolder.mRuleDes = (TextView) convertView.findViewById(R.id.integral_rule_description_tv);
			mViewHolder.mRuleScore = (TextView) convertView.findViewById(R.id.integral_rule_score_tv);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		IntegrationRule mRule = getList().get(position);
		mViewHolder.mRuleTitle.setText(mRule.title);
		mViewHolder.mRuleDes.setText(mRule.description);
		// The score is prefixed with a plus sign, so 10 shows as "+10".
		mViewHolder.mRuleScore.setText("+" + mRule.score);
		return convertView;
	}

	class ViewHolder {
		
		TextView mRuleTitle;
		
		TextView mRuleDes;
		
		TextView mRuleScore;
		
	}
	
}
