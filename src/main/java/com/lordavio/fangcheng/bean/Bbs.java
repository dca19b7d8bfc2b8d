/*
 * Read-only holder with three int counts (count, like, mylike), a Share object and an html string;
 * unfilled ints stay 0.
 */
package com.lordavio.fangcheng.bean;

public class Bbs {
	private int count;
	private int like;
	private int mylike;
	private Share share;
	private String html;

	public int getCount() {
		return count;
	}

	public int getLike() {
		return like;
	}

	public int getMylike() {
		return mylike;
	}

	public Share getShare() {
		return share;
	}

	public String getHtml() {
		return html;
	}

}
