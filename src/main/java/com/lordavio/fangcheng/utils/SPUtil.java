/*
 * Reads and writes single string, int and boolean values in one private preferences file named
 * "config", which is looked up again on every call. Every setter commits before it returns, so a
 * value that was just written can be read back at once.
 */
package com.lordavio.fangcheng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在一个偏好文件里的键值
 */
public class SPUtil {
	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存时返回"" */
	public static String getStringValue(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void setStringValue(Context context, String key, String value) {
		// commit writes synchronously on the calling thread and returns only when the write has
		// finished.
		getSp(context).edit().putString(key, value).commit();
	}

	/** 没有保存时返回-1，不会与任何编号相同 */
	public static int getIntegerValue(Context context, String key) {
		// Because of this default, a stored value of -1 cannot be told apart from a key that was
		// never saved.
		return getSp(context).getInt(key, -1);
	}

	public static void setIntegerValue(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	/** 没有保存时返回false */
	public static boolean getBooleanValue(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
