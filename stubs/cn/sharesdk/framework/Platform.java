/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. A platform is valid once showUser has signed it in, which it
 * reports to its listener; removeAccount makes it invalid again; share logs what it was given.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Platform {

	public static final int ACTION_USER_INFOR = 1;
	public static final int ACTION_SHARE = 2;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.account != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in (as account, or as this device's user when null) and reports onComplete.
	 */
	public void showUser(String account) {
		db.account = account == null ? name + " user" : account;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("account", db.account);
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/**
	 * Logs the share and reports onComplete; an invalid platform reports onError.
	 */
	public void share(ShareParams sp) {
		if (listener == null) {
			return;
		}
		if (!isValid()) {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " is not signed in"));
			return;
		}
		Log.i("ShareSDK", name + " shares " + sp.values);
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(sp.values));
	}

	public static class ShareParams {

		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}
	}
}
