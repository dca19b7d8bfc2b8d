/*
 * Holds one list of IndexSlide objects in data, with a plain getter and setter.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class IndexSlideC {
	private List<IndexSlide> data;

	public List<IndexSlide> getData() {
		return data;
	}

	public void setData(List<IndexSlide> data) {
		this.data = data;
	}
}
