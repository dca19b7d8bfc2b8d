/*
 * Opens the local SQLite file and, when the file is first created, makes two single-column tables
 * keyed on id, so each id is stored at most once.
 */
package com.lordavio.fangcheng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：收藏的店铺编号、喜欢的帖子编号
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fangcheng.db";
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table collectshopid (id varchar(20) primary key)");
		db.execSQL("create table likeid (id varchar(20) primary key)");
	}

	/**
	 * Runs when VERSION exceeds the stored version; its body changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
