// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves. It does real HTTP with
// HttpURLConnection: send runs on a background thread and calls back on the main thread, sendSync
// runs in the calling thread. A status other than 2xx or an IOException is a failure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private Handler handler = new Handler(Looper.getMainLooper());
	private int timeout;// 毫秒
	private int retryCount = 0;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	// 这个替身不缓存响应, 任何大小都等于0
	public void configHttpCacheSize(int httpCacheSize) {
	}

	// IOException时重试的次数
	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	/**
	 * This returns nothing, so a request that has started can't be cancelled. In xUtils, send
	 * returns an HttpHandler, whose cancel stops the request.
	 */
	public void send(final HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<String> responseInfo = new ResponseInfo<String>(request(method, url));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(responseInfo);
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
		return new ResponseStream(request(method, url));
	}

	private String request(HttpMethod method, String url) throws HttpException {
		IOException error = null;
		for (int i = 0; i <= retryCount; i++) {
			try {
				return requestOnce(method, url);
			} catch (IOException e) {
				error = e;
			}
		}
		throw new HttpException(error.toString());
	}

	/**
	 * Failed connections are retried by request, but a non-2xx status is not: it throws
	 * HttpException out of the loop at once.
	 */
	private String requestOnce(HttpMethod method, String url) throws IOException, HttpException {
		URL target;
		try {
			// parsed as a URI, as xUtils does: characters outside ASCII go out percent-encoded
			target = new URL(new URI(url).toASCIIString());
		} catch (URISyntaxException e) {
			throw new HttpException(e.toString());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
