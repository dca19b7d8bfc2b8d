/*
 * Holds ec, em and a plain string data, each exposed by a getter.
 */
package com.lordavio.fangcheng.bean;

public class MemberPwd {
	private String ec;
	private String em;
	private String data;

	public String getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}

	public String getData() {
		return data;
	}

}
