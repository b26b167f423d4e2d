package com.talvirio.xiaoxianshenghuo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Base of every screen: stored preferences, the network check and toasts from any thread.
 */
public class BaseActivity extends Activity implements getValue {

	private static final String PREFERENCES = "xiaoxianshenghuo";

	private final Handler toastHandler = new Handler(Looper.getMainLooper());

	/**
	 * True when an active network is connected.
	 */
	public boolean getNetConnection() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The stored value, or "" when none is stored, so callers may call equals on it.
	 */
	@Override
	public String getPreference(String key) {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public void savePreferences(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Shows the text as a toast on the main thread; worker threads may call it too.
	 */
	public void sendHandlerMessage(final String text) {
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
