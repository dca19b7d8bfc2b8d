// Stand-in for ShareSDK, which no registry serves: a plain share service with no social
// platforms behind it; setting it up only keeps the app's context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	/** The context the app set the service up with, null before. */
	public static Context getContext() {
		return context;
	}
}
