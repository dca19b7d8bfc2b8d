/*
 * Fetches the newest Android version from the server with an asynchronous xUtils GET and compares
 * its numeric code with the installed versionCode. When the server's code is higher, a dialog
 * opens, and its positive button hands the download address to whatever app can view it.
 * Otherwise, and on any network or parsing failure, a toast appears only when the caller asked for
 * a visible check.
 */
package com.lordavio.fangcheng.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：向服务器查询最新版本，比本机版本新时提示下载
 */
public class VersionUpdateManager {
	private Activity mActivity;

	/**
	 * Every later toast, dialog and package lookup goes through the activity chosen here.
	 */
	public VersionUpdateManager(Activity activity) {
		// 标签页里的界面要用TabActivity弹对话框
		mActivity = activity.getParent() != null ? activity.getParent() : activity;
	}

	/** showNone为true时，没有新版本或查询失败也提示（“检查更新”） */
	public void checkUpdate(final boolean showNone) {
		// version=1.0 is sent the same on every call; the decision rests only on the returned
		// data.code.
		String url = Constants.SERVER + "api.php?map=api_index_version&platform=android&version=1.0";
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
					// For example, a server code of 5 against an installed 4 opens the dialog,
					// while 4 against 4 only shows a toast when showNone is true; a missing data
					// or code throws and is handled as a failure.
					if (data.getInt("code") > getVersionCode()) {
						showUpdateDialog(data);
					} else if (showNone) {
						ToastUtils.showShort(mActivity, mActivity.getString(R.string.version_newest));
					}
				} catch (JSONException e) {
					// Parse errors take the same path as network errors, with a null
					// HttpException, so they too show a toast only when showNone is true.
					onFailure(null, e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (showNone) {
					ToastUtils.showShort(mActivity, mActivity.getString(R.string.version_check_fail));
				}
			}
		});
	}

	private int getVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With 0 as the fallback, any positive server code counts as newer.
			return 0;
		}
	}

	private void showUpdateDialog(JSONObject data) throws JSONException {
		// The reply can arrive after the activity has begun to close, and a dialog shown on a
		// closing window would fail, so nothing is shown.
		if (mActivity.isFinishing()) {
			return;
		}
		// url and name are required and throw if they are missing, while optString lets note fall
		// back to an empty string.
		final String apkUrl = data.getString("url");
		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.version_found, data.getString("name")))
				.setMessage(data.optString("note"))
				.setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download address is opened with ACTION_VIEW; the "later" button has
						// no listener and only closes the dialog.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				}).setNegativeButton(R.string.version_later, null).show();
	}
}
