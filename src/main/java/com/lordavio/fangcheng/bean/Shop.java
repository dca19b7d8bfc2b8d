/*
 * Wraps a list of entries under data, with every field, including id, count, lng and lat, kept as
 * a String.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class Shop {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/**
	 * Unlike HomeSubLvItem2, which parses the same field names into int and double, this class
	 * leaves lng and lat as text, so callers must convert them, for example with
	 * Double.parseDouble, which throws on null or non-numeric input.
	 */
	public static class Data {
		private String id;
		private String name;
		private String logo;
		private String brief;
		private String address;
		private String telephone;
		private String opentime;
		private String closetime;
		private String distance;
		private String count;
		private String lng;
		private String lat;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}

		public String getBrief() {
			return brief;
		}

		public String getAddress() {
			return address;
		}

		public String getTelephone() {
			return telephone;
		}

		public String getOpentime() {
			return opentime;
		}

		public String getClosetime() {
			return closetime;
		}

		public String getDistance() {
			return distance;
		}

		public String getCount() {
			return count;
		}

		public String getLng() {
			return lng;
		}

		public String getLat() {
			return lat;
		}
	}

}
