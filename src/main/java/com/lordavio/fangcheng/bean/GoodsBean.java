/*
 * Holds a name with n_price and o_price kept as unparsed strings.
 */
package com.lordavio.fangcheng.bean;

public class GoodsBean {
	private String name;
	private String n_price;
	private String o_price;

	public String getName() {
		return name;
	}

	public String getN_price() {
		return n_price;
	}

	public String getO_price() {
		return o_price;
	}

}
