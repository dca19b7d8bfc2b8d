/*
 * Builds a grid entry from one JSON object, copying id, name, icon, type, position and add in the
 * constructor.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class GvItem {
	private int id;
	private String name;
	private String icon;
	private int type;
	private int position;
	private String add;

	/**
	 * Missing int keys become 0 and missing string keys become empty strings, so an absent type or
	 * position cannot be told apart from an explicit 0.
	 */
	public GvItem(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.name = storeObject.optString("name");
		this.icon = storeObject.optString("icon");
		this.type = storeObject.optInt("type");
		this.position = storeObject.optInt("position");
		this.add = storeObject.optString("add");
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

	public int getType() {
		return type;
	}

	public int getPosition() {
		return position;
	}

	public String getAdd() {
		return add;
	}

}
