/*
 * Pairs a Token object in data with an ec string; both are set and read without checks.
 */
package com.lordavio.fangcheng.bean;

public class TokenC {
	private Token data;
	private String ec;

	public Token getData() {
		return data;
	}

	public void setData(Token data) {
		this.data = data;
	}

	public String getEc() {
		return ec;
	}

	public void setEc(String ec) {
		this.ec = ec;
	}

}
