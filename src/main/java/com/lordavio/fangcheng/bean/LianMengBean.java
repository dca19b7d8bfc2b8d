/*
 * Holds a record with contact fields, coordinates, a Share object and vip-related strings,
 * readable through getters only.
 */
package com.lordavio.fangcheng.bean;

public class LianMengBean {
	private int id;
	private String title;
	private String img;
	private String address;
	private String mobile;
	private String comment;
	private String vip_click;
	private String vip_img;
	private String url;
	/**
	 * lng and lat are primitive doubles, so when never assigned they read 0.0 rather than null;
	 * share stays null unless set, so callers must check it before use.
	 */
	private double lng;
	private double lat;
	private Share share;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getComment() {
		return comment;
	}

	public String getVip_click() {
		return vip_click;
	}

	public String getVip_img() {
		return vip_img;
	}

	public String getUrl() {
		return url;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public Share getShare() {
		return share;
	}

}
