/*
 * Wraps a list of HomeSubLvItemNew entries under data, with no ec field.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class HomeSubLvItemNewC {
	private List<HomeSubLvItemNew> data;

	public List<HomeSubLvItemNew> getData() {
		return data;
	}

}
