/*
 * Holds one list of SlHomeItem objects in data, with a plain getter and setter.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class SlHomeItemCCItem {
	private List<SlHomeItem> data;

	public List<SlHomeItem> getData() {
		return data;
	}

	public void setData(List<SlHomeItem> data) {
		this.data = data;
	}

}
