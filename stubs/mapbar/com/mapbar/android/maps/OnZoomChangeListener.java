// Stand-in for the Mapbar map SDK, which can't be had here: told the new zoom level.
package com.mapbar.android.maps;

public interface OnZoomChangeListener {
	void onZoomChanged(int zoomLevel);
}
