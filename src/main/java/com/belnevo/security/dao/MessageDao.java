/*
 * Stores and reads rows of S_MESSAGE. MessageBean values become ContentValues for inserts and
 * updates, and mapRow builds a MessageBean from the upper-case ID and M_ columns of each cursor
 * row. A read flag is kept as text: markRead and markAllRead store '1' in isread, and findIsRead
 * returns the stored value for one id. The constructor must run before anything else, since it
 * sets the inherited handles.
 */
package com.belnevo.security.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnevo.security.bean.MessageBean;
import com.belnevo.security.db.DatabaseManager;

import java.util.List;

public class MessageDao extends BaseDao
{
	public MessageDao(Context ct)
	{
		this.context = ct;
		readDb = DatabaseManager.getReadableDatabase(ct);
		writeDb = DatabaseManager.getWritableDatabase(ct);
	}
	
	public boolean insert(MessageBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.insert("S_MESSAGE", null, values);
		return rowId > 0;
	}
	
	public boolean update(String where, MessageBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.update("S_MESSAGE", values, where, null);
		return rowId > 0;
	}
	public void updateCommentNum(String id,String commentNum){
		String sql = "UPDATE S_MESSAGE SET commentNum = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{commentNum, id});
	}
	/**
	 * Writes the string '1', which findIsRead then returns for this id; an unknown id changes
	 * nothing.
	 */
	public void markRead(String id){
		String sql = "UPDATE S_MESSAGE SET isread = '1' WHERE id = ?";
		readDb.execSQL(sql, new Object[]{id});
	}
	public void markAllRead(){
		String sql = "UPDATE S_MESSAGE SET isread = '1'";
		readDb.execSQL(sql);
	}
	public boolean removeMatching(String whereClause)
	{
		return deleteWhere("S_MESSAGE", whereClause);
	}
	public boolean clearAll()
	{
		return deleteAll("S_MESSAGE");
	}
	/**
	 * The clause follows the table name directly, so it needs its own WHERE; an empty string
	 * returns all messages.
	 */
	public List<MessageBean> findWhere(String whereClause)
	{
		String sql = "select * from S_MESSAGE";
		if(!whereClause.equals("") && whereClause.length() != 0){
			sql = "select * from S_MESSAGE " + whereClause;
		}
		return queryList(sql);
	}
	/**
	 * Only the first row of the descending sort is read, giving the greatest dateline or null for
	 * an empty table.
	 */
	public String findLatestDateline(){
		String sql = "select * from S_MESSAGE ORDER by dateline DESC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public String findId(String id)
	{
		String sql = "select * from S_MESSAGE where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "id");
	}
	public String findIsRead(String id)
	{
		String sql = "select * from S_MESSAGE where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "isread");
	}
	public String findEarliestDateline(){
		String sql = "select * from S_MESSAGE ORDER by dateline ASC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	/**
	 * Expects a clause that starts with AND or OR, since it is appended after "WHERE 1=1 ".
	 */
	public int countWhere(String whereClause)
	{
		return countRows("S_MESSAGE", whereClause);
	}
	/**
	 * ID and M_ID are read with getInt and the rest as strings. Each named column must exist in
	 * the cursor, or getColumnIndex yields -1.
	 */
	@Override
	protected Object mapRow(Cursor cursor)
	{
		MessageBean bean = new MessageBean();
		bean.setID(cursor.getInt(cursor.getColumnIndex("ID")));
		bean.setM_ID(cursor.getInt(cursor.getColumnIndex("M_ID")));
		bean.setM_TITLE(cursor.getString(cursor.getColumnIndex("M_TITLE")));
		bean.setM_LINK(cursor.getString(cursor.getColumnIndex("M_LINK")));
		bean.setM_DATELINE(cursor.getString(cursor.getColumnIndex("M_DATELINE")));
		bean.setM_TYPEID(cursor.getString(cursor.getColumnIndex("M_TYPEID")));
		bean.setM_TYPE(cursor.getString(cursor.getColumnIndex("M_TYPE")));
		return bean;
	}

}
