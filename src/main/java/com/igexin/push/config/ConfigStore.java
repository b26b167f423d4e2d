/*
 * Persists the static PushConfig fields in a SQLite table named config, one row per numeric id,
 * and reloads them into those fields. Plain values are stored as their String.valueOf text, so a
 * null field becomes the text "null", which load turns back into null or skips. Ids 20 to 22 are
 * stored as blobs encrypted with CoreState.cryptKey. After reading, load deletes the entry set
 * held in id 20, together with its files, when the stored version is not 2.3.0.0. Callers change
 * PushConfig fields first and then call a schedule method, whose task writes only that group's
 * rows.
 */
package com.igexin.push.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.lib.base.crypto.CryptoUtils;
import com.igexin.lib.base.task.TaskManager;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.handler.EntryParser;
import com.igexin.push.core.storage.DbTableHandler;
import com.igexin.push.core.storage.RuntimeStore;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigStore implements DbTableHandler {

    private static ConfigStore instance;

    /**
     * Lazily creates the single store that every schedule method passes to its task.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Removes the row for id; a missing row is not an error.
     */
    final void deleteConfig(SQLiteDatabase database, int id) {
        database.delete("config", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * replace inserts the row or, when it conflicts with an existing row, overwrites that row, so
     * saving the same id again updates rather than fails.
     */
    void saveBlobConfig(SQLiteDatabase database, int id, byte[] value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", value);
        database.replace("config", null, contentValues);
    }

    /**
     * Same write as saveBlobConfig but with text; callers pass String.valueOf of a field, so a
     * null field is stored as the text "null".
     */
    void saveStringConfig(SQLiteDatabase database, int id, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", value);
        database.replace("config", null, contentValues);
    }

    @Override
    public void init(SQLiteDatabase database) {
    }

    @Override
    public void load(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // Rows arrive in ascending id order, and each id fills exactly one PushConfig field.
            cursor = database.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String str;
                    byte[] bytes;
                    int id = cursor.getInt(0);
                    // ids 20 to 22 hold encrypted blobs, the others plain strings
                    if (!(id == 20 || id == 21 || id == 22)) {
                        // A NULL value column reads as null here, and the equals call on it then
                        // throws, which ends the load.
                        str = cursor.getString(1);
                        bytes = null;
                    } else {
                        bytes = cursor.getBlob(1);
                        str = null;
                    }
                    switch (id) {
                        case 1:
                            // Ids 1 to 3 map "null" back to a null field: a saved null intConfig1
                            // reloads as null, while "30" reloads as 30. Text that is not a number
                            // throws and ends the load.
                            PushConfig.intConfig1 = str.equals("null") ? null : Integer.valueOf(str);
                            break;
                        case 2:
                            PushConfig.intConfig2 = str.equals("null") ? null : Integer.valueOf(str);
                            break;
                        case 3:
                            PushConfig.longConfig3 = str.equals("null") ? null : Long.valueOf(str);
                            break;
                        case 4:
                            // From id 4 on, the text "null" leaves the field at its current value
                            // instead of clearing it. Boolean.valueOf gives true only for "true"
                            // in any case, so any other text loads as false.
                            if (!str.equals("null")) {
                                PushConfig.boolConfig4 = Boolean.valueOf(str);
                            }
                            break;
                        case 5:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig5 = Boolean.valueOf(str);
                            }
                            break;
                        case 6:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig6 = Boolean.valueOf(str);
                            }
                            break;
                        case 7:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig7 = Boolean.valueOf(str);
                            }
                            break;
                        case 8:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig8 = Boolean.valueOf(str);
                            }
                            break;
                        case 9:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig9 = Boolean.valueOf(str);
                            }
                            break;
                        case 10:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig10 = Boolean.valueOf(str);
                            }
                            break;
                        case 11:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig11 = Boolean.valueOf(str);
                            }
                            break;
                        case 12:
                            if (!str.equals("null")) {
                                PushConfig.longConfig12 = Long.valueOf(str);
                            }
                            break;
                        case 13:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig13 = Boolean.valueOf(str);
                            }
                            break;
                        case 14:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig14 = Boolean.valueOf(str);
                            }
                            break;
                        case 15:
                            if (!str.equals("null")) {
                                PushConfig.intConfig15 = Integer.valueOf(str);
                            }
                            break;
                        case 16:
                            if (!str.equals("null")) {
                                PushConfig.intConfig16 = Integer.valueOf(str);
                            }
                            break;
                        case 17:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig17 = Boolean.valueOf(str);
                            }
                            break;
                        case 18:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig18 = Boolean.valueOf(str);
                            }
                            break;
                        case 19:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig19 = Boolean.valueOf(str);
                            }
                            break;
                        case 20:
                            if (bytes != null) {
                                // The decrypted bytes are decoded with the platform default
                                // charset and must form a JSON object for EntryParser; a
                                // decryption or parse error throws here.
                                String json = new String(CryptoUtils.decrypt(bytes, CoreState.cryptKey));
                                PushConfig.entryConfig20 = EntryParser.getInstance().parse(new JSONObject(json));
                            }
                            break;
                        case 21:
                            if (bytes != null) {
                                PushConfig.stringConfig21 = new String(CryptoUtils.decrypt(bytes, CoreState.cryptKey));
                            }
                            break;
                        case 22:
                            if (bytes != null) {
                                PushConfig.stringConfig22 = new String(CryptoUtils.decrypt(bytes, CoreState.cryptKey));
                            }
                            break;
                        case 23:
                            if (!str.equals("null")) {
                                PushConfig.boolConfig23 = Boolean.valueOf(str);
                            }
                            break;
                        // Rows with ids this switch does not know are ignored.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // loading stops at the first unreadable row
        } finally {
            // Closing in finally releases the cursor even when a row threw part way through.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!"2.3.0.0".equals(CoreState.storedVersion)) {
            if (PushConfig.entryConfig20 != null) {
                if (PushConfig.entryConfig20.getEntries().size() > 0) {
                    Iterator it = PushConfig.entryConfig20.getEntries().keySet().iterator();
                    while (it.hasNext()) {
                        String fileName = PushConfig.entryConfig20.getEntries().get(it.next()).getFileName();
                        // Each entry's file is resolved under CoreState.fileDir, e.g. fileName
                        // a.bin gives fileDir + "/a.bin"; the result of delete is not checked.
                        File file = new File(CoreState.fileDir + "/" + fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // The entry set is dropped in memory even when it held no entries, and only then
                // is the cert save task queued.
                PushConfig.entryConfig20 = null;
                scheduleSaveCert();
            }
            // Both writes happen whether or not an entry set was loaded.
            RuntimeStore.getInstance().saveVersion("2.3.0.0");
            RuntimeStore.getInstance().saveTime(0L);
        }
    }

    @Override
    public void save(SQLiteDatabase database) {
        // Writes ids 1 to 19 in one pass; ids 20 to 23 are not written here but by SaveJsonTask
        // and SaveFlagsTask.
        saveStringConfig(database, 1, String.valueOf(PushConfig.intConfig1));
        saveStringConfig(database, 2, String.valueOf(PushConfig.intConfig2));
        saveStringConfig(database, 3, String.valueOf(PushConfig.longConfig3));
        saveStringConfig(database, 4, String.valueOf(PushConfig.boolConfig4));
        saveStringConfig(database, 5, String.valueOf(PushConfig.boolConfig5));
        saveStringConfig(database, 6, String.valueOf(PushConfig.boolConfig6));
        saveStringConfig(database, 7, String.valueOf(PushConfig.boolConfig7));
        saveStringConfig(database, 8, String.valueOf(PushConfig.boolConfig8));
        saveStringConfig(database, 9, String.valueOf(PushConfig.boolConfig9));
        saveStringConfig(database, 10, String.valueOf(PushConfig.boolConfig10));
        saveStringConfig(database, 11, String.valueOf(PushConfig.boolConfig11));
        saveStringConfig(database, 12, String.valueOf(PushConfig.longConfig12));
        saveStringConfig(database, 13, String.valueOf(PushConfig.boolConfig13));
        saveStringConfig(database, 14, String.valueOf(PushConfig.boolConfig14));
        saveStringConfig(database, 15, String.valueOf(PushConfig.intConfig15));
        saveStringConfig(database, 16, String.valueOf(PushConfig.intConfig16));
        saveStringConfig(database, 17, String.valueOf(PushConfig.boolConfig17));
        saveStringConfig(database, 18, String.valueOf(PushConfig.boolConfig18));
        saveStringConfig(database, 19, String.valueOf(PushConfig.boolConfig19));
    }

    public void scheduleSaveBasic() {
        // Each schedule call queues a fresh task bound to this store. The cert and JSON tasks pass
        // true, false to TaskManager, while the other groups pass false, true.
        TaskManager.getInstance().schedule(new SaveBasicTask(this), false, true);
    }

    public void scheduleSaveInterval() {
        // SaveIntervalTask writes id 16 only.
        TaskManager.getInstance().schedule(new SaveIntervalTask(this), false, true);
    }

    public void scheduleSaveCert() {
        TaskManager.getInstance().schedule(new SaveCertTask(this), true, false);
    }

    public void scheduleSaveRetry() {
        // SaveRetryTask writes id 15 only.
        TaskManager.getInstance().schedule(new SaveRetryTask(this), false, true);
    }

    public void scheduleSaveCount() {
        // SaveCountTask writes id 3 only.
        TaskManager.getInstance().schedule(new SaveCountTask(this), false, true);
    }

    public void scheduleSaveFlags() {
        // SaveFlagsTask writes most plain ids plus the encrypted ids 21 and 22.
        TaskManager.getInstance().schedule(new SaveFlagsTask(this), false, true);
    }

    public void scheduleSaveJson() {
        // SaveJsonTask writes the encrypted entry set as id 20, and writes nothing when it is
        // null.
        TaskManager.getInstance().schedule(new SaveJsonTask(this), true, false);
    }
}
