// Stand-in for the AMap map SDK, which no registry serves: the map's state without a renderer. It
// holds the camera, the markers and the location layer, and tells the camera listener of each move.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	/** Location type: the camera moves to the first fix. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private Handler handler = new Handler(Looper.getMainLooper());
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0);
	private OnCameraChangeListener onCameraChangeListener;
	private List<Marker> markers = new ArrayList<Marker>();
	private UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private Location myLocation;
	private LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocation == null && myLocationType == LOCATION_TYPE_LOCATE) {
				moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN));
			}
			myLocation = location;
		}
	};

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition cameraPosition);

		void onCameraChangeFinish(CameraPosition cameraPosition);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Moves the camera; the listener hears of it afterwards on the main thread, as from a renderer. */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = new CameraPosition(update.target != null ? update.target : cameraPosition.target,
				Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom, cameraPosition.bearing);
		cameraPosition = position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(position);
					onCameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	/** A drag of dx, dy pixels moves the target the other way, at 256 pixels a world width at zoom 0. */
	void drag(float dx, float dy) {
		// Latitude here moves by the same degrees per pixel as longitude. On the Mercator
		// projection AMap draws, a pixel spans fewer degrees of latitude away from the equator. At
		// zoom 0 one pixel is 360/256, about 1.41 degrees.
		double degrees = 360 / (256 * Math.pow(2, cameraPosition.zoom));
		LatLng target = cameraPosition.target;
		double latitude = Math.max(-85, Math.min(85, target.latitude + dy * degrees));
		cameraPosition = new CameraPosition(new LatLng(latitude, target.longitude - dx * degrees),
				cameraPosition.zoom, cameraPosition.bearing);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	void dragEnd() {
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChangeFinish(cameraPosition);
		}
	}

	/** Keeps the marker in the map's list; it is not drawn. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source, which feeds the location layer; disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else if (myLocationEnabled) {
			locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	void resume() {
		if (myLocationEnabled) {
			locationSource.activate(myLocationListener);
		}
	}

	void pause() {
		if (myLocationEnabled) {
			locationSource.deactivate();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/**
	 * The style and the rotate angle are only stored and nothing reads them, while the AMap SDK
	 * applies them to the drawn location marker.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}
}
