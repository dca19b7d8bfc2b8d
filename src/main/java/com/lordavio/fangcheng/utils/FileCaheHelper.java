/*
 * Lets callers treat an empty fetch as a cache read. Non-empty JSON overwrites the key's file and
 * is returned; null or empty JSON is answered from the file through getText.
 */
package com.lordavio.fangcheng.utils;

import com.lordavio.fangcheng.service.FileCache;

public class FileCaheHelper {
	/**
	 * 有数据时存入缓存并原样返回；数据为空时返回缓存里的数据，没有缓存返回""
	 */
	public static String fileChacheOper(String key, String json, FileCache fileCache) {
		if (json != null && json.length() > 0) {
			fileCache.saveText(key, json);
			return json;
		}
		return fileCache.getText(key);
	}
}
