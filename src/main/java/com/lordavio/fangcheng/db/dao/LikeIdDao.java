/*
 * Stores liked ids in the likeid table through add, delete and list calls, each opening and
 * closing its own database through DBHelper.
 */
package com.lordavio.fangcheng.db.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordavio.fangcheng.db.DBHelper;

/**
 * 喜欢的帖子编号
 */
public class LikeIdDao {
	private DBHelper helper;

	public LikeIdDao(Context context) {
		helper = new DBHelper(context);
	}

	public void add(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Duplicate ids are ignored by insert or ignore, so repeated adds keep a single row.
		db.execSQL("insert or ignore into likeid (id) values (?)", new Object[] { id });
		db.close();
	}

	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from likeid where id=?", new Object[] { id });
		db.close();
	}

	/**
	 * Returns an empty list, not null, when no ids are stored; order is not guaranteed without
	 * order by.
	 */
	public List<String> getAllIds() {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from likeid", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}
}
