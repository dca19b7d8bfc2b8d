/*
 * Pairs ec and em strings with a MemberLogin payload in data.
 */
package com.lordavio.fangcheng.bean;

public class MemberLoginC {
	private String ec;
	private String em;
	private MemberLogin data;

	public String getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}

	public MemberLogin getData() {
		return data;
	}

}
