// Stand-in for ShareSDK's one-key share panel, which no registry serves: keeps what the setters
// are given and, with no panel to pick from, hands the share to the stand-in Platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private boolean ssoDisabled;

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Only sets a flag that nothing reads; in ShareSDK it makes authorization use the web page
	 * instead of the installed client's single sign-on.
	 */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void show(Context context) {
		new Platform().share(params, callback);
	}
}
