/*
 * Names the S_INFO table and its eleven columns as constants and creates the table with every
 * column typed TEXT; the column names are the same strings as DataItemNewsBean's field names.
 */
package com.belnevo.security.db.table;

import android.database.sqlite.SQLiteDatabase;

public class InfoTable {

    public static final String TABLE_NAME = "S_INFO";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String DATELINE = "dateline";
    public static final String TYPE = "type";
    public static final String TYPE_ID = "typeId";
    public static final String EXCERPT = "excerpt";
    public static final String SOURCE = "source";
    public static final String COMMENT_NUM = "commentNum";
    public static final String BIG_IMG = "bigImg";
    public static final String SMALL_IMG = "smallImg";



    /**
     * 创建表格
     *
     * @param database
     */
    public static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes a repeat call do nothing. With no key or unique constraint,
        // duplicate ids are kept as separate rows. Numeric values such as commentNum are stored as
        // text.
        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
                +ID+" TEXT,"
                +TITLE+" TEXT, "
                +LINK+" TEXT, "
                +DATELINE+" TEXT, "
                +TYPE_ID+" TEXT, "
                +EXCERPT+" TEXT, "
                +SOURCE+" TEXT, "
                +COMMENT_NUM+" TEXT, "
                +BIG_IMG+" TEXT, "
                +SMALL_IMG+" TEXT, "
                +TYPE+" TEXT); ";
        database.execSQL(sql);
    }


}
