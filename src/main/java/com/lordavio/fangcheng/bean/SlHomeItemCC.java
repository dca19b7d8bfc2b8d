/*
 * Pairs an ec string with SlHomeItem lists grouped under string keys in a map.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;
import java.util.Map;

public class SlHomeItemCC {
	private String ec;
	private Map<String, List<SlHomeItem>> data;

	public String getEc() {
		return ec;
	}

	public Map<String, List<SlHomeItem>> getData() {
		return data;
	}

}
