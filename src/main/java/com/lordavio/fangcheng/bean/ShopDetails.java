/*
 * Builds a detail record from one JSON object, turning id and owner_id into ints and coordinates
 * into doubles while keeping counts, times and attachment as text.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class ShopDetails {
	private int id;
	private String name;
	private String logo;
	private String brief;
	private String address;
	private String mobile;
	private String open_time;
	private String close_time;
	private int owner_id;
	private String owner_name;
	private String click;
	private String goods_count;
	private String attach_count;
	private String number;
	private String attachment;
	private double lng;
	private double lat;

	public ShopDetails(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.name = storeObject.optString("name");
		this.logo = storeObject.optString("logo");
		this.brief = storeObject.optString("brief");
		this.address = storeObject.optString("address");
		this.mobile = storeObject.optString("mobile");
		this.open_time = storeObject.optString("open_time");
		this.close_time = storeObject.optString("close_time");
		// owner_id reads 0 when absent, the same as an explicit 0.
		this.owner_id = storeObject.optInt("owner_id");
		this.owner_name = storeObject.optString("owner_name");
		// click, goods_count and attach_count stay strings, so a value sent as 7 arrives as "7".
		this.click = storeObject.optString("click");
		this.goods_count = storeObject.optString("goods_count");
		this.attach_count = storeObject.optString("attach_count");
		// The null fallback makes number null rather than an empty string when the key is missing,
		// so getNumber callers must handle null, unlike the other string fields here.
		this.number = storeObject.optString("number", null);
		// attachment is read as one string; a JSON array under this key is stored in its text
		// form.
		this.attachment = storeObject.optString("attachment");
		// lng and lat become NaN when missing or non-numeric.
		this.lng = storeObject.optDouble("lng");
		this.lat = storeObject.optDouble("lat");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getBrief() {
		return brief;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOpen_time() {
		return open_time;
	}

	public String getClose_time() {
		return close_time;
	}

	public int getOwner_id() {
		return owner_id;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getClick() {
		return click;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public String getAttach_count() {
		return attach_count;
	}

	public String getNumber() {
		return number;
	}

	public String getAttachment() {
		return attachment;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

}
