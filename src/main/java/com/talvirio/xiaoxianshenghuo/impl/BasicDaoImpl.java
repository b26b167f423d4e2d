/*
 * Base data-access object: on construction it takes the shared DBOpenHelper instance and opens a
 * writable database, which callers and subclasses reach directly through the public fields.
 */
package com.talvirio.xiaoxianshenghuo.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvirio.xiaoxianshenghuo.db.DBOpenHelper;

public class BasicDaoImpl implements IBasicDao {
    public DBOpenHelper dbOpenHelper;
    public SQLiteDatabase sqlDataBase;
    
    public BasicDaoImpl(Context context){
        dbOpenHelper = DBOpenHelper.getInstance(context);
        sqlDataBase = dbOpenHelper.getWritableDatabase();
    }
    
    /**
     * 关闭游标方法.
     * @param c
     */
    public void closeCursor(Cursor c){
        // Null or already-closed cursors are skipped, so callers can pass whatever cursor they
        // hold, even one from a failed query.
        if(null != c && !c.isClosed()){
            c.close();
        }
    }
}
