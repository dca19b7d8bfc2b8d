/*
 * Holds title, image, type and value strings for one item, built from JSON or left empty, and
 * Serializable for passing between components.
 */
package com.lordavio.fangcheng.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SlHomeItem implements Serializable {
	private String title;
	private String image;
	private String type;
	private String value;

	/**
	 * The empty constructor leaves all four fields null, while the JSON constructor sets empty
	 * strings for missing keys.
	 */
	public SlHomeItem() {
	}

	public SlHomeItem(JSONObject storeObject) {
		this.title = storeObject.optString("title");
		this.image = storeObject.optString("image");
		this.type = storeObject.optString("type");
		this.value = storeObject.optString("value");
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
