// Stand-in for the Mapbar map SDK, which can't be had here: something drawn over the map that may take touches and taps.
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
