// Stand-in for Tencent XG push, which no registry serves: no push server is rebuilt. It records
// the account the app registers for push.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	private static String account;

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}
}
