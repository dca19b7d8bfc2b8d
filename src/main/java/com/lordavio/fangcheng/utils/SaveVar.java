/*
 * Holds values that screens pass to each other in one lazily created instance, whose creation is
 * synchronized. The location callback stays set until it is replaced, because nothing in this
 * class clears it.
 */
package com.lordavio.fangcheng.utils;

import io.rong.imkit.RongIM;

/**
 * 页面之间共用的变量
 */
public class SaveVar {
	private static SaveVar instance;
	/** 融云发送位置时的回调，地图页选好位置后调用 */
	private RongIM.LocationProvider.LocationCallback mLocationCallback;

	public static synchronized SaveVar getInstance() {
		if (instance == null) {
			instance = new SaveVar();
		}
		return instance;
	}

	public RongIM.LocationProvider.LocationCallback getmLocationCallback() {
		return mLocationCallback;
	}

	public void setmLocationCallback(RongIM.LocationProvider.LocationCallback mLocationCallback) {
		this.mLocationCallback = mLocationCallback;
	}
}
