// Stand-in for the AMap map SDK, which no registry serves: the source of fixes for the map's
// location layer, which the app implements.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
