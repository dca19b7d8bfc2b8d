// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves. display hands the image on
// to universal-image-loader, which fetches, caches and shows it.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public BitmapUtils(Context context) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	// "assets/a.png"是assets中的文件
	public void display(ImageView imageView, String uri) {
		if (uri != null && uri.startsWith("assets/")) {
			uri = "assets://" + uri.substring("assets/".length());
		}
		imageLoader.displayImage(uri, imageView, options);
	}
}
