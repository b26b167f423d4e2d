/*
 * Checks that ConfigStore saves the static PushConfig fields to the SQLite config table, keyed by
 * numeric id, and loads them back, and that initializing the push manager records the SDK version
 * in the runtime table. Writes queued through TaskManager run later and in order. awaitWorker
 * queues a latch task behind them, so once the latch opens every earlier task has run. setUp
 * clears the entry map, initializes the push manager and drains the queue, so each test starts
 * from the stored state that initialization leaves.
 */
package com.igexin.push.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.lib.base.task.TaskManager;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.bean.FileEntries;
import com.igexin.push.core.bean.FileEntry;
import com.igexin.push.core.storage.RuntimeStore;
import com.igexin.push.db.DbTask;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    private Context context;
    /**
     * The store is a singleton, so every test works on the same instance.
     */
    private final ConfigStore store = ConfigStore.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Reset so an entry map left by an earlier test does not carry into this one.
        PushConfig.entryConfig20 = null;
        PushManager.getInstance().initialize(context);
        awaitWorker();
    }

    /** Waits until every task scheduled to run later has run; tasks run in order. */
    private static void awaitWorker() {
        final CountDownLatch latch = new CountDownLatch(1);
        TaskManager.getInstance().schedule(new DbTask() {
            @Override
            public void execute() {
                latch.countDown();
            }
        }, false, true);
        try {
            // A latch that does not open within 10 seconds fails the test instead of hanging it.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String query(String sql) {
        // Returns the first column of the first row, or null when no row matches;
        // try-with-resources closes the cursor.
        try (Cursor cursor = CoreState.database.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static TreeSet<Integer> ids() {
        TreeSet<Integer> ids = new TreeSet<>();
        try (Cursor cursor = CoreState.database.rawQuery("select id from config", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    private static FileEntries entries(String... keyAndFileNames) {
        FileEntries fileEntries = new FileEntries();
        // Arguments are key and file-name pairs: entries("a", "a.bin", "b", "b.bin") yields two
        // entries.
        for (int i = 0; i < keyAndFileNames.length; i += 2) {
            fileEntries.getEntries().put(keyAndFileNames[i], new FileEntry(keyAndFileNames[i + 1]));
        }
        return fileEntries;
    }

    @Test
    public void initializeStoresVersionAndWorkerOutlivesAFailedTask() {
        // a failing task must not stop the worker from running the next ones
        TaskManager.getInstance().schedule(new DbTask() {
            @Override
            public void execute() {
                throw new IllegalStateException("fails");
            }
        }, false, true);
        // Returning from this wait shows the worker ran a task queued after the failing one.
        awaitWorker();
        assertEquals("2.3.0.0", query("select value from runtime where id = 1"));
    }

    @Test
    public void savedValuesLoadBack() {
        SQLiteDatabase database = CoreState.database;
        // Nulls are saved too, so load must give back null and not the 7s set below.
        PushConfig.intConfig1 = null;
        PushConfig.intConfig2 = null;
        PushConfig.longConfig3 = null;
        PushConfig.boolConfig4 = PushConfig.boolConfig11 = PushConfig.boolConfig23 = true;
        PushConfig.longConfig12 = 12L;
        PushConfig.intConfig15 = 15;
        PushConfig.intConfig16 = 16;
        PushConfig.stringConfig21 = "twenty-one";
        PushConfig.stringConfig22 = "twenty-two";
        PushConfig.entryConfig20 = entries("a", "a.bin", "b", "b.bin");
        store.save(database);
        store.scheduleSaveFlags();
        store.scheduleSaveJson();
        // The scheduled saves run on the worker, so the test waits for them before overwriting the
        // fields.
        awaitWorker();

        // Every field gets a different value, so each assertion below passes only if load read the
        // saved value back.
        PushConfig.intConfig1 = PushConfig.intConfig2 = 7;
        PushConfig.longConfig3 = 7L;
        PushConfig.boolConfig4 = PushConfig.boolConfig11 = PushConfig.boolConfig23 = false;
        PushConfig.longConfig12 = 0L;
        PushConfig.intConfig15 = PushConfig.intConfig16 = null;
        PushConfig.stringConfig21 = PushConfig.stringConfig22 = "";
        PushConfig.entryConfig20 = null;
        store.load(database);

        assertNull(PushConfig.intConfig1);
        assertNull(PushConfig.intConfig2);
        assertNull(PushConfig.longConfig3);
        assertTrue(PushConfig.boolConfig4 && PushConfig.boolConfig11 && PushConfig.boolConfig23);
        assertEquals(12L, PushConfig.longConfig12);
        assertEquals(Integer.valueOf(15), PushConfig.intConfig15);
        assertEquals(Integer.valueOf(16), PushConfig.intConfig16);
        assertEquals("twenty-one", PushConfig.stringConfig21);
        assertEquals("twenty-two", PushConfig.stringConfig22);
        assertEquals("b.bin", PushConfig.entryConfig20.getEntries().get("b").getFileName());
        assertEquals(2, PushConfig.entryConfig20.getEntries().size());
    }

    @Test
    public void eachScheduleWritesItsIds() {
        PushConfig.entryConfig20 = entries("a", "a.bin");
        // Calls and the ids they must write are paired by index. The table is emptied before each
        // call, so only that call's rows remain. Ids 3 and 15 appear in two sets because the flags
        // save writes them as well.
        Runnable[] calls = {store::scheduleSaveBasic, store::scheduleSaveInterval, store::scheduleSaveRetry,
                store::scheduleSaveCount, store::scheduleSaveFlags, store::scheduleSaveJson};
        Integer[][] written = {{1, 2}, {16}, {15}, {3},
                {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 21, 22, 23}, {20}};
        for (int i = 0; i < calls.length; i++) {
            CoreState.database.delete("config", null, null);
            calls[i].run();
            awaitWorker();
            assertEquals("call " + i, new TreeSet<>(Arrays.asList(written[i])), ids());
        }
        store.scheduleSaveCert();
        assertTrue(ids().isEmpty());
    }

    @Test
    public void olderVersionDropsEntriesAndTheirFiles() throws Exception {
        PushConfig.entryConfig20 = entries("a", "a.bin");
        store.scheduleSaveJson();
        // Storing an older version makes the next initialization treat the stored data as written
        // by 2.2.0.0.
        RuntimeStore.getInstance().saveVersion("2.2.0.0");
        awaitWorker();
        // A file named by a stored entry and an unrelated file in the same directory; only the
        // first is expected to go.
        File entryFile = new File(CoreState.fileDir, "a.bin");
        File otherFile = new File(CoreState.fileDir, "other.bin");
        assertTrue(entryFile.createNewFile() && otherFile.createNewFile());
        // Cleared so the null check below shows the entry was not loaded back.
        PushConfig.entryConfig20 = null;

        // Re-initializing against the older stored version drops entry id 20 and its file, then
        // stores the current version.
        PushManager.getInstance().initialize(context);
        awaitWorker();

        assertFalse(entryFile.exists());
        assertTrue(otherFile.exists());
        assertNull(PushConfig.entryConfig20);
        assertFalse(ids().contains(20));
        assertEquals("2.3.0.0", query("select value from runtime where id = 1"));
    }
}
