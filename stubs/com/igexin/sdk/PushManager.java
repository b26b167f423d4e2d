// Stand-in for the push service's client (com.igexin.sdk.PushManager), which can't be had here:
// it gives this install a client id and sets up the local push state (the push database with its
// runtime and config tables) that the push config code in src/main/java works on.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.push.config.ConfigStore;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.storage.RuntimeStore;

import java.io.File;
import java.util.UUID;

/**
 * Entry point of the push client.
 */
public class PushManager {

    private static final String DATABASE_NAME = "push.db";
    private static final String PREFERENCES_NAME = "push_client";
    private static final String KEY_CLIENT_ID = "clientid";

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Sets CoreState, opens the push database (an open one for the same file is kept), creates the
     * config table and loads the runtime store, then the config store.
     */
    public void initialize(Context context) {
        CoreState.cryptKey = getClientid(context);
        File fileDir = new File(context.getFilesDir(), "push");
        fileDir.mkdirs();
        CoreState.fileDir = fileDir.getPath();
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        if (CoreState.database == null || !CoreState.database.isOpen() || !path.equals(CoreState.database.getPath())) {
            CoreState.database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        CoreState.database.execSQL("create table if not exists config (id integer primary key, value)");
        RuntimeStore.getInstance().init(CoreState.database);
        RuntimeStore.getInstance().load(CoreState.database);
        ConfigStore.getInstance().init(CoreState.database);
        ConfigStore.getInstance().load(CoreState.database);
    }

    /**
     * Returns this install's client id, made on the first call and kept in the client's own
     * preferences.
     */
    public String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }
}
