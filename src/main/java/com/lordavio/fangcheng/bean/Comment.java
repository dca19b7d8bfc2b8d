/*
 * Read-only holder for one msg string, filled reflectively or left null.
 */
package com.lordavio.fangcheng.bean;

public class Comment {
	private String msg;

	public String getMsg() {
		return msg;
	}

}
