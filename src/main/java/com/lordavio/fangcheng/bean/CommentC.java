/*
 * Carries the ec and em strings and a Comment payload in data, readable only through getters.
 */
package com.lordavio.fangcheng.bean;

public class CommentC {
	private String ec;
	private String em;
	private Comment data;

	public String getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}

	public Comment getData() {
		return data;
	}

}
