/*
 * Lazily creates one xUtils BitmapUtils bound to the application context and returns it on every
 * call, so all image loads share it.
 */
package com.lordavio.fangcheng.utils;

import com.lidroid.xutils.BitmapUtils;
import com.lordavio.fangcheng.application.MyApplication;

/**
 * 全局共用一个BitmapUtils
 */
public class BitmapUtilsHelper {
	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtil() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(MyApplication.getApplication());
		}
		return bitmapUtils;
	}
}
