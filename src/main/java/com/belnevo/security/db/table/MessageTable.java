/*
 * Names the S_MESSAGE table and its seven columns and creates it with an auto-increment integer
 * key, an integer M_ID and text for the rest.
 */
package com.belnevo.security.db.table;

import android.database.sqlite.SQLiteDatabase;

public class MessageTable {

    public static final String TABLE_NAME = "S_MESSAGE";
    public static final String ID = "ID"; // 表格Id 自增
    public static final String M_ID = "M_ID"; // 文章Id
    public static final String M_TITLE = "M_TITLE"; // 标题
    public static final String M_LINK = "M_LINK";// 链接地址
    public static final String M_DATELINE = "M_DATELINE";// 时间
    public static final String M_TYPE = "M_TYPE";// 刊物类型分类
    public static final String M_TYPEID = "M_TYPEID";



    /**
     * ID is the only key, so it alone is unique and M_ID may repeat across rows. M_TYPE is
     * declared after M_TYPEID, the reverse of the constant order, which matters for positional
     * cursor reads.
     */
    public static void createTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
                +ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +M_ID+" INTEGER, "
                +M_TITLE+" TEXT, "
                +M_LINK+" TEXT, "
                +M_DATELINE+" TEXT, "
                +M_TYPEID+" TEXT, "
                +M_TYPE+" TEXT); ";
        database.execSQL(sql);
    }
}
