/*
 * Sends GET requests through one static AsyncHttpClient shared by all callers, so they share its
 * configuration; the handler receives the result.
 */
package com.lordavio.fangcheng.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 共用一个AsyncHttpClient发请求
 */
public class AsyncHttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
