/*
 * Shows recommended apps as list rows with an icon, a name and a summary, and opens a download
 * dialog when a row is tapped. Rows are inflated once and then reused through a ViewHolder kept in
 * the row's tag. Icons load asynchronously through this adapter's own ImagePool. The dialog reuses
 * whatever icon the row shows at that moment, and its download button passes the row's ApkInfo to
 * DownlaodApkUtil. The constructor stores the caller's list object itself, so release() empties
 * that same list.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.models.ApkInfo;
import com.fenlezo.hui800.utils.DownlaodApkUtil;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class RecomAdapter extends BaseAdapter {

	private Context mContext;
	private List<ApkInfo> mApkInfos;
	/**
	 * A single pool per adapter serves the icon requests for all of its rows.
	 */
	private ImagePool mImagePool;

	public RecomAdapter(Context context, List<ApkInfo> apkinfos) {
		mContext = context;
		mApkInfos = apkinfos;
		mImagePool = new ImagePool();
	}

	private View newView() {
		return LayoutInflater.from(mContext).inflate(R.layout.item_recom, null);
	}

	@Override
	public int getCount() {
		// Any list that Hui800Utils.isEmpty rejects gives zero rows, so getView and getItem are
		// not called for it.
		return Hui800Utils.isEmpty(mApkInfos) ? 0 : mApkInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check here, so callers must pass a position below getCount().
		return mApkInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of -1, so ids cannot tell rows apart.
		return -1;
	}

	/**
	 * Empties the caller's own list, after which getCount() returns 0.
	 */
	public void release() {
		if (!Hui800Utils.isEmpty(mApkInfos))
			mApkInfos.clear();
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		final ViewHolder holder;
		final ApkInfo apkInfo = mApkInfos.get(position);
		// Child views are looked up only when a row is first inflated; a recycled row takes them
		// back from its tag.
		if (itemView == null) {
			itemView = newView();
			holder = new ViewHolder();
			holder.appPic = (ImageView) itemView
					.findViewById(R.id.recom_item_pic);
			holder.appName = (TextView) itemView
					.findViewById(R.id.recom_item_name);
			holder.appSummary = (TextView) itemView
					.findViewById(R.id.recom_item_summary);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		holder.appName.setText(apkInfo.name);
		// An empty summary falls back to the name, so such a row shows the name twice.
		holder.appSummary
				.setText(TextUtils.isEmpty(apkInfo.summary) ? apkInfo.name
						: apkInfo.summary);

		final ImageView imageView = holder.appPic;
		// A recycled row drops the previous app's icon. The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
		imageView.setBackgroundDrawable(null);
		imageView.setTag(apkInfo.iconUrl);
		if (!TextUtils.isEmpty(apkInfo.iconUrl)) {
			mImagePool.requestImage(apkInfo.iconUrl, new ImagePool.ICallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onImageResponse(Drawable drawable) {
					// A failed load leaves the row without an icon.
					if (drawable != null && apkInfo.iconUrl.equals(imageView.getTag())) {
						imageView.setBackgroundDrawable(drawable);
					}
				}
			});
		}

		// 绑定事件监听
		itemView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				View contentView = LayoutInflater.from(mContext).inflate(R.layout.recom_dialog_context, null);
				// The dialog copies the row's current background, so it has no icon if the tap
				// comes before the icon has loaded.
				contentView.findViewById(R.id.recom_dialog_context_pic).setBackgroundDrawable(imageView.getBackground());
				((TextView) contentView.findViewById(R.id.recom_dialog_context_name)).append(apkInfo.name);
				((TextView) contentView.findViewById(R.id.recom_dialog_context_size)).append(apkInfo.size);
				((TextView) contentView.findViewById(R.id.recom_dialog_context_description)).setText(apkInfo.description);
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setCancelable(true);
				// The right button starts the download and then closes the dialog; the left button
				// and the cancel control only close it.
				builder.setContentView(contentView).setRightButton(R.string.download_now, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownlaodApkUtil.downloadApk(mContext, apkInfo);
						dialog.dismiss();
					}
				}).setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelButtonListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		return itemView;
	}

	/**
	 * Caches the three child views of one row.
	 */
	class ViewHolder {
		ImageView appPic;
		TextView appName;
		TextView appSummary;
	}
}
