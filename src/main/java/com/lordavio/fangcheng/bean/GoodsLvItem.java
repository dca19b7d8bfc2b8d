/*
 * Holds one goods entry as an int id and five strings, filled either through setters or straight
 * from a JSONObject; prices stay as text and are never parsed.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class GoodsLvItem {
	private int id;
	private String name;
	private String img;
	private String brief;
	private String n_price;
	private String o_price;

	public GoodsLvItem() {
	}

	public GoodsLvItem(JSONObject storeObject) {
		// A null object leaves id at 0 and every string null. Otherwise a missing key gives 0 for
		// id and an empty string for the rest, because the opt getters never throw.
		if (storeObject != null) {
			this.id = storeObject.optInt("id");
			this.brief = storeObject.optString("brief");
			this.img = storeObject.optString("img");
			this.n_price = storeObject.optString("n_price");
			this.name = storeObject.optString("name");
			this.o_price = storeObject.optString("o_price");
		}
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getN_price() {
		return n_price;
	}

	public void setN_price(String n_price) {
		this.n_price = n_price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getO_price() {
		return o_price;
	}

	public void setO_price(String o_price) {
		this.o_price = o_price;
	}

}
