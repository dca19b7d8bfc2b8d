/*
 * Builds a list entry with name, contact, opening-time, distance and coordinate fields from one
 * JSON object in a single constructor pass.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

public class HomeSubLvItem2 {
	private int id;
	private String name;
	private String logo;
	private String brief;
	private String address;
	private String telephone;
	private String opentime;
	private String closetime;
	private String distance;
	private int count;
	private double lng;
	private double lat;

	/**
	 * String fields such as distance, opentime and closetime are copied as text with no parsing,
	 * and a missing id or count becomes 0.
	 */
	public HomeSubLvItem2(JSONObject storeObject) {
		this.id = storeObject.optInt("id");
		this.name = storeObject.optString("name");
		this.logo = storeObject.optString("logo");
		this.brief = storeObject.optString("brief");
		this.address = storeObject.optString("address");
		this.telephone = storeObject.optString("telephone");
		this.opentime = storeObject.optString("opentime");
		this.closetime = storeObject.optString("closetime");
		this.distance = storeObject.optString("distance");
		this.count = storeObject.optInt("count");
		// optDouble yields NaN, not 0, when lng or lat is missing or non-numeric, so a check such
		// as lat == 0 does not detect absence; Double.isNaN does.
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

	public String getTelephone() {
		return telephone;
	}

	public String getOpentime() {
		return opentime;
	}

	public String getClosetime() {
		return closetime;
	}

	public String getDistance() {
		return distance;
	}

	public int getCount() {
		return count;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

}
