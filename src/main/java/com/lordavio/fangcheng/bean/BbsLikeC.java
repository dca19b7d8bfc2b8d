/*
 * Read-only holder pairing a string ec with a BbsLike data object.
 */
package com.lordavio.fangcheng.bean;

public class BbsLikeC {
	private String ec;
	private BbsLike data;

	public String getEc() {
		return ec;
	}

	public BbsLike getData() {
		return data;
	}

}
