// Stand-in for the AMap location SDK 2.x, which no registry serves (3.8+ has no
// LocationManagerProxy): hands on to the platform's LocationManager and turns each real fix into
// an AMapLocation. No fix is invented: with no usable provider, nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class LocationManagerProxy {
	private LocationManager locationManager;
	private HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	public static LocationManagerProxy getInstance(Context context) {
		LocationManagerProxy proxy = new LocationManagerProxy();
		proxy.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return proxy;
	}

	/** The SDK's provider (e.g. "lbs") stands for the best provider the platform has enabled. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String platformProvider = locationManager.getBestProvider(new Criteria(), true);
		if (platformProvider == null) {
			return;
		}
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The fix is wrapped unchanged, while the AMap SDK reports coordinates inside
				// China in its GCJ-02 system rather than the platform's WGS-84.
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			locationManager.requestLocationUpdates(platformProvider, minTime, minDistance, forward, Looper.getMainLooper());
			listeners.put(listener, forward);
		} catch (SecurityException e) {
			// no location permission: nothing is delivered
			Log.w("LocationManagerProxy", "no location permission", e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	/** Spelled as the app calls it: stops every request left. */
	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
