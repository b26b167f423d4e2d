/*
 * Stores tracking data in two SQLite tables through DBHelper: trackurl queues signed URLs with
 * their insert time until sent, and trackinfo holds values keyed by EKey numbers. It is a lazily
 * created singleton whose constructor reads SdkConfig.context, so that context must be set before
 * the first getInstance. loadTrackInfo copies trackinfo rows into TrackState. getTrackUrls returns
 * queued URLs younger than a week and deletes older ones.
 */
package com.getui.geshusdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.getui.geshusdk.SdkConfig;
import com.getui.geshusdk.TrackState;
import com.getui.geshusdk.utils.LogUtils;
import com.getui.geshusdk.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class DBAccessor {

	private DBHelper dbHelper;

	private static DBAccessor instance;

	public static synchronized DBAccessor getInstance() {
		if (null == instance) {
			instance = new DBAccessor();
		}
		return instance;
	}

	private DBAccessor() {
		dbHelper = new DBHelper(SdkConfig.context);
	}

	/**
	 * Uses replace, and key is trackinfo's primary key, so saving the same key again overwrites
	 * its single row.
	 */
	private void putKeyValue(int key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		insertInfo(values);
	}

	private void insertInfo(ContentValues values) {
		if (null != values) {
			this.dbHelper.replace("trackinfo", values);
		}
	}

	/**
	 * 入库每次监测url
	 */
	public void addTrackUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			if (SdkConfig.debug) {
				Log.e("GSMonitor", "addTrackUrl(String url), url is invalid");
			}
			return;
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		// Milliseconds since the epoch; getTrackUrls compares this against the current time to
		// expire old entries.
		values.put("time", System.currentTimeMillis());
		dbHelper.insert("trackurl", values);
	}

	public void loadTrackInfo() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Rows come back ordered by key; the loop stops at the first key that does not parse
			// as an int, and later rows are ignored.
			cursor = db.rawQuery("select key, value from trackinfo order by key", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String key = cursor.getString(0);
					int keyNumber = SignUtils.parseIntOrDefault(key, -1);
					if (keyNumber == -1) {
						break;
					}
					String value = cursor.getString(1);
					switch (EKey.valueOf(keyNumber)) {
					case mac:
						TrackState.mac = value;
						break;
					case trackUrl:
						TrackState.trackUrl = value;
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 移除请求url
	 */
	public void removeTrackUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			if (SdkConfig.debug) {
				Log.e("GSMonitor", "removeTrackUrl(String url), url is invalid");
			}
			return;
		}
		String[] keys = { "url" };
		// Builds the clause "url = ?", so every row holding this exact url is deleted, duplicates
		// included.
		dbHelper.delete("trackurl", keys, new String[] { url });
	}

	/**
	 * 查询所有监测url
	 */
	public List<String> getTrackUrls() {
		List<String> urls = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.query("trackurl", null, null, null, null);
			if (null != cursor) {
				long currentTime = System.currentTimeMillis();
				while (cursor.moveToNext()) {
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					// 清理一周以上的url
					if (currentTime - time >= 1000 * 60 * 60 * 24 * 7) {
						removeTrackUrl(url);
						continue;
					}
					urls.add(url);
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return urls;
	}

	public void saveMac(String mac) {
		putKeyValue(EKey.mac.value(), mac);
	}

	public void saveTrackUrl(String url) {
		putKeyValue(EKey.trackUrl.value(), url);
	}

	/**
	 * The numbers are the key values stored in trackinfo: mac is 0 and trackUrl is 1.
	 */
	enum EKey {

		mac(0),
		trackUrl(1);

		private int value = -1;

		private EKey(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants; returns null for a number with no matching constant.
		 */
		public static EKey valueOf(int value) {
			for (EKey eKey : EKey.values()) {
				if (eKey.value() == value) {
					return eKey;
				}
			}
			return null;
		}

		public int value() {
			return this.value;
		}

	}

}
