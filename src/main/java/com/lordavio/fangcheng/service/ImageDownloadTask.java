/*
 * An AsyncTask run with (url String, ImageView). In the background it returns the bitmap from the
 * tools image file cache if one is there. Otherwise it downloads and decodes the image with a 10 s
 * connect and a 20 s read timeout and stores it in that cache. On the main thread the bitmap is
 * set on the ImageView; when loading fails the result is null and the view is left unchanged.
 */
package com.lordavio.fangcheng.service;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lordavio.fangcheng.tools.FileCache;

/**
 * 下载图片或显示缓存：execute(图片地址, ImageView)
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
	private Context mContext;
	private ImageView imageView;

	public ImageDownloadTask(Context context) {
		mContext = context;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		String url = (String) params[0];
		// Kept in a field because onPostExecute only receives the bitmap.
		imageView = (ImageView) params[1];
		Bitmap bitmap = FileCache.getInstance().getBmp(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// A null bitmap from a failed decode is skipped by savaBmpData.
			FileCache.getInstance().savaBmpData(url, bitmap);
		} catch (Exception e) {
			Log.e("ImageDownloadTask", "下载图片失败 " + url, e);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), result));
		}
	}
}
