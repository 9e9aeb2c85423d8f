/*
 * Inflates a logo and two text views, then shows a placeholder logo while ImagePool fetches the
 * real one. It splits the description between the top text view beside the logo and the bottom one
 * under it. The split runs in a posted runnable because the text's line layout and the logo's
 * height exist only after a layout pass.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Brand;

/**
 * 品牌图片和介绍：文字先排在图片右侧，排不下的部分接在图片下方
 */
public class RichTextImageLayout extends RelativeLayout {
	private ImageView mLogo;
	private TextView mTop;
	private TextView mBottom;

	public RichTextImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_brand_head_describe, this);
		mLogo = (ImageView) findViewById(R.id.img_brand_detail_pic);
		mTop = (TextView) findViewById(R.id.tv_top);
		mBottom = (TextView) findViewById(R.id.tv_bottom);
	}

	public void setValue(Brand brand) {
		mLogo.setImageResource(R.drawable.img_default_m);
		new ImagePool().requestImage(brand.logo, new ImagePool.ICallback() {
			@Override
			public void onImageResponse(Drawable d) {
				if (d != null) {
					mLogo.setImageDrawable(d);
				}
			}
		});
		// A null description becomes empty text, so the substring calls below never see null.
		final String text = brand.describe == null ? "" : brand.describe;
		mTop.setText(text);
		// Clears the bottom text left by an earlier call; the top holds the whole text until the
		// split.
		mBottom.setText("");
		mTop.post(new Runnable() {
			@Override
			public void run() {
				Layout layout = mTop.getLayout();
				// Counts the top lines that fit beside the logo, e.g. a 120 px logo and 30 px
				// lines give 4. The max(1, …) keeps a zero line height from dividing by zero.
				int lines = mLogo.getHeight() / Math.max(1, mTop.getLineHeight());
				// With no layout yet, a zero-height logo, or text that already fits, all the text
				// stays on top.
				if (layout != null && lines > 0 && layout.getLineCount() > lines) {
					// Takes the offset just past line lines-1, e.g. the end of the fourth line, so
					// the top keeps exactly the lines that fit and the bottom takes the rest.
					int end = layout.getLineEnd(lines - 1);
					mTop.setText(text.substring(0, end));
					mBottom.setText(text.substring(end));
				}
			}
		});
	}
}
