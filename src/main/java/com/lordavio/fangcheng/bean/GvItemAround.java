/*
 * Reuses GvItemSub's JSON parsing unchanged and adds no fields of its own.
 */
package com.lordavio.fangcheng.bean;

import org.json.JSONObject;

/** 服务分类：与子分类同样的字段 */
public class GvItemAround extends GvItemSub {

	public GvItemAround(JSONObject storeObject) {
		super(storeObject);
	}

}
