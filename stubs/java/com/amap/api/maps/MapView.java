// Stand-in for the AMap map SDK, which no registry serves (the served one renders natively): the
// map view draws a plain background only, and a touch drag moves its map's camera.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private AMap map = new AMap();
	private float lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEAE6DC);
	}

	public AMap getMap() {
		return map;
	}

	/** Nothing to restore: the camera starts where the map's code moves it. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.resume();
	}

	public void onPause() {
		map.pause();
	}

	/**
	 * This saves nothing, and onDestroy frees nothing. AMap's MapView saves the map's state here
	 * and releases the map in onDestroy.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			map.drag(event.getX() - lastX, event.getY() - lastY);
			dragged = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged) {
				map.dragEnd();
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
