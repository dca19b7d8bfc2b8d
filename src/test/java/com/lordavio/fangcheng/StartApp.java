/*
 * Starts the app under Robolectric with native graphics and captures its first screen. setup()
 * takes MainActivity to resumed, a few rounds of sleeping and main-looper idling let background
 * answers arrive, then the window's shown texts are printed and drawn. texts is static so
 * StartTest can check screens with it.
 */
package com.lordavio.fangcheng;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (mvn -B test -Dtest=StartApp; the normal suite skips it): runs the backend
 * replacement, starts MainActivity as the launcher does, prints the first screen's texts and writes
 * its screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// frames only as the clock moves: the home tab's list header relayouts at every frame
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a few rounds for the backend's answers and the images to come back
		for (int i = 0; i < 4; i++) {
			// Sleeping lets worker threads finish in real time, then idleFor moves the paused
			// clock 50 ms and runs what they posted, along with the frames that are due; four
			// rounds give about 4 s real time and 200 ms looper time.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		View decor = main.getWindow().getDecorView();
		System.out.println("First screen: " + texts(decor));
		// At w360dp-h640dp-xhdpi the display is 720 by 1280 pixels; createBitmap throws on a zero
		// width or height, so the window must be laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** The texts of the TextViews shown under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown is false for a view that is hidden, detached or under a hidden ancestor, so such
		// a subtree adds nothing.
		if (!view.isShown()) {
			return texts;
		}
		// The view's own text comes before its children's, and empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
