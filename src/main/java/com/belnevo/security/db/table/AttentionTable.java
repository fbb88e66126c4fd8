/*
 * Names the S_ATTENTION table and its eleven columns as constants and creates the table with every
 * column typed TEXT.
 */
package com.belnevo.security.db.table;

import android.database.sqlite.SQLiteDatabase;

public class AttentionTable {

    public static final String TABLE_NAME = "S_ATTENTION";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String DATELINE = "dateline";
    public static final String TYPE = "type";
    public static final String TYPE_ID = "typeId";
    public static final String EXCERPT = "excerpt";
    public static final String LABEL = "label";
    public static final String SOURCE = "source";
    public static final String COMMENT_NUM = "commentNum";
    public static final String CORP_ID = "corpId";



    /**
     * IF NOT EXISTS makes a repeat call do nothing. No column is a key or unique, so inserting the
     * same id twice keeps both rows. TYPE is declared last, after TYPE_ID, so in a SELECT * cursor
     * index 4 holds typeId, not type.
     */
    public static void createTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
                +ID+" TEXT, "
                +TITLE+" TEXT, "
                +LINK+" TEXT, "
                +DATELINE+" TEXT, "
                +TYPE_ID+" TEXT, "
                +EXCERPT+" TEXT, "
                +LABEL+" TEXT, "
                +SOURCE+" TEXT, "
                +COMMENT_NUM+" TEXT, "
                +CORP_ID+" TEXT, "
                +TYPE+" TEXT); ";
        database.execSQL(sql);
    }

}
