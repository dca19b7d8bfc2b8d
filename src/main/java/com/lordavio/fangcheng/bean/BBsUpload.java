/*
 * Read-only holder for a single path string, filled reflectively or left null.
 */
package com.lordavio.fangcheng.bean;

public class BBsUpload {
	private String path;

	public String getPath() {
		return path;
	}

}
