/*
 * Holds a list entry with title, img, brief, shop and a start and end pair, filled either from
 * JSON or left empty.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class HomeSubLvItem3 {
	private int id;
	private String title;
	private String img;
	private String brief;
	private String shop;
	private String start;
	private String end;

	/**
	 * The no-argument constructor leaves every string null and id 0, unlike the JSON constructor,
	 * which gives empty strings for absent keys.
	 */
	public HomeSubLvItem3() {
	}

	public HomeSubLvItem3(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.title = storeObject.optString("title");
		this.img = storeObject.optString("img");
		this.brief = storeObject.optString("brief");
		this.shop = storeObject.optString("shop");
		this.start = storeObject.optString("start");
		this.end = storeObject.optString("end");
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

	public String getBrief() {
		return brief;
	}

	public String getShop() {
		return shop;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

}
