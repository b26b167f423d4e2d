/*
 * Opens geshusdk.db at schema version 1 and runs each query, insert, delete or replace in its own
 * transaction. Exceptions are logged and swallowed rather than thrown. Each of these calls stores
 * its opened database in mSqLiteDatabase before using it. Where clauses use ? placeholders, and
 * the values are bound by SQLite. Any version change drops both tables and recreates them,
 * discarding queued URLs and stored info.
 */
package com.getui.geshusdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.geshusdk.utils.LogUtils;

import java.util.Arrays;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Holds whichever database handle the most recent query, insert, delete or replace obtained;
	 * each of those calls overwrites it.
	 */
	SQLiteDatabase mSqLiteDatabase;

	public DBHelper(Context context) {
		super(context, "geshusdk.db", null, 1);
	}

	/**
	 * Only the table and clause are concatenated; the values are passed separately to execSQL and
	 * bound to the ? placeholders.
	 */
	private String buildDeleteSql(String table, String whereClause) {
		return "delete from " + table + " where " + whereClause;
	}

	// 条件值以 ? 占位，由调用方绑定
	private String buildWhereClause(String[] whereColumns, int count) {
		// One column name repeats count times joined by or; several names pair up with
		// placeholders joined by and. Example: {"url"} with 3 gives " url = ? or url = ? or url =
		// ?"; {"a","b"} with 2 gives " a = ? and b = ?".
		StringBuilder sb = new StringBuilder(" ");
		if (whereColumns.length == 1) {
			for (int i = 0; i < count; i++) {
				sb.append(whereColumns[0]).append(" = ?");

				if (i < count - 1) {
					sb.append(" or ");
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				sb.append(whereColumns[i]).append(" = ?");

				if (i < count - 1) {
					sb.append(" and ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A null whereColumns selects every row. One column with one value matches equality; one
	 * column with several values ORs the matches; several columns AND one placeholder each.
	 * Arrays.copyOf drops any values past the column count. On an exception the error is logged
	 * and the cursor may be null; a returned cursor must be closed by the caller, as getTrackUrls
	 * does.
	 */
	public Cursor query(String table, String[] whereColumns, String[] whereValues, String[] columns, String orderBy) {
		this.mSqLiteDatabase = getReadableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String selection = null;
			if (whereColumns == null) {
				cursor = this.mSqLiteDatabase.query(table, columns, null, null, null, null, orderBy);
			} else {

				if (whereColumns.length == 1) {
					if (whereValues.length == 1) {
						selection = whereColumns[0] + "= ?";
						cursor = this.mSqLiteDatabase.query(table, columns, selection, whereValues, null, null, orderBy);
					} else {
						selection = buildWhereClause(whereColumns, whereValues.length);
						cursor = this.mSqLiteDatabase.query(table, columns, selection, whereValues, null, null, orderBy);
					}
				} else {
					selection = buildWhereClause(whereColumns, whereColumns.length);
					cursor = this.mSqLiteDatabase.query(table, columns, selection,
							Arrays.copyOf(whereValues, whereColumns.length), null, null, orderBy);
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

	public void insert(String table, ContentValues values) {
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			this.mSqLiteDatabase.insert(table, null, values);
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Follows the same column and value rules as query. For example, removeTrackUrl passes {"url"}
	 * and one value, which takes the SQLiteDatabase.delete path with "url = ?". Several values for
	 * one column build a raw delete with OR clauses instead.
	 */
	public void delete(String table, String[] whereColumns, String[] whereValues) {
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			if (whereColumns == null) {
				this.mSqLiteDatabase.delete(table, null, null);
			} else {
				if (whereColumns.length == 1) {
					if (whereValues.length == 1) {
						this.mSqLiteDatabase.delete(table, whereColumns[0] + " = ?", whereValues);
					} else {
						String whereClause = buildWhereClause(whereColumns, whereValues.length);
						this.mSqLiteDatabase.execSQL(buildDeleteSql(table, whereClause), whereValues);
					}
				} else {
					String whereClause = buildWhereClause(whereColumns, whereColumns.length);
					this.mSqLiteDatabase.execSQL(buildDeleteSql(table, whereClause),
							Arrays.copyOf(whereValues, whereColumns.length));
				}
			}
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Replace deletes any row that conflicts on a unique key and then inserts, so each trackinfo
	 * key keeps one row.
	 */
	public void replace(String table, ContentValues values) {
		this.mSqLiteDatabase = getWritableDatabase();
		this.mSqLiteDatabase.beginTransaction();
		try {
			this.mSqLiteDatabase.replace(table, null, values);
			this.mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			this.mSqLiteDatabase.endTransaction();
		}
	}

	private void createTrackUrlTable(SQLiteDatabase db) {
		// 记录监测url及其入库时间
		try {
			// id autoincrements for each queued send; time is a bigint because it holds
			// millisecond timestamps.
			db.execSQL("create table if not exists trackurl(id integer primary key autoincrement, url text, time bigint)");
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	private void createBaseInfoTable(SQLiteDatabase db) {
		try {
			// key is the primary key, so each EKey number has at most one row.
			db.execSQL("create table if not exists trackinfo (key integer primary key, value text)");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTrackUrlTable(db);
		createBaseInfoTable(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Passes the versions swapped, but onUpgrade ignores both, so a downgrade also drops and
		// recreates both tables.
		onUpgrade(db, newVersion, oldVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each drop has its own try, so a failure on one table doesn't prevent dropping the other
		// before onCreate rebuilds both.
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
