/*
 * Converts the screen width from pixels to dp by dividing by density and truncating: 1080 px at
 * density 3 gives 360.
 */
package com.lordavio.fangcheng.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayTools {
	/** 屏幕宽度（dp），调用处再乘以density得到像素 */
	public static int getPhoneWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density);
	}
}
