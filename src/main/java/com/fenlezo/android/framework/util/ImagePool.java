/*
 * Loads a Bitmap from a URL on one of three shared worker threads and keeps decoded Bitmaps in one
 * static LRU cache keyed by URL. It hands the caller a fresh BitmapDrawable on the main thread.
 * requestImage checks the cache, falls back to fetch, stores only non-null results, then posts the
 * callback through a Handler on the main Looper.
 */
package com.fenlezo.android.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.net.NetworkService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fetches pictures by URL. Every pool shares one memory cache, so a pool is cheap to make. The
 * callback runs on the UI thread with a new Drawable of the picture, or null when it could not
 * be fetched or decoded.
 */
public class ImagePool {

	public interface ICallback {
		void onImageResponse(Drawable drawable);
	}

	/** Holds pictures up to an eighth of the heap, counted in bytes. */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes per entry, so the budget is a byte count; for example, a 64 MB heap
			// gives an 8 MB budget, and a 100x100 Bitmap with 400-byte rows costs 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final Executor sExecutor = Executors.newFixedThreadPool(3);

	public void requestImage(final String url, final ICallback callback) {
		sExecutor.execute(new Runnable() {
			public void run() {
				// LruCache rejects null keys, so a null url skips the lookup and goes straight to
				// fetch.
				Bitmap bitmap = url == null ? null : sCache.get(url);
				if (bitmap == null) {
					bitmap = fetch(url);
					if (bitmap != null) {
						// Nulls are not stored, because LruCache would throw, so a URL that failed
						// is fetched again on the next request.
						sCache.put(url, bitmap);
					}
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// callback must be non-null; each call wraps the shared Bitmap in its own
						// Drawable.
						callback.onImageResponse(result == null ? null
								: new BitmapDrawable(Application.getInstance().getResources(), result));
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = NetworkService.open(url);
			try {
				// Any status other than 200 counts as a failure, and no decode is attempted.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
