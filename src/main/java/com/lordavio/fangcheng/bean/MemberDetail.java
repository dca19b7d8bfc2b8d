/*
 * Wraps an int ec, an em string and a nested Data record with nickname, avatar and other profile
 * fields.
 */
package com.lordavio.fangcheng.bean;

public class MemberDetail {
	private int ec;
	private String em;
	private Data data;

	public int getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Data keeps points and level as strings but sex and sta as ints, which read 0 when never set.
	 */
	public static class Data {
		private String nickname;
		private String avatar;
		private String brief;
		private String points;
		private String level;
		private int sex;
		private int sta;

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getBrief() {
			return brief;
		}

		public String getPoints() {
			return points;
		}

		public String getLevel() {
			return level;
		}

		public int getSex() {
			return sex;
		}

		public int getSta() {
			return sta;
		}
	}

}
