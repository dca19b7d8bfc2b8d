/*
 * A singleton that saves text under a key as a UTF-8 file in a json folder of the app cache
 * directory and reads it back whole. The key is URL-encoded to form the file name, so characters
 * such as slashes still give one flat file. Both methods are synchronized on the single instance,
 * so through this object a read never sees a half-written file. A missing file or any IOException
 * reads back as an empty string.
 */
package com.lordavio.fangcheng.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import com.lordavio.fangcheng.application.MyApplication;

/**
 * 接口返回数据的文件缓存，每个key一个文件，放在应用缓存目录的json文件夹里
 */
public class FileCache {
	private static FileCache instance;
	private File dir;

	private FileCache() {
		// Built on the first getInstance call, so the application object must exist by then.
		dir = new File(MyApplication.getApplication().getCacheDir(), "json");
		dir.mkdirs();
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	private File getFile(String key) throws IOException {
		return new File(dir, URLEncoder.encode(key, "UTF-8"));
	}

	public synchronized void saveText(String key, String text) {
		try {
			FileOutputStream out = new FileOutputStream(getFile(key));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回"" */
	public synchronized String getText(String key) {
		try {
			File file = getFile(key);
			if (!file.exists()) {
				return "";
			}
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the file.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
