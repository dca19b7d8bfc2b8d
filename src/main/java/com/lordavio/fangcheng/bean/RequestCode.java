/*
 * Gives four request kinds the fixed codes 1 to 4, which getCode returns.
 */
package com.lordavio.fangcheng.bean;

public enum RequestCode {
	
	LOGIN(1),REGISTER(2),IMAGE_CAPTURE(3),GALLERY_CHOOSE(4);
	
	private int code;
	
	private RequestCode(int code){
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
