/*
 * Shrinks a picture file into a bitmap and writes it as a JPEG temporary file in the app's cache
 * directory, returning that file's absolute path, or null when either the shrinking or the writing
 * fails.
 */
package com.lordavio.fangcheng.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

import com.lordavio.fangcheng.application.MyApplication;

public class PictureUtil {
	/**
	 * 把图片缩小压缩后存成临时文件（上传后由调用处删除）
	 * @param width 宽，0时为480
	 * @param height 高，0时为800
	 * @return 临时文件路径，失败返回null
	 */
	public static String saveSmallPicture(String filePath, int width, int height) {
		// A width or height of zero or less falls back to PicShrink's own constant, so passing (0,
		// 0) asks for its default size in both directions.
		Bitmap bitmap = PicShrink.compress(filePath, width > 0 ? width : PicShrink.WIDTH, height > 0 ? height : PicShrink.HEIGHT);
		if (bitmap == null) {
			return null;
		}
		try {
			// createTempFile puts a unique part between "small" and ".jpg", so two calls never
			// write into the same file.
			File file = File.createTempFile("small", ".jpg", MyApplication.getApplication().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 out of 100; the bitmap is recycled only after its bytes are written,
			// because a recycled bitmap can no longer be compressed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			bitmap.recycle();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
