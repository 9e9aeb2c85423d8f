/*
 * Builds share-target rows from ResolveInfo items. An entry without activityInfo stands for mail
 * and gets a fixed icon and label. Any other entry shows the icon and label that its
 * PackageManager data resolves to.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 分享方式列表：第0行是邮件（空的ResolveInfo），其后是短信应用
 */
public class ShareAdapter extends AbstractListAdapter<ResolveInfo> {

	public ShareAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_share, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_share);
		TextView name = (TextView) convertView.findViewById(R.id.txt_share);
		ResolveInfo info = mList.get(position);
		// The check runs per row, so the mail entry is recognised at whatever position it sits.
		if (info.activityInfo == null) {
			icon.setImageResource(R.drawable.mail);
			name.setText("邮件");
		} else {
			PackageManager pm = mContext.getPackageManager();
			// Icon and label are loaded again on every bind, because reused rows may hold another
			// app's data.
			icon.setImageDrawable(info.loadIcon(pm));
			name.setText(info.loadLabel(pm));
		}
		return convertView;
	}
}
