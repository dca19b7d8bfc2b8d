/*
 * Holds the base server address that request code builds its URLs on.
 */
package com.lordavio.fangcheng.utils;

public class Constants {
	/** 服务器地址，后面接"api.php?..." */
	public static final String SERVER = "http://fangcheng.example/";
}
