// Stand-in for the Mapbar map SDK, which can't be had here: a list of markers, each drawn with its bottom centre on
// its point; a tap on a marker goes to onTap(index).
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public void setFocus(Item item) {
		// The focused marker is drawn last, above the others.
		if (items.remove(item)) {
			items.add(item);
		}
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		// The topmost marker, drawn last, is hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Point p = mapView.toPixels(item.getPoint());
			if (markerOf(item).getBounds().contains(tap.x - p.x, tap.y - p.y)) {
				for (int index = 0; index < size(); index++) {
					if (createItem(index) == item) {
						return onTap(index);
					}
				}
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
