/*
 * Builds a read-only comment row from one JSON object, copying every field once in the constructor
 * and exposing each through a getter.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class CommentLvItem {
	private int id;
	private int mid;
	private String nikename;
	private String head;
	private String content;
	private String createtime;
	private String isreply;
	private String reply_name;
	private int floor;

	/**
	 * Uses the opt accessors so a missing key never throws: absent int keys such as id, mid and
	 * floor become 0, and absent string keys become empty strings. A null argument throws
	 * NullPointerException on the first read.
	 */
	public CommentLvItem(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.mid = storeObject.optInt("mid");
		this.nikename = storeObject.optString("nikename");
		this.head = storeObject.optString("head");
		this.content = storeObject.optString("content");
		this.createtime = storeObject.optString("createtime");
		this.isreply = storeObject.optString("isreply");
		this.reply_name = storeObject.optString("reply_name");
		this.floor = storeObject.optInt("floor");
	}

	public int getId() {
		return id;
	}

	public int getMid() {
		return mid;
	}

	public String getNikename() {
		return nikename;
	}

	public String getHead() {
		return head;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getIsreply() {
		return isreply;
	}

	public String getReply_name() {
		return reply_name;
	}

	public int getFloor() {
		return floor;
	}

}
