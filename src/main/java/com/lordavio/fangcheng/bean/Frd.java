/*
 * Wraps a list of entries under data, each exposing mid, avatar, nickname, brief, sex and age
 * through getters.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class Frd {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private int mid;
		private String avatar;
		private String nickname;
		private String brief;
		/**
		 * sex and age are ints and read 0 when never set; this class defines no meaning for their
		 * codes.
		 */
		private int sex;
		private int age;

		public int getMid() {
			return mid;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getBrief() {
			return brief;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}
	}

}
