/*
 * Helpers for converting dp to pixels and for decoding a bitmap from a file path.
 */
package com.lordavio.fangcheng.utils;

import java.io.FileInputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Convert {
	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 读取本地图片，读不到时返回null */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			// decodeStream returns null for data it cannot decode, and that null is passed back
			// unchanged.
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
