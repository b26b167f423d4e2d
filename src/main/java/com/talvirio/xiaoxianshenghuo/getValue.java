package com.talvirio.xiaoxianshenghuo;

/**
 * Gives HasSdk.init the stored preference values; BaseActivity implements it.
 */
public interface getValue {
	String getPreference(String key);
}
