/*
 * Reads and writes the collectshopid table, opening a database through its own DBHelper on each
 * call and closing it before returning.
 */
package com.lordavio.fangcheng.db.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordavio.fangcheng.db.DBHelper;

/**
 * 收藏的店铺编号
 */
public class CollectShopIdDao {
	private DBHelper helper;

	public CollectShopIdDao(Context context) {
		helper = new DBHelper(context);
	}

	/** 是否已收藏 */
	public boolean find(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from collectshopid where id=?", new String[] { id });
		// moveToNext is true only if a matching row exists, and since id is the primary key there
		// is at most one.
		boolean result = cursor.moveToNext();
		cursor.close();
		db.close();
		return result;
	}

	public void add(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert or ignore skips an id already stored, so adding twice leaves one row and never
		// raises a constraint error.
		db.execSQL("insert or ignore into collectshopid (id) values (?)", new Object[] { id });
		db.close();
	}

	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting an id that is not stored changes nothing.
		db.execSQL("delete from collectshopid where id=?", new Object[] { id });
		db.close();
	}

	public List<String> getAllIds() {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows come back in no guaranteed order because the query has no order by; an empty table
		// gives an empty list.
		Cursor cursor = db.rawQuery("select id from collectshopid", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}
}
