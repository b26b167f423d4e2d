/*
 * DAO base that, when constructed, opens a writable database from the shared DBOpenHelper and
 * exposes it through public fields. It closes cursors null-safely, and closeDB closes the database
 * handle, after which sqlDataBase must not be used again.
 */
package com.talvirio.xiaoxianshenghuo.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvirio.xiaoxianshenghuo.db.DBOpenHelper;

public class IBasicDaoImpl implements IBasicDao {
    public DBOpenHelper dbOpenHelper;
    public SQLiteDatabase sqlDataBase;
    
    public IBasicDaoImpl(Context context){
        dbOpenHelper = DBOpenHelper.getInstance(context);
        sqlDataBase = dbOpenHelper.getWritableDatabase();
    }
    
    /**
     * 关闭游标方法.
     * @param c
     */
    public void closeCursor(Cursor c){
        if(null != c && !c.isClosed()){
            c.close();
        }
    }
    
    /**
     * 关闭DB
     */
    public void closeDB(){
        sqlDataBase.close();
    }
}
