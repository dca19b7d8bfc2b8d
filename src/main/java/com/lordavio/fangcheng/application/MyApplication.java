/*
 * Sets up app-wide state when a process starts. The Application and a Volley RequestQueue go into
 * static fields that the static getters hand out, and a CrashHandler is installed in every
 * process. RongIM is started only in the main package process and in the io.rong.push process.
 * RongEvents and AMap location updates run only in the main process, and each fix is written to
 * SPUtil as text. Both static getters return null until onCreate has run.
 */
package com.lordavio.fangcheng.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lordavio.fangcheng.utils.RongEvents;
import com.lordavio.fangcheng.utils.SPUtil;

import io.rong.imkit.RongIM;

public class MyApplication extends Application {
	private static RequestQueue queue;
	private static MyApplication application;
	public static String isInit = null;
	private RongIM.LocationProvider.LocationCallback mLocationCallback;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned before any process check, so getApplication and getQueue work
		// in every process, not only the main one.
		application = this;
		queue = Volley.newRequestQueue(getApplicationContext());
		// getCurrentProcessName scans the running-process list on every call, so this check and
		// the one below make up to three scans.
		if ("com.lordavio.fangcheng".equals(getCurrentProcessName(getApplicationContext())) || "io.rong.push".equals(getCurrentProcessName(getApplicationContext()))) {
			/**
			 * IMKit SDK调用第一步 初始化
			 */
			RongIM.init(this);
			if ("com.lordavio.fangcheng".equals(getCurrentProcessName(getApplicationContext()))) {	
				RongEvents.init(this);
				// 定位：每次定位结果存入 geoLng / geoLat，列表按它请求距离
				LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs", 2000, 10, new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation aLocation) {
						// Only the AMapLocation overload stores anything. Values are saved as
						// String.valueOf text, so a longitude of 113.5 is saved as "113.5" and
						// readers must parse it back.
						SPUtil.setStringValue(MyApplication.this, "geoLng", String.valueOf(aLocation.getLongitude()));
						SPUtil.setStringValue(MyApplication.this, "geoLat", String.valueOf(aLocation.getLatitude()));
					}

					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				});
			}
				// This is still inside the outer if: isInit becomes "ok" in the main and push
				// processes and stays null in any other process.
				isInit = "ok";
		}
		// 创建捕获全局异常的对象
		 CrashHandler crashHandler = CrashHandler.getInstance();  
		 crashHandler.init(getApplicationContext());
	}
	
	/** 获取当前运行的进程名称 */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (pid == appProcess.pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Returns a {@link RequestQueue}.
	 *
	 * @return a {@link RequestQueue}.
	 */
	public static RequestQueue getQueue()
	{
		return queue;
	}
	@Override
	public void onTerminate(){
		System.out.println("----onTerminate-----");
		super.onTerminate();
	}

	/**
	 * Returns an instance of this Application Class.
	 *
	 * @return an instance of this Application Class.
	 */
	public static MyApplication getApplication()
	{
		return application;
	}

	public RongIM.LocationProvider.LocationCallback getmLocationCallback() {
		return mLocationCallback;
	}
	/**
	 * Nothing in this class reads or invokes the stored callback; it is only held for whoever
	 * calls the getter.
	 */
	public void setmLocationCallback(RongIM.LocationProvider.LocationCallback mLocationCallback) {
		this.mLocationCallback = mLocationCallback;
	}
}
