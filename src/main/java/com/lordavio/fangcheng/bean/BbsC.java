/*
 * Read-only holder pairing a string ec with a Bbs data object.
 */
package com.lordavio.fangcheng.bean;

public class BbsC {
	private String ec;
	private Bbs data;

	public String getEc() {
		return ec;
	}

	public Bbs getData() {
		return data;
	}

}
