// Stand-in for the AMap map SDK, which no registry serves: the map's controls, held but not drawn.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
