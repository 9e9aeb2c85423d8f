/*
 * Shows a placeholder drawable at once and swaps in a downloaded image when ImagePool calls back.
 * mUrl holds the last address set, and each callback compares its own url against it, so a late
 * reply for an earlier address is dropped rather than drawn over the current one.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlezo.android.framework.util.ImagePool;

/**
 * 显示网络图片的 ImageView：先显示默认图，图片到达后替换。列表行复用时只显示最后设置的地址的图片。
 */
public class RemoteImageView extends ImageView {

	private Drawable mDefault;
	private String mUrl;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The drawable given in the layout XML becomes the placeholder; it is null when the layout
		// sets none.
		mDefault = getDrawable();
	}

	public void setDefaultImage(int resId) {
		mDefault = getResources().getDrawable(resId);
		setImageDrawable(mDefault);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		// Clears any image left from an earlier address first; an empty or null url stops here and
		// keeps the placeholder.
		setImageDrawable(mDefault);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new ImagePool().requestImage(url, new ImagePool.ICallback() {
			@Override
			public void onImageResponse(Drawable drawable) {
				// A null drawable from a failed load leaves the placeholder showing.
				if (drawable != null && url.equals(mUrl)) {
					setImageDrawable(drawable);
				}
			}
		});
	}
}
