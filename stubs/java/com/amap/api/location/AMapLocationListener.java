// Stand-in for the AMap location SDK, which no registry serves: hears the fixes LocationManagerProxy
// hands on.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
