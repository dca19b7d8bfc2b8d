/*
 * Plain holder for five strings with getters and setters; nothing is checked or converted.
 * plum_session_api is the same key name that the fragments read from SPUtil and append to their
 * request URLs.
 */
package com.lordavio.fangcheng.bean;

public class MemberLogin {
	private String result;
	private String login_msg;
	private String plum_session_api;
	private String uid;
	//rongcloud token
	private String ryToken;

	public String getRyToken() {
		return ryToken;
	}

	public void setRyToken(String ryToken) {
		this.ryToken = ryToken;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLogin_msg() {
		return login_msg;
	}

	public void setLogin_msg(String login_msg) {
		this.login_msg = login_msg;
	}

	public String getPlum_session_api() {
		return plum_session_api;
	}

	public void setPlum_session_api(String plum_session_api) {
		this.plum_session_api = plum_session_api;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
