/*
 * Reads a picture from a file or a content Uri and scales it to a given width, keeping the aspect
 * ratio; the result can be written back as JPEG. Pictures narrower than that width come back as
 * null, as do streams that do not decode.
 */
package com.fenlezo.hui800.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传图片用的读图、缩放和存图
 */
public class ImgUtil {

	/** The picture scaled to width minWidth, or null when it is narrower than minWidth. */
	public static Bitmap getSourceBitmap(File file, int minWidth) throws IOException {
		return scaleToWidth(decode(new FileInputStream(file)), minWidth);
	}

	public static Bitmap getSourceBitmap(ContentResolver resolver, Uri uri, int minWidth) throws IOException {
		// openInputStream may throw FileNotFoundException, an IOException that passes to the
		// caller.
		return scaleToWidth(decode(resolver.openInputStream(uri)), minWidth);
	}

	public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// Writes JPEG at quality 90; the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** Writes the bitmap, scaled to width, into target and returns target for the cropper. */
	public static File makeTempFile(Bitmap bitmap, File target, int width) {
		try {
			saveBitmapToFile(scaleToWidth(bitmap, width), target);
		} catch (IOException e) {
			// The error is only logged, and target is returned either way, so the file may hold
			// nothing written.
			LogUtil.e(e);
		}
		return target;
	}

	private static Bitmap decode(InputStream in) throws IOException {
		try {
			// decodeStream returns null for data it cannot decode; the stream is closed in every
			// case.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// Never upscales: narrower or undecoded pictures give null.
		if (bitmap == null || bitmap.getWidth() < width) {
			return null;
		}
		if (bitmap.getWidth() == width) {
			return bitmap;
		}
		// The height is scaled in integer arithmetic, e.g. 800×600 to width 400 gives 600·400/800
		// = 300.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}
}
