/*
 * Decodes an image file downsampled by a power of two, chosen from the file's size so that neither
 * side falls below the requested size.
 */
package com.lordavio.fangcheng.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按比例缩小读入的图片
 */
public class PicShrink {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/** 读入不超过480x800左右的图片，读不到返回null */
	public static Bitmap compress(String path) {
		return compress(path, WIDTH, HEIGHT);
	}

	static Bitmap compress(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The sample size doubles while halving once more would keep both sides at or above the
		// request. For 2000x3000 against 480x800, 1000x1500 passes and 500x750 fails on height, so
		// the sample is 2 and the result is 1000x1500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
