/*
 * Holds a discount entry's fields as strings, with getters only and no parsing.
 */
package com.lordavio.fangcheng.bean;

public class MyDiscount {
	/**
	 * With no constructor or setters, these fields stay null unless assigned reflectively.
	 */
	private String id;
	private String title;
	private String img;
	private String brief;
	private String shop;
	private String start;
	private String end;

	public String getId() {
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
