/*
 * Holds one discount's fields, all as Strings, with getters only; nothing in the class parses or
 * converts them.
 */
package com.lordavio.fangcheng.bean;

public class DiscountDetails {
	/**
	 * No constructor or setter assigns these fields, so each stays null unless filled
	 * reflectively; start, end, number and receivenumber stay raw text, so callers must parse any
	 * numeric value themselves.
	 */
	private String sid;
	private String title;
	private String img;
	private String brief;
	private String details;
	private String code;
	private String shop;
	private String telephone;
	private String start;
	private String end;
	private String number;
	private String receivenumber;

	public String getSid() {
		return sid;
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

	public String getDetails() {
		return details;
	}

	public String getCode() {
		return code;
	}

	public String getShop() {
		return shop;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getNumber() {
		return number;
	}

	public String getReceivenumber() {
		return receivenumber;
	}

}
