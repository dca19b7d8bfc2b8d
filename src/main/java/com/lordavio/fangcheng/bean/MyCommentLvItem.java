/*
 * Builds a comment record from one JSON object, keeping every field, including id and pid, as a
 * string.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class MyCommentLvItem {
	private String id;
	private String pid;
	private String title;
	private String comment;
	private String time;

	/**
	 * Because id and pid are read with optString, numeric JSON values arrive as text, so 12
	 * becomes "12".
	 */
	public MyCommentLvItem(JSONObject storeObject) {
		this.id = storeObject.optString("id");
		this.pid = storeObject.optString("pid");
		this.title = storeObject.optString("title");
		this.comment = storeObject.optString("comment");
		this.time = storeObject.optString("time");
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

}
