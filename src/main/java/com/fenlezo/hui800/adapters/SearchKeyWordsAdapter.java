/*
 * Shows a list of search keyword strings, one TextView per row, and reuses rows through a
 * ViewHolder kept in each row's tag. A null list gives zero rows and null items.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.hui800.R;

import java.util.List;

/**
 * 搜索关键字适配器
 * 
 */
public class SearchKeyWordsAdapter extends BaseAdapter {
	private List<String> mKeyWords;
	private Context mContext;

	public SearchKeyWordsAdapter(Context context, List<String> words) {
		mKeyWords = words;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mKeyWords == null ? 0 : mKeyWords.size();
	}

	@Override
	public String getItem(int position) {
		return mKeyWords == null ? null : mKeyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_keywords,
					null);
			viewHolder.mKeywordTv = (TextView) convertView
					.findViewById(R.id.tv_keyword);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// This line is reached only when getCount() is above zero, so the list is non-null here.
		viewHolder.mKeywordTv.setText(mKeyWords.get(position));

		return convertView;
	}

	class ViewHolder {
		public TextView mKeywordTv;
	}

}
