// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure HttpUtils
// reports for an IOException or an HTTP status other than 2xx.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
