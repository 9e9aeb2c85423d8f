/*
 * Builds touch events and dispatches them to a MapView, so tests can tap a marker, tap a point or
 * drag the map. Each event is a new MotionEvent whose down time and event time are both the moment
 * it is sent.
 */
package com.mapbar.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

/** A finger on the map stand-in: a tap on a marker where the map draws it, or on a spot, or a drag. */
public final class MapTouch {
	private MapTouch() {
	}

	/** Taps the middle of the item's marker. */
	public static void tap(MapView map, OverlayItem item) {
		// The marker's bounds are relative to the item's pixel point, so the tap adds the centre
		// of those bounds to it. getMarker(0) must not be null here.
		Point p = map.toPixels(item.getPoint());
		Rect r = item.getMarker(0).getBounds();
		tap(map, p.x + r.centerX(), p.y + r.centerY());
	}

	public static void tap(MapView map, int x, int y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags the map by dx, dy pixels. */
	public static void drag(MapView map, int dx, int dy) {
		// The drag starts at the view's centre.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps toward the offset. Integer division truncates toward zero, so dx =
			// -95 gives -9 at step 1, and step 10 and the UP land on the exact offset.
			touch(map, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(map, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void touch(MapView map, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
