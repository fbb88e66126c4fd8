/*
 * Names the S_NOTIFICATION table and its thirteen columns as constants and creates the table with
 * every column typed TEXT; CommentNoticeBean.beanToValues fills exactly these thirteen columns.
 */
package com.belnevo.security.db.table;

import android.database.sqlite.SQLiteDatabase;

public class NotificationTable {

    public static final String TABLE_NAME ="S_NOTIFICATION";
    public static final String ID = "id";
    public static final String TYPE_TITLE = "typeTitle";
    public static final String TYPE_LINK = "typeLink";
    public static final String DATELINE = "dateline";
    public static final String TYPE = "type";
    public static final String TYPE_ID = "typeId";
    public static final String SELF_COMMENT_ID = "selfCommentId";
    public static final String SELF_COMMENT_CONTENT = "selfCommentContent";
    public static final String SEND_NAME = "sendName";
    public static final String NOTICE_COMMENT_CONTENT = "noticeCommentContent";
    public static final String NOTICE_COMMENT_ID = "noticeCommentId";
    public static final String NOTICE_TYPE = "noticeType";
    public static final String ISREAD = "isread";


    /**
     * IF NOT EXISTS makes a repeat call do nothing. No column is a key, so the same id can appear
     * in several rows. isread holds text, so a filter on it compares strings. NOTICE_COMMENT_ID is
     * declared last, so in a SELECT * cursor it sits at index 12 while NOTICE_TYPE is at 10.
     */
    public static void createTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
                +ID+" TEXT, "
                +TYPE_TITLE+" TEXT, "
                +TYPE_LINK+" TEXT, "
                +DATELINE+" TEXT, "
                +TYPE+" TEXT, "
                +TYPE_ID+" TEXT, "
                +SELF_COMMENT_ID+" TEXT, "
                +SELF_COMMENT_CONTENT+" TEXT, "
                +SEND_NAME+" TEXT, "
                +NOTICE_COMMENT_CONTENT+" TEXT, "
                +NOTICE_TYPE+" TEXT, "
                +ISREAD+" TEXT, "
                +NOTICE_COMMENT_ID+" TEXT); ";
        database.execSQL(sql);
    }
}
