/*
 * Builds a list entry from one JSON object, reading title, img, nickname and time as strings and
 * id, count and like as ints.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class HomeSubLvItem {
	private int id;
	private String title;
	private String img;
	private String nickname;
	private String time;
	private int count;
	private int like;

	/**
	 * Numbers sent as numeric strings are still converted by optInt; values that cannot be
	 * converted, like missing ones, become 0.
	 */
	public HomeSubLvItem(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.title = storeObject.optString("title");
		this.img = storeObject.optString("img");
		this.nickname = storeObject.optString("nickname");
		this.time = storeObject.optString("time");
		this.count = storeObject.optInt("count");
		this.like = storeObject.optInt("like");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public int getLike() {
		return like;
	}

}
