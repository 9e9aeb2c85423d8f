// Stand-in for the Mapbar map SDK, which can't be had here: moves and zooms its MapView.
package com.mapbar.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint center) {
		mapView.setCenter(center);
	}
}
