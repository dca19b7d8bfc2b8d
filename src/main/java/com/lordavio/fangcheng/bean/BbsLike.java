/*
 * Read-only holder with an int count and a msg string, filled reflectively or left at defaults.
 */
package com.lordavio.fangcheng.bean;

public class BbsLike {
	private int count;
	private String msg;

	public int getCount() {
		return count;
	}

	public String getMsg() {
		return msg;
	}

}
