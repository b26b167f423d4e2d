/*
 * Keeps the stored push version, mirrored in CoreState.storedVersion, and a time as text rows of
 * the runtime table keyed by id. saveVersion and saveTime change memory at once and queue the row
 * write on TaskManager's worker thread. load and save use the given database on the caller's
 * thread, after init has created the table.
 */
package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.lib.base.task.TaskManager;
import com.igexin.push.core.CoreState;
import com.igexin.push.db.DbTask;

/**
 * Keeps the stored push version (row 1) and time (row 2) in the runtime table.
 */
public class RuntimeStore implements DbTableHandler {

    private static final int ID_VERSION = 1;
    private static final int ID_TIME = 2;

    private static RuntimeStore instance;

    private long time;

    public static RuntimeStore getInstance() {
        if (instance == null) {
            instance = new RuntimeStore();
        }
        return instance;
    }

    /**
     * Sets CoreState.storedVersion and writes it to the database later.
     */
    public void saveVersion(String version) {
        CoreState.storedVersion = version;
        scheduleSave(ID_VERSION, version);
    }

    /**
     * Keeps the time and writes it to the database later.
     */
    public void saveTime(long time) {
        this.time = time;
        scheduleSave(ID_TIME, String.valueOf(time));
    }

    private void scheduleSave(final int id, final String value) {
        // runNow is false, so the write runs later on the single worker in the order it was
        // scheduled; two saves of one id leave the later value.
        TaskManager.getInstance().schedule(new DbTask() {
            @Override
            public void execute() {
                saveValue(this.database, id, value);
            }
        }, false, true);
    }

    private void saveValue(SQLiteDatabase database, int id, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", value);
        // replace deletes any row with the same primary key before inserting, so each id keeps at
        // most one row.
        database.replace("runtime", null, contentValues);
    }

    @Override
    public void init(SQLiteDatabase database) {
        database.execSQL("create table if not exists runtime (id integer primary key, value text)");
    }

    /**
     * Puts the stored version in CoreState.storedVersion (null when none is stored) and reads the
     * stored time.
     */
    @Override
    public void load(SQLiteDatabase database) {
        // Cleared first so that a table without row 1 yields null, not the value from before.
        CoreState.storedVersion = null;
        Cursor cursor = database.rawQuery("select id, value from runtime", null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == ID_VERSION) {
                    CoreState.storedVersion = cursor.getString(1);
                } else if (cursor.getInt(0) == ID_TIME) {
                    // A value that isn't a number throws NumberFormatException out of load; the
                    // finally still closes the cursor.
                    this.time = Long.parseLong(cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void save(SQLiteDatabase database) {
        saveValue(database, ID_VERSION, CoreState.storedVersion);
        saveValue(database, ID_TIME, String.valueOf(this.time));
    }
}
