package com.lordavio.fangcheng.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lordavio.fangcheng.utils.RongEvents;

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
		application = this;
		queue = Volley.newRequestQueue(getApplicationContext());
		if ("com.lordavio.fangcheng".equals(getCurrentProcessName(getApplicationContext())) || "io.rong.push".equals(getCurrentProcessName(getApplicationContext()))) {
			/**
			 * IMKit SDK调用第一步 初始化
			 */
			RongIM.init(this);
			if ("com.lordavio.fangcheng".equals(getCurrentProcessName(getApplicationContext()))) {	
				RongEvents.init(this);
			}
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
	public void setmLocationCallback(RongIM.LocationProvider.LocationCallback mLocationCallback) {
		this.mLocationCallback = mLocationCallback;
	}
}
