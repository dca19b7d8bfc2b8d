/*
 * Holds a name and icon pair given at construction, with no setters afterwards.
 */
package com.lordavio.fangcheng.bean;

public class MoreLvItem {
	private String name;
	private String icon;

	public MoreLvItem(String name, String icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

}
