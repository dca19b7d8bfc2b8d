/*
 * Supplies one page of posts for category mc_id to a paging component. sendRequest builds a GET
 * URL with the page number and the value saved under plum_session_api, then sends it with xUtils
 * HttpUtils. A response counts as success only when its ec field reads "200", and its data list
 * then goes to onPageLoaded. A different code, unparsable JSON or a network failure calls
 * onPageFailed.
 */
package com.lordavio.fangcheng.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.king.refresh.PageAndRefreshRequestService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lordavio.fangcheng.bean.HomeSubLvItemNewC;
import com.lordavio.fangcheng.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类mc_id下的帖子，按页请求(api_post)，交给LoaderStoryAdapter
 */
public class StoryReuqest implements PageAndRefreshRequestService {
	private Context context;
	private int mc_id;

	public StoryReuqest(Context context, int mc_id) {
		this.context = context;
		this.mc_id = mc_id;
	}

	@Override
	public void sendRequest(int page, final OnRequestListener listener) {
		String url = "http://app.example/api.php?map=api_post&platform=android&version=1.0&mc_id=" + mc_id
				+ "&sc_id=0&page=" + page + "&plum_session_api=" + SPUtil.getStringValue(context, "plum_session_api");
		new HttpUtils().send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// optString turns a numeric 200 into "200" too, so either JSON form matches.
					if ("200".equals(new JSONObject(responseInfo.result).optString("ec"))) {
						listener.onPageLoaded(new Gson().fromJson(responseInfo.result, HomeSubLvItemNewC.class).getData());
						// The return skips the onPageFailed call below, which is reached only for
						// a non-200 code or a JSONException.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onPageFailed();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onPageFailed();
			}
		});
	}
}
