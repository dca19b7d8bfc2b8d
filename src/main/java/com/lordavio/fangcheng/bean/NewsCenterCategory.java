/*
 * Public fields for a time value, an int ec, an em string and a data list of CenterCategory
 * records. Every field of those records is a string, and there are no accessors.
 */
package com.lordavio.fangcheng.bean;

import java.util.List;

public class NewsCenterCategory {

	public long timesec;
	public int ec;
	public String em;
	public List<CenterCategory> data;

	public static class CenterCategory {
		public String sl_id;
		public String sl_title;
		public String sl_type;
		public String sl_value;
		public String sl_weight;
		public String sl_location;
		public String sl_image;
		public String sl_isdeleted;
		public String sl_dateline;
	}
	
}
