// Stand-in for the AMap map SDK, which no registry serves: a marker image, never drawn.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
