// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: holds the request methods
// HttpUtils takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET exists here. xUtils also has POST, PUT, DELETE, HEAD and other methods.
		 */
		GET
	}
}
