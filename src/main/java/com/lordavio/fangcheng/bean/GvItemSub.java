/*
 * Builds an id, mc_id, name and icon entry from one JSON object; GvItemAround inherits this
 * constructor as it stands.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class GvItemSub {
	private int id;
	private int mc_id;
	private String name;
	private String icon;

	/**
	 * An absent mc_id reads as 0 through optInt, so 0 also stands for a missing key.
	 */
	public GvItemSub(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.mc_id = storeObject.optInt("mc_id");
		this.name = storeObject.optString("name");
		this.icon = storeObject.optString("icon");
	}

	public int getId() {
		return id;
	}

	public int getMc_id() {
		return mc_id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

}
