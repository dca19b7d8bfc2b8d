/*
 * Base for the Robolectric tests. Before each test it starts a fresh replacement backend, and it
 * provides helpers to sign a member in through the app's preferences and to make one backend map
 * refuse, break down or answer with a page that is not JSON. Every waiting helper goes through
 * waitFor, which idles the main looper between polls, so replies posted by the app's network
 * threads get to run. Touch and scroll helpers feed ReFlashListView the events a user would
 * produce, and the assertion helpers check picture placeholders and dialogs through Robolectric
 * shadows.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Starts the backend replacement with its seed data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	/** Leaves the member logged in as LoginActivity does: a session of the backend's and the IM token. */
	protected String signIn(int memberId) {
		String session = backend.openSession(memberId);
		// These are the preference keys the app reads for its session and IM token; the token is
		// "im-" followed by the member id, so member 2 gets "im-2".
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), "plum_session_api", session);
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), "r_token", "im-" + memberId);
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), "login_status", "0");
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), "frag_status", "1");
		return session;
	}

	/** The backend answers the map with an error code (ec) other than 200, until the next test; returns its own answer. */
	protected Backend.Api refuse(String map, final int ec) {
		// The handler that was replaced is returned, so a test can put it back with
		// backend.api(map, old), as CouponTest does after it breaks the coupon list.
		return backend.api(map, new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				// Unlike breakDown, the app still receives an answer it can parse, and it has to
				// act on the ec it carries, for example 404.
				throw new Backend.Refused(ec, "refused");
			}
		});
	}

	/** The map's request fails in the network layer (HTTP 500), until the next test; returns its own answer. */
	protected Backend.Api breakDown(String map) {
		return backend.api(map, new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				throw new IllegalStateException("down");
			}
		});
	}

	/** The backend answers the map with a page that is not JSON, until the next test. */
	protected void answerNotJson(String map) {
		// The body is not a JSON object, so Utility.checkResult and the app's other JSON parsing
		// reject it.
		backend.page("/api.php?map=" + map, new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				return "<html>error</html>";
			}
		});
	}

	/** Runs the main looper until the condition holds, while the app's calls to the backend come back. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The wall-clock limit is 15 seconds; each round idles the looper and then sleeps 10 ms,
		// which gives network threads time to post their replies.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits until the list or grid holds n rows besides a list's header and footer rows. */
	protected void waitForRows(final AdapterView<?> view, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A ListView's adapter counts header and footer rows, so they are subtracted,
				// while other adapter views count none; for example, 1 header, 1 footer and 10
				// items give 12, which matches n = 10.
				int extra = view instanceof ListView
						? ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount() : 0;
				// A null adapter means the screen has not bound its list yet, and that counts as
				// not matched.
				return view.getAdapter() != null && view.getAdapter().getCount() - extra == n;
			}
		});
	}

	protected void waitForText(final TextView view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast that has since been
				// followed by another one no longer counts.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected void waitForVisibility(final View view, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == visibility;
			}
		});
	}

	/** Pulls the list down past its header and lets go, as a user does to reload it. */
	protected static void pull(ListView lv) {
		// Each pair is an action and a y coordinate: down at 0, moves to 1 and then to 1000, and
		// up at 1000, which makes a long downward drag before the release.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } };
		for (int[] move : moves) {
			// x stays 0, and both the down time and the event time are 0 for every event.
			lv.onTouchEvent(MotionEvent.obtain(0, 0, move[0], 0, move[1], 0));
		}
	}

	/** Scrolls the list to its end and lets it stop there, as a user does to load more; answers its footer's loading row. */
	protected static View scrollToEnd(ListView lv) {
		// Calling onScroll with first row 0 and with the visible and total counts both equal to
		// the row count puts the last row on screen; the idle state change has to come after it.
		int rows = lv.getAdapter().getCount();
		((ReFlashListView) lv).onScroll(lv, 0, rows, rows);
		((ReFlashListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The adapter's last row is taken as the footer, and its first child as the loading row
		// that the tests watch become visible and then gone.
		return ((ViewGroup) lv.getAdapter().getView(rows - 1, null, lv)).getChildAt(0);
	}

	/** The row's picture shows the placeholder and loads nothing, as no-picture mode or a missing address asks. */
	protected static void assertPlaceholder(View row, int id) {
		ImageView picture = (ImageView) row.findViewById(id);
		// A null loading URI means ImageLoader holds no pending address for this view.
		assertNull(ImageLoader.getInstance().getLoadingUriForView(picture));
		// The drawable must have been created from the placeholder resource, so any picture later
		// set on this view fails the check.
		assertEquals(R.drawable.placeholder_item, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Binds the row of an item with a picture again to one without before its download ends, as scrolling does:
	 * the row keeps the placeholder once a later download of that picture has shown.
	 */
	protected void assertRecycledRowKeepsItsPlaceholder(Adapter rows, int withPicture, int without, ViewGroup parent, int id)
			throws Exception {
		// Binding the same view to an item without a picture copies what scrolling does to a row
		// whose download is still running.
		View row = rows.getView(withPicture, null, parent);
		rows.getView(without, row, parent);
		final ImageView later = (ImageView) rows.getView(withPicture, null, parent).findViewById(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A fresh row showing a real picture proves that the download finished, so a late
				// result for the reused row would also have arrived by then.
				return later.getDrawable() != null
						&& shadowOf(later.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_item;
			}
		});
		assertPlaceholder(row, id);
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted, such as dismissing the dialog or starting an
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
