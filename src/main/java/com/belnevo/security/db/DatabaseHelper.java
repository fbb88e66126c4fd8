/*
 * Opens the SQLite file belnevo_data.db at schema version 1 and, when that file is first created,
 * builds its four tables by calling each table class's createTable.
 */
package com.belnevo.security.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnevo.security.db.table.AttentionTable;
import com.belnevo.security.db.table.InfoTable;
import com.belnevo.security.db.table.MessageTable;
import com.belnevo.security.db.table.NotificationTable;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME ="belnevo_data.db";
    private static final int DATABASE_VERSION =1;

    public DatabaseHelper(Context context){
        // A null CursorFactory makes queries on this database return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each createTable uses CREATE TABLE IF NOT EXISTS, so the order of these four calls has
        // no effect and a table that already exists is left as is.
        MessageTable.createTable(database);
        AttentionTable.createTable(database);
        InfoTable.createTable(database);
        NotificationTable.createTable(database);
    }

    // Method is called during an upgrade of the database,
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
