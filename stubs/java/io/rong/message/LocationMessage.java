// Stand-in for RongCloud IMLib, which no registry serves: a location message that keeps what it
// is given (no message is sent anywhere).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
	private double lat;
	private double lng;
	private String poi;
	private Uri imgUri;

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage m = new LocationMessage();
		m.lat = lat;
		m.lng = lng;
		m.poi = poi;
		m.imgUri = imgUri;
		return m;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	public Uri getImgUri() {
		return imgUri;
	}
}
