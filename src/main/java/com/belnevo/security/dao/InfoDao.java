/*
 * Stores and reads rows of S_INFO. InfoBean values become ContentValues for inserts and updates,
 * and mapRow turns each cursor row back into an InfoBean for findWhere. Partial updates go through
 * bound UPDATE statements keyed by id. Lookups for one value use queryFirstString and yield null
 * when no row matches. The constructor must run first, because it sets the inherited database
 * handles.
 */
package com.belnevo.security.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnevo.security.bean.InfoBean;
import com.belnevo.security.db.DatabaseManager;

import java.util.List;

public class InfoDao extends BaseDao
{
	public InfoDao(Context ct)
	{
		this.context = ct;
		readDb = DatabaseManager.getReadableDatabase(ct);
		writeDb = DatabaseManager.getWritableDatabase(ct);
	}
	
	public boolean insert(InfoBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.insert("S_INFO", null, values);
		return rowId > 0;
	}
	
	/**
	 * The where text is used as given with no bound arguments. True means at least one row was
	 * changed.
	 */
	public boolean update(String where, InfoBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.update("S_INFO", values, where, null);
		return rowId > 0;
	}
	public void updateCommentNum(String id,String commentNum){
		String sql = "UPDATE S_INFO SET commentNum = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{commentNum, id});
	}
	/**
	 * Placeholder order differs from parameter order: typeId is the second parameter but is bound
	 * sixth, after source, and id is bound last for the WHERE. Both lists must change together.
	 */
	public void updateDetails(String id,String typeId, String dateline, String title, String type,String link, String source, String excerpt, String bigImg, String smallImg)
	{
		String sql = "UPDATE S_INFO SET dateline = ?,title = ?,type = ?,link = ?,source = ?,typeId = ?,excerpt = ?,bigImg = ?,smallImg = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{dateline, title, type, link, source, typeId, excerpt, bigImg, smallImg, id});
	}
	
	/**
	 * The clause is appended after "1=1 ", so it must begin with AND or OR; an empty string
	 * removes every row.
	 */
	public boolean removeMatching(String whereClause)
	{
		return deleteWhere("S_INFO", whereClause);
	}
	public boolean clearAll()
	{
		return deleteAll("S_INFO");
	}
	
	public List<InfoBean> findWhere(String whereClause)
	{
		String sql = "select * from S_INFO";
		if(!whereClause.equals("") && whereClause.length() != 0){
			sql = "select * from S_INFO " + whereClause;
		}
		return queryList(sql);
	}
	/**
	 * Sorts the whole table by dateline and keeps one row with limit 0,1, returning its dateline
	 * or null when the table is empty.
	 */
	public String findLatestDateline(){
		String sql = "select * from S_INFO ORDER by dateline DESC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public String findEarliestDateline(){
		String sql = "select * from S_INFO ORDER by dateline ASC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public String findId(String id)
	{
		String sql = "select * from S_INFO where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "id");
	}
	@Override
	protected Object mapRow(Cursor cursor)
	{
		InfoBean bean = new InfoBean();
		bean.setId(cursor.getString(cursor.getColumnIndex("id")));
		bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		bean.setLink(cursor.getString(cursor.getColumnIndex("link")));
		bean.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
		bean.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
		bean.setType(cursor.getString(cursor.getColumnIndex("type")));
		bean.setExcerpt(cursor.getString(cursor.getColumnIndex("excerpt")));
		bean.setSource(cursor.getString(cursor.getColumnIndex("source")));
		bean.setBigImg(cursor.getString(cursor.getColumnIndex("bigImg")));
		bean.setSmallImg(cursor.getString(cursor.getColumnIndex("smallImg")));
		bean.setCommentNum(cursor.getString(cursor.getColumnIndex("commentNum")));
		return bean;
	}

	/**
	 * The clause follows "WHERE 1=1 ". For example, " AND typeId = '2'" counts the rows of SELECT
	 * * FROM S_INFO WHERE 1=1  AND typeId = '2'.
	 */
	public int countWhere(String whereClause) {
		return countRows("S_INFO", whereClause);
	}
}
