/*
 * Holds id, img, title and address with getters; being Serializable, it can travel as an Intent
 * extra or Bundle value.
 */
package com.lordavio.fangcheng.bean;

import java.io.Serializable;

public class LianMenaListBean implements Serializable {
	private int id;
	private String img;
	private String title;
	private String address;

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

}
