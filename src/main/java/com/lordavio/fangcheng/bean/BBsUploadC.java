/*
 * Read-only holder for a reply: string ec, message em and a BBsUpload in data.
 */
package com.lordavio.fangcheng.bean;

public class BBsUploadC {
	private String ec;
	private String em;
	private BBsUpload data;

	public String getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}

	public BBsUpload getData() {
		return data;
	}

}
