// Stand-in for the AMap map SDK, which no registry serves: a camera move, a new target and/or zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	/** null keeps the target. */
	LatLng target;
	/** NaN keeps the zoom. */
	float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
