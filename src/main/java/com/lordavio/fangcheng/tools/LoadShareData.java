/*
 * Constructing an instance initialises ShareSDK with the given context; the object holds no state.
 */
package com.lordavio.fangcheng.tools;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

/**
 * 初始化分享
 */
public class LoadShareData {

	public LoadShareData(Context context) {
		ShareSDK.initSDK(context);
	}
}
