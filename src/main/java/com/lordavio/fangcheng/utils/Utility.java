/*
 * Helpers for checking that a server reply is a JSON object and for showing short toasts.
 */
package com.lordavio.fangcheng.utils;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.widget.Toast;

public class Utility {
	/** 服务器返回的是否为一个JSON对象（空串、出错页面都不算） */
	public static boolean checkResult(String result) {
		// For null or "", parsing is skipped. A JSON array or an HTML page fails the parse, so
		// either one also gives false.
		if (result == null || result.length() == 0) {
			return false;
		}
		try {
			new JSONObject(result);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
