/*
 * Requests one image from StubServer through ImagePool and checks that the callback receives a
 * drawable of the expected size.
 */
package com.fenlezo.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {

	private Drawable image;

	@Test
	public void pictureFromTheServerReachesTheCallback() throws Exception {
		StubServer.start();
		new ImagePool().requestImage("http://img.group-deals.example/img/shop_s.png", new ImagePool.ICallback() {
			public void onImageResponse(Drawable drawable) {
				image = drawable;
			}
		});
		// Polls for about 4 s, idling the main looper so a callback posted to the UI thread can
		// run.
		for (int i = 0; i < 200 && image == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A null image here means no callback arrived in time.
		assertEquals(120, image.getIntrinsicWidth());
		assertEquals(90, image.getIntrinsicHeight());
	}
}
