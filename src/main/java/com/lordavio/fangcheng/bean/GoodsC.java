/*
 * Pairs an ec string with a plain string data payload.
 */
package com.lordavio.fangcheng.bean;

public class GoodsC {
	private String ec;
	private String data;

	public String getEc() {
		return ec;
	}

	public String getData() {
		return data;
	}

}
