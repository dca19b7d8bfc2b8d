// Stand-in for the AMap map SDK, which no registry serves: what a new marker is to be. Only the
// position is kept; the rest is how it would look, and the stand-in draws no markers.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
