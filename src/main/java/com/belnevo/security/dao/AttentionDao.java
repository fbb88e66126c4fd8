/*
 * Stores and reads rows of the S_ATTENTION table. AttentionBean values go in through beanToValues
 * for inserts and updates. Cursor rows come back as beans through mapRow, which BaseDao's
 * queryList calls once per row. Single-field lookups go through BaseDao.queryFirstString and yield
 * null when no row matches. The constructor must run first because it fills the inherited database
 * handles that every other method uses.
 */
package com.belnevo.security.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.db.DatabaseManager;

import java.util.List;

public class AttentionDao extends BaseDao
{
	public AttentionDao(Context ct)
	{
		this.context = ct;
		readDb = DatabaseManager.getReadableDatabase(ct);
		writeDb = DatabaseManager.getWritableDatabase(ct);
	}
	
	public boolean insert(AttentionBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.insert("S_ATTENTION", null, values);
		return rowId > 0;
	}
	
	
	/**
	 * update returns the number of changed rows, so true means at least one row matched where. A
	 * null where applies the bean's values to every row.
	 */
	public boolean update(String where, AttentionBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.update("S_ATTENTION", values, where, null);
		return rowId > 0;
	}
	/**
	 * Serves as an existence check: it returns the stored id when a row has it, and null
	 * otherwise. A null id becomes the text "null" through String.valueOf and is searched for as
	 * that text.
	 */
	public String findId(String id)
	{
		String sql = "select * from S_ATTENTION where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "id");
	}
	public void updateCommentNum(String id,String commentNum){
		String sql = "UPDATE S_ATTENTION SET commentNum = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{commentNum, id});
	}
	/**
	 * The bound array follows the placeholder order, dateline through source with id last for the
	 * WHERE, not the parameter order. An unknown id changes nothing and reports nothing.
	 */
	public void updateDetails(String id,String dateline, String label, String title, String type,String corpId, String link, String source)
	{
		String sql = "UPDATE S_ATTENTION SET dateline = ?,label = ?,title = ?,type = ?,corpId = ?,link = ?,source = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{dateline, label, title, type, corpId, link, source, id});
	}
	public boolean removeMatching(String whereClause)
	{
		return deleteWhere("S_ATTENTION", whereClause);
	}
	public boolean clearAll()
	{
		return deleteAll("S_ATTENTION");
	}
	
	/**
	 * Unlike countWhere, the clause is placed right after the table name, so it must carry its own
	 * WHERE or ORDER BY. An empty string returns the whole table, and null is not accepted because
	 * equals is called on it.
	 */
	public List<AttentionBean> findWhere(String whereClause)
	{
		String sql = "select * from S_ATTENTION";
		if(!whereClause.equals("") && whereClause.length() != 0){
			sql = "select * from S_ATTENTION " + whereClause;
		}
		return queryList(sql);
	}
	public int countWhere(String whereClause) {
		return countRows("S_ATTENTION", whereClause);
	}
	/**
	 * ORDER BY with limit 0,1 keeps only the first row, so this yields the greatest dateline as
	 * SQLite compares the stored values, or null when the table is empty.
	 */
	public String findLatestDateline(){
		String sql = "select * from S_ATTENTION ORDER by dateline DESC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public String findEarliestDateline(){
		String sql = "select * from S_ATTENTION ORDER by dateline ASC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	@Override
	protected Object mapRow(Cursor cursor)
	{
		AttentionBean bean = new AttentionBean();
		bean.setId(cursor.getString(cursor.getColumnIndex("id")));
		bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		bean.setLink(cursor.getString(cursor.getColumnIndex("link")));
		bean.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
		bean.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
		bean.setType(cursor.getString(cursor.getColumnIndex("type")));
		bean.setExcerpt(cursor.getString(cursor.getColumnIndex("excerpt")));
		bean.setSource(cursor.getString(cursor.getColumnIndex("source")));
		bean.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		bean.setCommentNum(cursor.getString(cursor.getColumnIndex("commentNum")));
		bean.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
		return bean;
	}

}
