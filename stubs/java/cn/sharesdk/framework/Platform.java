// Stand-in for ShareSDK, which no registry serves: the one platform the stand-in shares to. It
// holds the share and completes it at once on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	/** The action reported for a share. */
	public static final int ACTION_SHARE = 1;
	private HashMap<String, Object> params;

	/** Keeps the share and tells the listener, if any, that it completed; the result is the share. */
	public void share(final HashMap<String, Object> params, final PlatformActionListener listener) {
		this.params = params;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, ACTION_SHARE, params);
			}
		});
	}
}
