// Stand-in for the AMap map SDK, which no registry serves: makes marker images, which the stand-in
// does not draw. Hues are in degrees of the colour wheel.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0;
	public static final float HUE_YELLOW = 60;
	public static final float HUE_BLUE = 240;

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
