/*
 * Pairs an ec string with a DiscountDetails payload in data.
 */
package com.lordavio.fangcheng.bean;

public class DiscountDetailsC {
	private String ec;
	private DiscountDetails data;

	public String getEc() {
		return ec;
	}

	public DiscountDetails getData() {
		return data;
	}

}
