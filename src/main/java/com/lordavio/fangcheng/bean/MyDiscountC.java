/*
 * Pairs an ec string with a list of MyDiscount entries.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class MyDiscountC {
	private String ec;
	private List<MyDiscount> data;

	public String getEc() {
		return ec;
	}

	public List<MyDiscount> getData() {
		return data;
	}

}
