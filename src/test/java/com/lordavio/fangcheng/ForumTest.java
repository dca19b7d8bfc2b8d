/*
 * Robolectric tests of the forum screens: post lists, a post's page, its comments, writing and
 * editing posts through a web form, picture picking, cropping and upload, and the picture viewer.
 * Each test builds screens from intents made by extras, drives them with taps, with plum links fed
 * to the web view's client, and with results handed back between screens. It then checks the views
 * and the rows the shared backend holds. Pictures answers media store queries for the pickers and
 * file choosers; mediaStore registers it and resets its static fields before every test, so one
 * test's paths cannot reach the next.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavio.fangcheng.db.dao.LikeIdDao;
import com.lordavio.fangcheng.myui.HackyViewPager;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

public class ForumTest extends AppTestBase {

	/** The device's media store: the pictures the test puts in it. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so a test sets it before any screen queries. Each path becomes one row, and a
		 * null entry gives a row whose only value is null.
		 */
		static String[] paths = {};
		/** False for a store without the column asked for. */
		static boolean hasColumn;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With the column, the cursor has exactly the columns asked for and each row carries
			// the path as its single value. MatrixCursor.addRow throws when the row length differs
			// from the column count, so only a one-column projection works. Without the column,
			// the cursor has no columns at all, so a lookup of the path column by name finds
			// nothing.
			MatrixCursor cursor = new MatrixCursor(hasColumn ? projection : new String[0]);
			for (String path : paths) {
				cursor.addRow(hasColumn ? new Object[] { path } : new Object[0]);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Queries are all the provider serves; type, insert, delete and update answer null or
			// zero changes.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Registered before each test under the media store's authority, so the screens' media
		// queries reach Pictures. The static fields are reset right after because they outlive a
		// single test.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Pictures.paths = new String[0];
		Pictures.hasColumn = true;
	}

	@Test
	public void subCategoryLikesAndAnotherMembersPostsListPageAndOpenAPost() throws Exception {
		// Sub-category 103 of main category 76: the first page brings 10 rows and loadingMore a
		// second page of 2, making 12.
		BbsListActivity list = Robolectric.buildActivity(BbsListActivity.class,
				extras(BbsListActivity.class, "id", 103, "mc_id", 76)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_bbs_main);
		waitForRows(lv, 10);
		list.loadingMore();
		waitForRows(lv, 12);
		// Position 1 is the first post, because position 0 of the list is its refresh header; that
		// post's id is 12.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BbsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("id", 0));
		// The click made right after the reload starts still opens post 12, so the old rows stay
		// in place until the reload's 10 rows arrive.
		list.onReflash();
		lv.performItemClick(null, 1, 0);
		assertEquals(12, shadowOf(list).getNextStartedActivity().getIntExtra("id", 0));
		waitForRows(lv, 10);

		signIn(1);
		// Signed in as member 1, the mylike list brings 3 rows and hides the iv_mypost button.
		list = Robolectric.buildActivity(BbsListActivity.class, extras(BbsListActivity.class, "mylike", 1)).setup().get();
		lv = (ListView) list.findViewById(R.id.lv_bbs_main);
		waitForRows(lv, 3);
		assertEquals(View.GONE, list.findViewById(R.id.iv_mypost).getVisibility());
		assertEquals("方城县新建体育馆开工", rowText(lv, 0, R.id.tv_more_content));

		// An empty stored session signs the member out; the list built with mylike 3 and id 3
		// still loads 7 rows, the last with a nickname from the backend.
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), "plum_session_api", "");
		list = Robolectric.buildActivity(BbsListActivity.class, extras(BbsListActivity.class, "mylike", 3, "id", 3)).setup().get();
		lv = (ListView) list.findViewById(R.id.lv_bbs_main);
		waitForRows(lv, 7);
		assertEquals("老王", rowText(lv, 6, R.id.iv_more_nickname));
		// Once member 3 has no posts left, the reload empties the list rather than keeping the old
		// 7 rows.
		backend.removeWhere("posts", "member_id", 3);
		list.onReflash();
		waitForRows(lv, 0);
	}

	@Test
	public void aForumListThatIsRefusedOrUnreachableStopsLoadingAndHoldsNoOldRows() throws Exception {
		BbsListActivity list = Robolectric.buildActivity(BbsListActivity.class,
				extras(BbsListActivity.class, "id", 103, "mc_id", 76)).setup().get();
		ListView lv = lv(list);
		waitForRows(lv, 10);
		refuseMoreAndReload(lv);
		// The adapter also counts the header and the footer, so a count of 2 means no post rows
		// are left after the refused page and reload.
		assertEquals(0, lv.getAdapter().getCount() - 2);

		list = Robolectric.buildActivity(BbsListActivity.class, extras(BbsListActivity.class, "mylike", 3, "id", 3)).setup().get();
		waitForRows(lv(list), 7);
		// The other-member list's endpoint now fails outright: the reload shows the
		// network-failure toast and again drops the old rows.
		breakDown("api_user_other_post");
		list.onReflash();
		waitForToast("获取网络信息失败");
		assertEquals(0, lv(list).getAdapter().getCount() - 2);
	}

	@Test
	public void aPostShowsItsPageAndLikesSharesReportsAndOpensItsComments() throws Exception {
		signIn(1);
		final BbsDetailsActivity details = Robolectric.buildActivity(BbsDetailsActivity.class,
				extras(BbsDetailsActivity.class, "id", 12)).setup().get();
		TextView like = (TextView) details.findViewById(R.id.tv_like);
		// The like count arrives from the backend as 3 and the view count as 12. The page body
		// goes into the WebView as data with a base URL.
		waitForText(like, "3");
		assertEquals("12", ((TextView) details.findViewById(R.id.tv_count)).getText().toString());
		WebView page = (WebView) details.findViewById(R.id.detail);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("小区门口的樱花开了"));

		// Tapping praise on a liked post unlikes it: the count drops from 3 to 2 and id 12 leaves
		// the local like store. A second tap restores both, so the local store follows the toggle.
		details.findViewById(R.id.ll_praise).performClick();
		waitForText(like, "2");
		assertFalse(new LikeIdDao(details).getAllIds().contains("12"));
		details.findViewById(R.id.ll_praise).performClick();
		waitForText(like, "3");
		assertTrue(new LikeIdDao(details).getAllIds().contains("12"));

		details.findViewById(R.id.ll_share).performClick();
		waitForToast("分享成功！");
		// The share is recorded under the signed-in member's id, 1.
		assertEquals(1, backend.table("shares").get(0).getAsJsonObject().get("member_id").getAsInt());

		details.findViewById(R.id.ll_complain).performClick();
		// The report asks for confirmation first; the stored report carries post id 12.
		confirm();
		waitForToast("举报成功");
		assertEquals(12, backend.table("reports").get(0).getAsJsonObject().get("pid").getAsInt());

		details.findViewById(R.id.ll_comment).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(BbsCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("id", 0));

		// A non-JSON answer for the details makes a freshly built screen show the no-network toast
		// instead of failing.
		answerNotJson("api_post_details");
		Robolectric.buildActivity(BbsDetailsActivity.class, extras(BbsDetailsActivity.class, "id", 12)).setup();
		waitForToast(details.getString(R.string.have_no_net));
	}

	@Test
	public void commentsPageAndAReplyIsPosted() throws Exception {
		signIn(2);
		BbsCommentActivity comments = Robolectric.buildActivity(BbsCommentActivity.class,
				extras(BbsCommentActivity.class, "id", 12)).setup().get();
		ListView lv = (ListView) comments.findViewById(R.id.lv_comment);
		waitForRows(lv, 10);
		assertEquals("12楼", rowText(lv, 0, R.id.tv_lou));
		comments.loadingMore();
		waitForRows(lv, 12);

		// Tapping reply on data row 2 stores that comment's id, 10, in shared preferences. The
		// posted comment reads it back as reply_id, and after posting it is cleared to an empty
		// string so the next comment is no reply.
		row(lv, 2).findViewById(R.id.iv_reply).performClick();
		assertEquals("10", SPUtil.getStringValue(comments, "reply_id"));
		// The space and the ampersand check that the text reaches the backend unchanged.
		comments.et_comment.setText("南街 已排水&通车");
		comments.findViewById(R.id.bt_comment).performClick();
		waitForToast("评论成功");
		JsonObject last = last("comments");
		assertEquals("南街 已排水&通车", last.get("content").getAsString());
		assertEquals(10, last.get("reply_id").getAsInt());
		assertEquals(2, last.get("member_id").getAsInt());
		// The list reloads its first page; row 0 then shows the new reply with the replied-to
		// member's name in front.
		waitForRows(lv, 10);
		assertEquals("【回复城城】：南街 已排水&通车", rowText(lv, 0, R.id.tv_more_content));
		assertEquals("", SPUtil.getStringValue(comments, "reply_id"));
	}

	@Test
	public void anEmptyOrRefusedCommentIsNotPostedAndALoggedOutMemberIsSentToLogin() throws Exception {
		BbsCommentActivity comments = Robolectric.buildActivity(BbsCommentActivity.class,
				extras(BbsCommentActivity.class, "id", 12)).setup().get();
		final ListView lv = (ListView) comments.findViewById(R.id.lv_comment);
		waitForRows(lv, 10);
		int before = backend.table("comments").size();
		// With the box empty the click only toasts. idle runs the looper, so any request the click
		// had queued would reach the backend before the counts are compared.
		comments.findViewById(R.id.bt_comment).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(before, backend.table("comments").size());
		// Logged out, tapping the input box sends the member to the login screen.
		comments.et_comment.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		// logged out, the backend refuses the comment; the list still takes the next page
		comments.et_comment.setText("好");
		// Logged out, the backend refuses the text, and the failure toast must still appear.
		comments.findViewById(R.id.bt_comment).performClick();
		waitForToast("评论失败");
		comments.loadingMore();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCount includes the header and the footer, so 12 comments give a count of 14.
				return lv.getCount() - 2 == 12;
			}
		});
	}

	@Test
	public void writingAPostLoadsTheFormPageWhoseLinksWork() throws Exception {
		String session = signIn(1);
		MyPostActivity post = Robolectric.buildActivity(MyPostActivity.class,
				extras(MyPostActivity.class, "post", 1, "mc_id", 76, "sc_id", 0, "type", 5)).setup().get();
		WebView web = (WebView) post.findViewById(R.id.detail);
		// The form URL carries the session, then the mc_id, sc_id and type extras.
		String url = Constants.SERVER + "post/addnew?plum_session_api=" + session + "&mc_id=76&sc_id=0&type=5";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Plum links are fed straight to the WebViewClient, as a tap on a link inside the page
		// would be.
		link(web, "plum://plum;action=getLocation;plumend");
		Intent map = shadowOf(post).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		// The map answers with result code 4. The page receives longitude first and latitude
		// second, so 33.25 and 113.0 become fetchLocation(113.0,33.25).
		shadowOf(post).receiveResult(map, 4, new Intent().putExtra("latitude", 33.25).putExtra("longitude", 113.0));
		assertEquals("javascript:fetchLocation(113.0,33.25)", shadowOf(web).getLastLoadedUrl());
		// navBack closes the screen with result code 30; the edit test below passes that result on
		// to its list.
		link(web, "plum://plum;action=navBack;plumend");
		assertEquals(30, shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
	}

	@Test
	public void onePictureIsCroppedToASquareAndUploadedIntoThePage() throws Exception {
		// A 300 by 200 picture, so the cropper must change its shape to give a square.
		Pictures.paths = new String[] { picture("a.png", 300, 200) };
		signIn(1);
		MyPostActivity post = Robolectric.buildActivity(MyPostActivity.class,
				extras(MyPostActivity.class, "post", 1, "mc_id", 76, "sc_id", 103)).setup().get();
		WebView web = (WebView) post.findViewById(R.id.detail);
		// With multi=1 only one picture can be picked, so tapping it ends the picker, and the
		// caller then starts the cropper with the picture's path.
		Activity photos = choose(post, web, "plum://plum;action=uploadImg;width=200;height=200;multi=1;plumend");
		((AdapterView<?>) photos.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
		Intent crop = handBack(post, photos);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(Pictures.paths[0], crop.getStringExtra("PATH"));

		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.bt_crop).performClick();
		Bitmap square = BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("PATH"));
		assertEquals(square.getWidth(), square.getHeight());
		handBack(post, cropper);
		String js = waitForJs(web, "javascript:fetchImgPath('http://images.example/upload/");
		// The prefix javascript:fetchImgPath(' is 25 characters long, so substring(25, length - 2)
		// keeps the quoted URL between it and the closing quote and bracket. The uploaded file is
		// fetched back from that URL and must still be square.
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(js.substring(25, js.length() - 2)).openStream());
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
	}

	@Test
	public void severalPicturesFromAnAlbumAreUploadedIntoThePage() throws Exception {
		// Two real files go in the Pictures folder; the third path lies in another folder and has
		// no file behind it.
		Pictures.paths = new String[] { picture("a.png", 40, 30), picture("b.png", 30, 40), "/sdcard/Other/c.png" };
		signIn(1);
		MyPostActivity post = Robolectric.buildActivity(MyPostActivity.class,
				extras(MyPostActivity.class, "post", 1, "mc_id", 76, "sc_id", 103)).setup().get();
		WebView web = (WebView) post.findViewById(R.id.detail);
		Activity photos = choose(post, web, "plum://plum;action=uploadImg;width=600;height=600;multi=9;plumend");
		photos.findViewById(R.id.bt_album).performClick();
		idle();
		ListView albums = (ListView) photos.findViewById(R.id.lv_album);
		// There are three album rows; row 1 is the Pictures folder with its two files.
		assertEquals(3, albums.getAdapter().getCount());
		assertEquals("Pictures(2)", rowText(albums, 1, R.id.tv_album));
		albums.performItemClick(null, 1, 0);
		idle();
		AdapterView<?> wall = (AdapterView<?>) photos.findViewById(R.id.gv_photo);
		assertEquals(2, wall.getAdapter().getCount());
		wall.performItemClick(null, 0, 0);
		wall.performItemClick(null, 1, 0);
		TextView confirm = (TextView) photos.findViewById(R.id.bt_right);
		// The confirm button's label counts the pictures picked so far.
		assertEquals("确定(2)", confirm.getText().toString());
		confirm.performClick();
		handBack(post, photos);
		String js = waitForJs(web, "javascript:fetchImgsPath(");
		// Two uploaded URLs in the script split it into three parts.
		assertEquals(3, js.split("images.example").length);
		waitForToast("上传成功");
	}

	@Test
	public void anUploadTheBackendRefusesLeavesThePageAsItWas() throws Exception {
		// Robolectric now refuses data that is no image, so the empty note.png cannot be decoded.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
		new FileOutputStream(text).close();
		Pictures.paths = new String[] { text.getPath() };
		signIn(1);
		MyPostActivity post = Robolectric.buildActivity(MyPostActivity.class,
				extras(MyPostActivity.class, "post", 1, "mc_id", 76, "sc_id", 103)).setup().get();
		WebView web = (WebView) post.findViewById(R.id.detail);
		String page = shadowOf(web).getLastLoadedUrl();
		Activity photos = choose(post, web, "plum://plum;action=uploadImg;multi=9;plumend");
		((AdapterView<?>) photos.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
		photos.findViewById(R.id.bt_right).performClick();
		handBack(post, photos);
		waitForToast("上传失败");
		// The failed upload loads nothing into the page, so its last URL is still the form.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		Pictures.paths = new String[] { picture("a.png", 40, 30) };
		// In the second round the picture is valid but the upload endpoint fails. The old toast is
		// cleared so that the wait needs a new one.
		breakDown("api_img_uploads");
		ShadowToast.reset();
		photos = choose(post, web, "plum://plum;action=uploadImg;multi=9;plumend");
		((AdapterView<?>) photos.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
		photos.findViewById(R.id.bt_right).performClick();
		handBack(post, photos);
		waitForToast("上传失败");
	}

	@Test
	public void myPostsAreDeletedAndEditedThroughTheEditPage() throws Exception {
		String session = signIn(1);
		MyBbsListActivity mine = Robolectric.buildActivity(MyBbsListActivity.class,
				extras(MyBbsListActivity.class, "myfatie", 1)).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_bbs_main);
		waitForRows(lv, 7);
		// Deleting data row 0, post 19, asks for confirmation. The list then reloads with 6 rows,
		// and the backend no longer has the post.
		row(lv, 0).findViewById(R.id.bt_delete).performClick();
		confirm();
		waitForToast("删除成功");
		waitForRows(lv, 6);
		assertEquals(null, backend.find("posts", 19));
		// With picSwitch set, rows built afterwards show the placeholder instead of their picture.
		SPUtil.setBooleanValue(mine, "picSwitch", true);
		assertPlaceholder(row(lv, 0), R.id.iv_more_icon);

		row(lv, 0).findViewById(R.id.bt_edit).performClick();
		confirm();
		Intent editing = shadowOf(mine).getNextStartedActivity();
		assertEquals(1, editing.getIntExtra("ismybbs", 0));
		// The edit screen is built from the intent the list started, so its page URL carries post
		// 16 and the session.
		MyEditActivity edit = Robolectric.buildActivity(MyEditActivity.class, editing).setup().get();
		WebView web = (WebView) edit.findViewById(R.id.detail);
		String url = Constants.SERVER + "post/addnew?plum_session_api=" + session + "&pid=16";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the edit page's form saves the post at the backend
		backend.find("posts", 16).addProperty("title", "改");
		link(web, "plum://plum;action=navBack;plumend");
		assertEquals(30, shadowOf(edit).getResultCode());
		// The edit screen's result goes back to the list under the intent the list started. The
		// list reloads, and row 0 shows the title changed at the backend.
		shadowOf(mine).receiveResult(editing, 30, shadowOf(edit).getResultIntent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "改".equals(rowText(lv(mine), 0, R.id.tv_more_content));
			}
		});
		// once my last post is gone, the reload comes back empty
		backend.removeWhere("posts", "member_id", 1);
		mine.onReflash();
		waitForRows(lv, 0);
	}

	@Test
	public void myPostListsStopLoadingWhenNothingComesAndOpenTheRowTapped() throws Exception {
		LikeIdDao likes = new LikeIdDao(RuntimeEnvironment.getApplication());
		MyBbsListActivity liked = Robolectric.buildActivity(MyBbsListActivity.class,
				extras(MyBbsListActivity.class, "mylike", 1)).setup().get();
		// The liked list with no liked ids hides its progress bar at once.
		assertEquals(View.GONE, liked.findViewById(R.id.progressbar).getVisibility());
		// With one id in the local like store, the reload builds an adapter. After the id is
		// removed, a pull ends with the header at rest and no post rows.
		likes.add("12");
		liked.onReflash();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv(liked).getAdapter() != null;
			}
		});
		likes.delete("12");
		pull(lv(liked));
		assertEquals("下拉可以刷新", headerTip(lv(liked)).getText().toString());
		assertEquals(0, lv(liked).getAdapter().getCount() - 2);

		MyBbsListActivity mine = Robolectric.buildActivity(MyBbsListActivity.class,
				extras(MyBbsListActivity.class, "id", 103, "mc_id", 76)).setup().get();
		ListView lv = lv(mine);
		waitForRows(lv, 10);
		// The refused page and reload leave the rows in place, so position 1 still opens post 12.
		refuseMoreAndReload(lv);
		lv.performItemClick(null, 1, 0);
		assertEquals(12, shadowOf(mine).getNextStartedActivity().getIntExtra("id", 0));
		// A newly built screen hides its progress bar once its first load has ended.
		mine = Robolectric.buildActivity(MyBbsListActivity.class, extras(MyBbsListActivity.class, "id", 103, "mc_id", 76)).setup().get();
		final View progress = mine.findViewById(R.id.progressbar);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void theEditPageAnswersItsFileChooserAndReportsAFailedUpload() throws Exception {
		signIn(1);
		// The edit screen is opened on post 16.
		Intent editing = extras(MyEditActivity.class, "ismybbs", 1, "id", 16);
		MyEditActivity edit = Robolectric.buildActivity(MyEditActivity.class, editing).setup().get();
		WebView web = (WebView) edit.findViewById(R.id.detail);
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The chooser hands the page the picked URI in three cases: when the media store gives a
		// path for it, when it gives a null path, and when it lacks the path column.
		assertEquals(picked, fileChosen(edit, web, picked));
		Pictures.paths = new String[] { null };
		assertEquals(picked, fileChosen(edit, web, picked));
		Pictures.hasColumn = false;
		assertEquals(picked, fileChosen(edit, web, picked));
		Pictures.hasColumn = true;

		Pictures.paths = new String[] { picture("a.png", 40, 30) };
		// An upload whose endpoint fails must still close the dialog the upload showed.
		breakDown("api_img_uploads");
		Activity photos = choose(edit, web, "plum://plum;action=uploadImg;multi=9;plumend");
		((AdapterView<?>) photos.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
		photos.findViewById(R.id.bt_right).performClick();
		handBack(edit, photos);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void aPostsPicturesOpenSwipeableFromTheOneTapped() throws Exception {
		final ArrayList<String> pictures = new ArrayList<String>();
		for (String name : new String[] { "p1.png", "p2.png", "p3.png" }) {
			// Each picture is stored at the backend and addressed under the images host. The
			// viewer opens at item 1 of the 3.
			pictures.add("http://images.example" + backend.store(name, bytes(picture(name, 20, 20))));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
		intent.putExtra("piclist", pictures);
		intent.putExtra("item", 1);
		intent.putExtra("isbbs_item", 1);
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		assertEquals("帖子图片", ((TextView) viewer.findViewById(R.id.titleText)).getText().toString());
		final HackyViewPager pager = (HackyViewPager) ((android.view.ViewGroup) viewer.findViewById(R.id.ll_viewpager)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until the pager holds three page views, each with a drawable, so all three
				// pictures have loaded; the cast expects every child to be a PhotoView.
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (((PhotoView) pager.getChildAt(i)).getDrawable() == null) {
						return false;
					}
				}
				return pager.getChildCount() == 3;
			}
		});
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
	}

	// ---- helpers ----

	private static Intent extras(Class<?> screen, Object... pairs) {
		// The pairs alternate a String key and an Integer value. An odd count throws
		// ArrayIndexOutOfBoundsException and a non-Integer value throws ClassCastException;
		// extras(X, "id", 12) gives one int extra, id = 12.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < pairs.length; i += 2) {
			intent.putExtra((String) pairs[i], (Integer) pairs[i + 1]);
		}
		return intent;
	}

	/** Taps the page's upload link, picks 本地图片 and opens the picture picker it starts. */
	private Activity choose(Activity post, WebView web, String link) {
		link(web, link);
		// Item 0 of the upload dialog picks from the device's pictures.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(post).getNextStartedActivity();
		assertEquals(PhotoSelectFragAty.class.getName(), pick.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoSelectFragAty.class, pick).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it; answers what that starts next. */
	private Intent handBack(Activity caller, Activity done) {
		// The result must come from a finished screen. Its own intent names the caller's request
		// being answered, and the caller's next started screen is returned, or null when it starts
		// none.
		assertTrue(done.isFinishing());
		Intent started = done.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		return shadowOf(caller).getNextStartedActivity();
	}

	/** Opens the page's file chooser, answers the picker with the picture and returns what the page is given. */
	private static Uri fileChosen(Activity edit, WebView web, Uri picture) throws Exception {
		// A one-element array, because the anonymous callback can only write through a final
		// reference; it stays null if the callback never runs.
		final Uri[] given = new Uri[1];
		Object client = shadowOf(web).getWebChromeClient();
		// openFileChooser is looked up by reflection on the client's runtime class. Without a
		// public one-argument form, getMethod throws NoSuchMethodException.
		client.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(client, new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				given[0] = value;
			}
		});
		Intent pick = shadowOf(edit).getNextStartedActivity();
		// The picker answers RESULT_OK with the picture as the intent's data.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return given[0];
	}

	/** The backend refuses the list's next page and then its reload: the footer and the header close again. */
	private void refuseMoreAndReload(ListView lv) throws Exception {
		// HTTP 500 for the post endpoint. First the footer shows while the next page is asked for
		// and hides when that fails; then a pull sets the header tip to refreshing and back.
		refuse("api_post", 500);
		View loading = scrollToEnd(lv);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitForVisibility(loading, View.GONE);
		pull(lv);
		assertEquals("正在刷新...", headerTip(lv).getText().toString());
		waitForText(headerTip(lv), "下拉可以刷新");
	}

	/** The tip of the list's pull-to-refresh header. */
	private static TextView headerTip(ListView lv) {
		// Position 0 of the full adapter is the refresh header; its second child is the tip.
		return (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(1);
	}

	private static void link(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** A picture file of the device. */
	private static String picture(String name, int w, int h) throws Exception {
		// All pictures go into the cache dir's Pictures folder, so the pictures one test makes
		// share a folder and an album.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF1E88E5);
		OutputStream out = new FileOutputStream(file);
		// The PNG is written at full quality and the stream closed before the path is returned, so
		// readers see the whole file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private static byte[] bytes(String path) throws Exception {
		return java.nio.file.Files.readAllBytes(new File(path).toPath());
	}

	private JsonObject last(String table) {
		// The table's last row is its latest insert; on an empty table get(-1) throws.
		JsonElement e = backend.table(table).get(backend.table(table).size() - 1);
		return e.getAsJsonObject();
	}

	private static ListView lv(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_bbs_main);
	}

	private static View row(ListView lv, int i) {
		// Header and footer views are unwrapped, so i counts data rows only: row(lv, 0) is the
		// first post, which is position 1 for performItemClick.
		android.widget.ListAdapter adapter = lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		// A freshly built row view, not the one on screen.
		return adapter.getView(i, null, lv);
	}

	private static String rowText(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private String waitForJs(final WebView web, final String start) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith(start);
			}
		});
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void idle() {
		// Runs every task queued on the main looper now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
