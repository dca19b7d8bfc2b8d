// Stand-in for the AMap map SDK, which no registry serves: where the camera looks.
package com.amap.api.maps.model;

public class CameraPosition {
	/** The point at the centre of the map. */
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "target=" + target + ",zoom=" + zoom + ",bearing=" + bearing;
	}
}
