package com.igexin.push.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A unit of work on the push database, run by TaskManager inside a transaction.
 */
public abstract class DbTask {

    /**
     * The push database, set by TaskManager before execute is called.
     */
    public SQLiteDatabase database;

    public abstract void execute();
}
