/*
 * Builds an entry with author, text, counts and a list of attachment strings from one JSON object,
 * exposing each through getters.
 */
package com.lordavio.fangcheng.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSubLvItemNew {
	private int id;
	private int mid;
	private String title;
	private String img;
	private String content;
	private String nickname;
	private String avatar;
	private String time;
	private String date;
	private int count;
	private int like;
	// 图片地址
	private List<String> attachment = new ArrayList<String>();

	/**
	 * attachment is still an empty list here rather than null, because its field initializer runs
	 * for every constructor; the other fields stay null or 0.
	 */
	public HomeSubLvItemNew() {
	}

	public HomeSubLvItemNew(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.mid = storeObject.optInt("mid");
		this.title = storeObject.optString("title");
		this.img = storeObject.optString("img");
		this.content = storeObject.optString("content");
		this.nickname = storeObject.optString("nickname");
		this.avatar = storeObject.optString("avatar");
		this.time = storeObject.optString("time");
		this.date = storeObject.optString("date");
		this.count = storeObject.optInt("count");
		this.like = storeObject.optInt("like");
		// optJSONArray returns null when the key is missing or is not an array, so the loop is
		// skipped and attachment stays empty.
		JSONArray ja = storeObject.optJSONArray("attachment");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				// optString turns each element into text, so an array of "a.jpg" and 5 yields
				// "a.jpg" and "5".
				attachment.add(ja.optString(i));
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTime() {
		return time;
	}

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public int getLike() {
		return like;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller show up in this object.
	 */
	public List<String> getAttachment() {
		return attachment;
	}

}
