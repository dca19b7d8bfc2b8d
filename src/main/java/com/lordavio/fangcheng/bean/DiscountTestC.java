/*
 * Pairs an ec string with a plain string data payload.
 */
package com.lordavio.fangcheng.bean;

public class DiscountTestC {
	private String ec;
	private String data;

	public String getEc() {
		return ec;
	}

	public String getData() {
		return data;
	}

}
