/*
 * Hands out one process-wide writable and one readable SQLiteDatabase, both opened from a single
 * shared DatabaseHelper that is built on first use. Each getter checks its field, then locks on
 * the class and checks again, so concurrent first calls open the handle once. Later calls return
 * the cached object without locking. Only the Context from the first call is used to build the
 * helper; contexts passed later are ignored.
 */
package com.belnevo.security.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private static DatabaseHelper helper;
    private static SQLiteDatabase writableDatabase;
    private static SQLiteDatabase readableDatabase;

    /**
     * 获取可写数据库对象
     *
     * 加入同步锁 判断单例
     *
     * @param context
     * @return 返回可写数据库对象
     */
    public static SQLiteDatabase getWritableDatabase(Context context){
        if(writableDatabase == null) {
            synchronized(DatabaseManager.class) {
                if(writableDatabase == null) {
                    // Both getters go through this one helper, so the writable and readable
                    // handles are opened by the same helper on the same file.
                    initHelper(context);
                    writableDatabase = helper.getWritableDatabase();
                }
            }
        }
        return writableDatabase;
    }

    /**
     * 获取可读数据库对象
     *
     * 加入同步锁 判断单例
     *
     * @param context
     * @return 返回可读数据库对象
     */
    public static SQLiteDatabase getReadableDatabase(Context context){
        if(readableDatabase == null) {
            synchronized(DatabaseManager.class) {
                if(readableDatabase == null) {
                    initHelper(context);
                    readableDatabase = helper.getReadableDatabase();
                }
            }
        }
        return readableDatabase;
    }

    private static void initHelper(Context context){
        if(helper == null) {
            synchronized(DatabaseManager.class) {
                if(helper == null) {
                    helper = new DatabaseHelper(context);
                }
            }
        }
    }
}
