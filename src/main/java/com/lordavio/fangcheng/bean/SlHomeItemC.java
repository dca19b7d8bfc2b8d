/*
 * Pairs an ec string with a list of SlHomeItem entries.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class SlHomeItemC {
	private String ec;
	private List<SlHomeItem> data;

	public String getEc() {
		return ec;
	}

	public List<SlHomeItem> getData() {
		return data;
	}

}
