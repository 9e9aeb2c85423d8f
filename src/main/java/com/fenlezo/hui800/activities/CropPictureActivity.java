/*
 * Decodes the picture at the intent's data path and shows the largest centred region with the
 * requested aspect. The user can rotate it by 90 degrees any number of times. On save, that region
 * is scaled to the requested output size and returned under the extra data. crop reads the extras
 * on every call, so it always follows the current, possibly rotated, mSource.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.hui800.R;

/**
 * 裁剪图片：按传入的 aspectX:aspectY 从图片中间截取最大的区域（可先旋转），
 * 保存时缩放为 outputX x outputY，以 "data" 返回 Bitmap。
 */
public class CropPictureActivity extends Activity implements View.OnClickListener {
	private Bitmap mSource;
	private ImageView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_crop_picture);
		mSource = BitmapFactory.decodeFile(getIntent().getData().getPath());
		// A file that cannot be decoded closes the screen without setting a result, so the caller
		// receives RESULT_CANCELED.
		if (mSource == null) {
			finish();
			return;
		}
		mCropView = (ImageView) findViewById(R.id.crop_pic);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.roate).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
		mCropView.setImageBitmap(crop());
	}

	/** The largest centred part of the picture with the asked aspect. */
	private Bitmap crop() {
		Bundle extras = getIntent().getExtras();
		// Missing aspect values default to the source size, so the whole picture is kept; the
		// intent must carry extras, and aspectX and aspectY must not be 0.
		int aspectX = extras.getInt("aspectX", mSource.getWidth());
		int aspectY = extras.getInt("aspectY", mSource.getHeight());
		int w = mSource.getWidth();
		int h = w * aspectY / aspectX;
		// Example: a 400x300 source with aspect 1:1 gives h = 400, which is too tall, so h = 300
		// and w = 300, taken from x = 50, y = 0.
		if (h > mSource.getHeight()) {
			h = mSource.getHeight();
			w = h * aspectX / aspectY;
		}
		return Bitmap.createBitmap(mSource, (mSource.getWidth() - w) / 2, (mSource.getHeight() - h) / 2, w, h);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.roate:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// The rotated copy replaces mSource, so rotations add up and the next crop uses the
			// swapped width and height.
			mSource = Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), matrix, true);
			mCropView.setImageBitmap(crop());
			break;
		case R.id.save:
			Bundle extras = getIntent().getExtras();
			Bitmap cropped = crop();
			// Missing output sizes fall back to the cropped size, so no scaling happens.
			Bitmap out = Bitmap.createScaledBitmap(cropped, extras.getInt("outputX", cropped.getWidth()),
					extras.getInt("outputY", cropped.getHeight()), true);
			setResult(RESULT_OK, new Intent().putExtra("data", out));
			finish();
			break;
		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
