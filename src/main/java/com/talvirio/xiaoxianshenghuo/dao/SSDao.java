/*
 * Singleton DAO over the sousuo table, reached through the inherited sqlDataBase. It inserts
 * keywords, lists them newest first by id, and counts or deletes them by exact name.
 */
package com.talvirio.xiaoxianshenghuo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvirio.xiaoxianshenghuo.impl.IBasicDaoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: one row per saved keyword, newest last in the table.
 */
public class SSDao extends IBasicDaoImpl {

	private static SSDao instance;

	private SSDao(Context context) {
		super(context);
	}

	/**
	 * The first context passed is kept, and later ones are ignored; synchronized so that two
	 * threads can't each create an instance.
	 */
	public static synchronized SSDao getInstance(Context context) {
		if (instance == null) {
			instance = new SSDao(context);
		}
		return instance;
	}

	public void saveSS(String keyword) {
		ContentValues values = new ContentValues();
		values.put("name", keyword);
		// A keyword saved twice becomes two rows; queryGoods(keyword) tells how many already
		// exist.
		sqlDataBase.insert("sousuo", null, values);
	}

	/**
	 * The saved keywords, newest first.
	 */
	public List<String> queryGoods() {
		List<String> list = new ArrayList<String>();
		Cursor c = sqlDataBase.rawQuery("select name from sousuo order by id desc", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		closeCursor(c);
		return list;
	}

	/**
	 * How many rows hold the keyword.
	 */
	public int queryGoods(String keyword) {
		// The keyword is bound as a parameter, so it is matched literally; count(*) returns one
		// row.
		Cursor c = sqlDataBase.rawQuery("select count(*) from sousuo where name = ?", new String[] { keyword });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		closeCursor(c);
		return count;
	}

	public void deteGoods(String keyword) {
		// Removes every row with that exact name, duplicates included.
		sqlDataBase.delete("sousuo", "name = ?", new String[] { keyword });
	}

	public void deteAllGoods() {
		// A null where clause deletes all rows.
		sqlDataBase.delete("sousuo", null, null);
	}
}
