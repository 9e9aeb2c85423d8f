// Stand-in for the Mapbar map SDK, which can't be had here: no map tiles, a plain background with the overlays drawn
// where their points fall (a flat projection around the centre); a drag pans, a tap goes to the overlays.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoom = 10;
	private OnZoomChangeListener zoomListener;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		zoomListener = listener;
	}

	void setZoom(int zoom) {
		boolean changed = this.zoom != zoom;
		this.zoom = zoom;
		invalidate();
		if (changed && zoomListener != null) {
			zoomListener.onZoomChanged(zoom);
		}
	}

	void setCenter(GeoPoint center) {
		this.center = center;
		invalidate();
	}

	/** Pixels per microdegree: 256 pixels for the whole world at zoom 0, doubling at each level. */
	private double scale() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		double s = scale();
		return new Point((int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	private GeoPoint fromPixels(float x, float y) {
		double s = scale();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / s),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / s));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			dragged |= Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop;
			if (dragged) {
				GeoPoint from = fromPixels(lastX, lastY), to = fromPixels(event.getX(), event.getY());
				setCenter(new GeoPoint(center.getLatitudeE6() - (to.getLatitudeE6() - from.getLatitudeE6()),
						center.getLongitudeE6() - (to.getLongitudeE6() - from.getLongitudeE6())));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint tap = fromPixels(event.getX(), event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tap, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}
