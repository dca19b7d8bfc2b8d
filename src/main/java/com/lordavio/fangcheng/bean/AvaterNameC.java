/*
 * Read-only holder with a string ec and a Data object holding a member's int id, nickname, avatar,
 * and points and level as strings. There are no setters, so fields are filled reflectively, as
 * Gson does, or stay null or 0.
 */
package com.lordavio.fangcheng.bean;

public class AvaterNameC {
	private String ec;
	private Data data;

	public String getEc() {
		return ec;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private int id;
		private String nickname;
		private String avatar;
		private String points;
		private String level;

		public int getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getPoints() {
			return points;
		}

		public String getLevel() {
			return level;
		}
	}

}
