package com.talvirio.xiaoxianshenghuo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, one helper for the process; it holds the search history table.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, "xiaoxianshenghuo.db", null, 1);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are kept in the order they are saved; the id gives that order.
		db.execSQL("create table if not exists sousuo (id integer primary key autoincrement, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
