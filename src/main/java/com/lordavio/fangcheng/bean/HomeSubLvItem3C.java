/*
 * Pairs an ec string with a list of HomeSubLvItem3 entries.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class HomeSubLvItem3C {
	private String ec;
	private List<HomeSubLvItem3> data;

	public String getEc() {
		return ec;
	}

	public List<HomeSubLvItem3> getData() {
		return data;
	}

}
