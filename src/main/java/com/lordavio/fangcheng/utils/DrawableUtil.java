/*
 * Builds background drawables in code: a filled rounded rectangle with a 1 px border, and a
 * selector that chooses between two of them by pressed state.
 */
package com.lordavio.fangcheng.utils;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
	/**
	 * 圆角背景
	 * @param fillColor 填充色
	 * @param roundRadius 圆角半径（像素）
	 * @param strokeColor 边框色
	 */
	public static GradientDrawable getGradientDrawable(int fillColor, int roundRadius, int strokeColor) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(1, strokeColor);
		return gd;
	}

	/** 按下时显示pressed，其余时候显示normal */
	public static StateListDrawable getStateListDrawable(GradientDrawable normal, GradientDrawable pressed) {
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state and StateListDrawable uses the first match, so
		// this entry must come after the pressed one.
		sd.addState(new int[] {}, normal);
		return sd;
	}
}
