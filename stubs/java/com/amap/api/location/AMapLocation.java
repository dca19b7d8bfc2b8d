// Stand-in for the AMap location SDK, which no registry serves: a platform fix as the SDK hands it
// on. The platform fix carries no address, so city and street are unknown (null).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCity() {
		return null;
	}

	public String getStreet() {
		return null;
	}
}
