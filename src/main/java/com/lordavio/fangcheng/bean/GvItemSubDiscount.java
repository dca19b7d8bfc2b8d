/*
 * Builds an id, name and icon entry from one JSON object, with getters only.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class GvItemSubDiscount {
	private int id;
	private String name;
	private String icon;

	/**
	 * optInt and optString give 0 and an empty string for missing keys, so this never throws on
	 * absent fields.
	 */
	public GvItemSubDiscount(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.name = storeObject.optString("name");
		this.icon = storeObject.optString("icon");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

}
