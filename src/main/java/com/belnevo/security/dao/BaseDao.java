/*
 * Shared SQLite helpers for the table DAOs. Subclasses set readDb and writeDb, supply mapRow, and
 * inherit counting, single-value lookup, deletes, list building and transaction control. A list
 * query runs rawQuery, passes the cursor to cursorToList, and calls mapRow for each row. Every
 * helper closes its own cursor except executeQuery, whose caller owns the returned cursor.
 */
package com.belnevo.security.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao
{
	/**
	 * Never assigned here; each subclass constructor must set both handles before any helper runs.
	 */
	protected SQLiteDatabase readDb;
	protected SQLiteDatabase writeDb;
	protected Context context;
	protected abstract Object mapRow(Cursor cursor);
	// whereClause is appended after "WHERE 1=1 ", so it is expected to start with AND/OR
	public int countRows(String tableName, String whereClause){
		String sql = "SELECT * FROM "+tableName+" WHERE 1=1 "+whereClause;
		Cursor cursor = executeQuery(sql);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}
	/**
	 * Reads field from the first row only and returns null when the query matches nothing.
	 */
	protected Object queryFirstString(String querySql,String[] selectionArgs,String field){
		Cursor cursor = readDb.rawQuery(querySql, selectionArgs);
		String value = null;
		if(cursor.moveToFirst()){
			value = cursor.getString(cursor.getColumnIndex(field));
		}
		cursor.close();
		return value;
	}
	protected String dropTable(String tablename){
		String sqlDrop = "DROP TABLE IF EXISTS "+tablename;
		String sqlName = "";
		Cursor cursor = executeQuery(sqlDrop);
		// The name kept is column 0 of the last row the cursor yields, or the empty string when it
		// yields none.
		while (cursor.moveToNext()) { 
			sqlName = cursor.getString(0);
		}	
		cursor.close();
		System.out.println("成功删除了表:"+sqlName);
		return sqlName;
	}
	protected boolean deleteWhere(String tablename,String whereClause){
		// SQLiteDatabase.delete adds the WHERE keyword itself
		String sql = "1=1 "+whereClause;
		int rows = readDb.delete(tablename, sql, null);
		// delete returns a row count that is never negative, so true only reports that the
		// statement ran, not that a row was removed.
		return rows>=0;
	}
	protected boolean deleteAll(String tablename){
		String sql = " 1=1 ";
		int rows = readDb.delete(tablename, sql, null);
		return rows>=0;
	}
	public Cursor executeQuery(String sql){
		return readDb.rawQuery(sql,null);
	}
	protected List queryList(String sql){
		Cursor cursor = executeQuery(sql);
		return cursorToList(cursor);
	}
	protected List cursorToList(Cursor cursor)
	{
		// The list is raw; subclasses return it as a typed list because their mapRow builds only
		// their own bean type.
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			Object o = mapRow(cursor);
			list.add(o);	
		}
		cursor.close();
		return list;
	}

	public void beginTransaction(){
		writeDb.beginTransaction();
	}
	/**
	 * endTransaction commits only if this was called after beginTransaction; otherwise the work
	 * since beginTransaction is rolled back.
	 */
	public void markTransactionSuccessful(){
		writeDb.setTransactionSuccessful();
	}
	public void endTransaction(){
		writeDb.endTransaction();
	}
}
