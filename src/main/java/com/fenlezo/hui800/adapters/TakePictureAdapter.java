/*
 * Shows each string in the list as a row's text, reusing the share row layout; the row's image
 * view is left as inflated.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 选择图片来源的列表：拍照或相册
 */
public class TakePictureAdapter extends AbstractListAdapter<String> {

	public TakePictureAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_share, null);
		}
		((TextView) convertView.findViewById(R.id.txt_share)).setText(mList.get(position));
		return convertView;
	}
}
