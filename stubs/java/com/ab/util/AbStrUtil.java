// Stand-in for AndBase's com.ab.util.AbStrUtil, which no registry serves: string helpers.
package com.ab.util;

public class AbStrUtil {

	// null, "" 或只有空白都算空
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
