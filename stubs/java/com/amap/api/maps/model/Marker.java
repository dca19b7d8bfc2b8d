// Stand-in for the AMap map SDK, which no registry serves: a marker the map holds but does not draw.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private int pixelX, pixelY;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Pins the marker to a point of the view instead of the map. */
	public void setPositionByPixels(int x, int y) {
		pixelX = x;
		pixelY = y;
	}

	/** Nothing is drawn, so there is no info window to show. */
	public void showInfoWindow() {
	}
}
