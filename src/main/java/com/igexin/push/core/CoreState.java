package com.igexin.push.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * State of the push client shared by its stores, set when the client is initialized.
 */
public class CoreState {

    /**
     * Key of this install, used to encrypt the config rows 20 to 22.
     */
    public static String cryptKey;

    /**
     * The push version found in the runtime table.
     */
    public static String storedVersion;

    /**
     * Folder holding the files named by the stored entries.
     */
    public static String fileDir;

    /**
     * The open push database.
     */
    public static SQLiteDatabase database;
}
