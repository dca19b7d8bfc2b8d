/*
 * A singleton disk cache for bitmaps, with one PNG file per URL in an images folder of the app
 * cache directory, named by the URL-encoded address. getBmp decodes the file if it exists and
 * returns null otherwise. savaBmpData skips null bitmaps and writes at quality 100, which lossless
 * PNG ignores.
 */
package com.lordavio.fangcheng.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lordavio.fangcheng.application.MyApplication;

/**
 * 图片的文件缓存，每个地址一个文件，放在应用缓存目录的images文件夹里
 */
public class FileCache {
	private static FileCache instance;
	private File dir;

	private FileCache() {
		dir = new File(MyApplication.getApplication().getCacheDir(), "images");
		dir.mkdirs();
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	private File getFile(String url) throws IOException {
		return new File(dir, URLEncoder.encode(url, "UTF-8"));
	}

	/** 缓存里没有时返回null */
	public Bitmap getBmp(String url) {
		try {
			File file = getFile(url);
			// decodeFile also returns null for data it cannot decode, so callers get null for a
			// corrupt file as well.
			return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void savaBmpData(String url, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(getFile(url));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
