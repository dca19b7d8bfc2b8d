/*
 * Wraps a list of notification entries under data; every entry field, including mid and pid, is
 * kept as a String.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class CommentNotification {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/**
	 * Entry fields have no constructor or setters, so each stays null unless assigned
	 * reflectively.
	 */
	public static class Data {
		private String avatar;
		private String nickname;
		private String content;
		private String time;
		private String main;
		private String mid;
		private String pid;

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public String getMain() {
			return main;
		}

		public String getMid() {
			return mid;
		}

		public String getPid() {
			return pid;
		}
	}

}
