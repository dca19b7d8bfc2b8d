/*
 * Loads the image named by the "PATH" extra through PicShrink.compress and shows it. On confirm it
 * cuts the centred square, writes it as a JPEG in the cache directory and returns that file's path
 * under "PATH" with RESULT_OK. If the image can't be loaded, the screen closes at once. If saving
 * fails, it closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.utils.PicShrink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示"PATH"的图片，确定后把居中的正方形存成文件，以"PATH"返回
 */
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.iv_crop)
	private ImageView iv_crop;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		ViewUtils.inject(this);
		// A null bitmap ends the activity here, before the crop button can be pressed.
		bitmap = PicShrink.compress(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			Toast.makeText(this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		iv_crop.setImageBitmap(bitmap);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.bt_crop)
	private void click_crop(View v) {
		// The square's side is the shorter dimension. For example, 800x600 gives size 600, an x
		// offset of (800-600)/2 = 100 and a y offset of 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		try {
			// createTempFile adds a unique part to the name, so each crop gets its own file in the
			// cache directory.
			File file = File.createTempFile("crop", ".jpg", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Intent data = new Intent();
			data.putExtra("PATH", file.getAbsolutePath());
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			Toast.makeText(this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
		}
		// Runs on success and on failure alike; only the success path calls setResult before it.
		finish();
	}
}
