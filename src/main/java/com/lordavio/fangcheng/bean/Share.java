/*
 * Holds title, content, url and imgPath strings, readable only through getters; LianMengBean
 * embeds one.
 */
package com.lordavio.fangcheng.bean;

public class Share {
	private String title;
	private String content;
	private String url;
	private String imgPath;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getImgPath() {
		return imgPath;
	}

}
