/*
 * Returns a Drawable at once if its soft-referenced copy is still in memory. Otherwise it starts a
 * new thread for this call to download the image, returns null, and later calls the callback on
 * the main thread. The map is written only in handleMessage on the main looper. Failed downloads
 * are not cached, so the next call for the same URL tries again.
 */
package com.lordavio.fangcheng.tools;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 图片异步加载：内存里有就直接返回，否则在线程里下载，完成后在主线程回调
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** 内存里有时返回图片，否则返回null，下载完后调用imageLoaded（失败时传null） */
	public Drawable loaDrawable(final String imageUrl, final ImageCallBack imageCallBack) {
		if (imageCache.containsKey(imageUrl)) {
			// A soft reference can be cleared when memory runs low; the entry then exists but
			// yields null, and the image is fetched again.
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Bound to the main looper so the cache update and the callback run on the UI thread,
		// whichever thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				imageCallBack.imageLoaded(drawable);
			}
		};
		new Thread() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadImageFromUrl(imageUrl)));
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			Log.e("AsyncImageLoader", "下载图片失败 " + url, e);
			return null;
		}
	}

	public interface ImageCallBack {
		void imageLoaded(Drawable imageDrawable);
	}
}
