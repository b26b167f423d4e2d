package com.getui.geshusdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.geshusdk.utils.LogUtils;

import java.util.Arrays;

/**
 * Database geshusdk.db at version 1; any version change, up or down, drops both tables and loses
 * pending urls.
 */
public class DBHelper extends SQLiteOpenHelper {

	SQLiteDatabase mSqLiteDatabase;

	public DBHelper(Context context) {
		super(context, "geshusdk.db", null, 1);
	}

	/**
	 * Only table and column names are joined into the text; the values are bound through the ?
	 * placeholders.
	 */
	private String buildDeleteSql(String multKey, String values) {
		return "delete from " + multKey + " where " + values;
	}

	// 条件值以 ? 占位，由调用方绑定
	private String buildWhereClause(String[] selectionArgs, int seleArgLen) {
		// One column name repeats seleArgLen times joined by or; several names pair up with
		// placeholders joined by and. Example: {"url"} with 3 gives " url = ? or url = ? or url =
		// ?"; {"a","b"} with 2 gives " a = ? and b = ?".
		StringBuilder sb = new StringBuilder(" ");
		if (selectionArgs.length == 1) {
			for (int i = 0; i < seleArgLen; i++) {
				sb.append(selectionArgs[0]).append(" = ?");

				if (i < seleArgLen - 1) {
					sb.append(" or ");
				}
			}
		} else {
			for (int i = 0; i < seleArgLen; i++) {
				sb.append(selectionArgs[i]).append(" = ?");

				if (i < seleArgLen - 1) {
					sb.append(" and ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null if the query throws; otherwise the caller owns the cursor and must close it.
	 */
	public Cursor query(String multiKey, String[] selectionArgs, String[] seleArgsValue, String[] columns, String orderBy) {
		this.mSqLiteDatabase = getReadableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String selection = null;
			if (selectionArgs == null) {
				cursor = this.mSqLiteDatabase.query(multiKey, columns, null, null, null, null, orderBy);
			} else {

				if (selectionArgs.length == 1) {
					if (seleArgsValue.length == 1) {
						selection = selectionArgs[0] + "= ?";
						cursor = this.mSqLiteDatabase.query(multiKey, columns, selection, seleArgsValue, null, null, orderBy);
					} else {
						selection = buildWhereClause(selectionArgs, seleArgsValue.length);
						cursor = this.mSqLiteDatabase.query(multiKey, columns, selection, seleArgsValue, null, null, orderBy);
					}
				} else {
					selection = buildWhereClause(selectionArgs, selectionArgs.length);
					cursor = this.mSqLiteDatabase.query(multiKey, columns, selection,
							Arrays.copyOf(seleArgsValue, selectionArgs.length), null, null, orderBy);
				}
			}
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
		return cursor;
	}

	public void insert(String multiKey, ContentValues values) {
		// The shared field is reassigned on every call rather than kept open between calls.
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			this.mSqLiteDatabase.insert(multiKey, null, values);
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	public void delete(String multiKey, String[] selectionArgs, String[] selectionArgsValue) {
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			if (selectionArgs == null) {
				this.mSqLiteDatabase.delete(multiKey, null, null);
			} else {
				if (selectionArgs.length == 1) {
					if (selectionArgsValue.length == 1) {
						this.mSqLiteDatabase.delete(multiKey, selectionArgs[0] + " = ?", selectionArgsValue);
					} else {
						String values = buildWhereClause(selectionArgs, selectionArgsValue.length);
						this.mSqLiteDatabase.execSQL(buildDeleteSql(multiKey, values), selectionArgsValue);
					}
				} else {
					String values = buildWhereClause(selectionArgs, selectionArgs.length);
					this.mSqLiteDatabase.execSQL(buildDeleteSql(multiKey, values),
							Arrays.copyOf(selectionArgsValue, selectionArgs.length));
				}
			}
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	public void replace(String multiKey, ContentValues values) {
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			// SQLite replace removes a row with the same primary key before inserting, giving
			// upsert behavior.
			this.mSqLiteDatabase.replace(multiKey, null, values);
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	private void createMetricsDB(SQLiteDatabase db) {
		// 记录监测url及其入库时间
		try {
			// The autoincrement id lets the same url be stored as separate rows.
			db.execSQL("create table if not exists trackurl(id integer primary key autoincrement, url text, time bigint)");
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	private void createBaseInfoTable(SQLiteDatabase db) {
		try {
			db.execSQL("create table if not exists trackinfo (key integer primary key, value text)");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMetricsDB(db);
		createBaseInfoTable(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions are swapped only in the arguments; both paths drop and recreate the same
		// tables.
		onUpgrade(db, newVersion, oldVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("drop table if exists trackurl");
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		try {
			db.execSQL("drop table if exists trackinfo");
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		onCreate(db);
	}

}
