/*
 * Copies the content behind a Uri, read through the content resolver, into a new upload*.jpg temp
 * file in the app cache directory, so code that needs a real File can use it.
 */
package com.lordavio.fangcheng.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.content.Context;
import android.net.Uri;

public class FileUri {
	/**
	 * 把uri（content://或file://）指向的内容复制到缓存目录的文件，失败返回null
	 */
	public static File getFile(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// createTempFile adds a unique middle part, so repeated calls never overwrite each
			// other; nothing here deletes these files.
			File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
