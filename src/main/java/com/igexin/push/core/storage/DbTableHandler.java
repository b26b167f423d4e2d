package com.igexin.push.core.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * A store that keeps its values in one table of the push database.
 */
public interface DbTableHandler {

    /**
     * Creates the store's table if it is missing.
     */
    void init(SQLiteDatabase database);

    /**
     * Reads the stored values back into memory.
     */
    void load(SQLiteDatabase database);

    /**
     * Writes the values held in memory.
     */
    void save(SQLiteDatabase database);
}
