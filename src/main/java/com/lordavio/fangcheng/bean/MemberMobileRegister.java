/*
 * Holds two strings, plum_session_api and msg, each with a plain getter and setter and no
 * defaults.
 */
package com.lordavio.fangcheng.bean;

public class MemberMobileRegister {
	private String plum_session_api;
	private String msg;
	public String getPlum_session_api() {
		return plum_session_api;
	}
	public void setPlum_session_api(String plum_session_api) {
		this.plum_session_api = plum_session_api;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
