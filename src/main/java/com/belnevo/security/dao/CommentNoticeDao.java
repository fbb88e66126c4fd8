/*
 * Stores and reads rows of S_NOTIFICATION, converting CommentNoticeBean values to ContentValues
 * and mapping cursor rows back to beans through mapRow. Besides the usual insert, update, delete
 * and lookup methods, it keeps a read flag. markRead and markAllRead store '0' in isread, and
 * findIsRead returns that stored text for one id. Every method relies on the handles the
 * constructor fills, and single-value lookups return null when nothing matches.
 */
package com.belnevo.security.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnevo.security.bean.CommentNoticeBean;
import com.belnevo.security.db.DatabaseManager;

import java.util.List;

public class CommentNoticeDao extends BaseDao
{
	public CommentNoticeDao(Context ct)
	{
		this.context = ct;
		readDb = DatabaseManager.getReadableDatabase(ct);
		writeDb = DatabaseManager.getWritableDatabase(ct);
	}
	
	public boolean insert(CommentNoticeBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.insert("S_NOTIFICATION", null, values);
		// Android's insert returns -1 when the row cannot be written, so false signals failure.
		return rowId > 0;
	}
	
	public boolean update(String where, CommentNoticeBean bean)
	{
		ContentValues values = bean.beanToValues();
		long rowId = writeDb.update("S_NOTIFICATION", values, where, null);
		return rowId > 0;
	}
	public void updateCommentNum(String id,String commentNum){
		String sql = "UPDATE S_NOTIFICATION SET commentNum = ? WHERE id = ?";
		readDb.execSQL(sql, new Object[]{commentNum, id});
	}
	/**
	 * Writes the string '0'; findIsRead returns exactly that text, so code testing rows marked
	 * here must compare with '0'.
	 */
	public void markRead(String id){
		String sql = "UPDATE S_NOTIFICATION SET isread = '0' WHERE id = ?";
		readDb.execSQL(sql, new Object[]{id});
	}
	/**
	 * There is no WHERE, so every row in S_NOTIFICATION is changed.
	 */
	public void markAllRead(){
		String sql = "UPDATE S_NOTIFICATION SET isread = '0'";
		readDb.execSQL(sql);
	}
	/**
	 * whereClause is appended after "1=1 ", so it must start with AND or OR; an empty string
	 * deletes every row.
	 */
	public boolean removeMatching(String whereClause)
	{
		return deleteWhere("S_NOTIFICATION", whereClause);
	}
	public boolean clearAll()
	{
		return deleteAll("S_NOTIFICATION");
	}
	/**
	 * The clause follows the table name directly and must include WHERE itself; an empty string
	 * selects all notifications.
	 */
	public List<CommentNoticeBean> findWhere(String whereClause)
	{
		String sql = "select * from S_NOTIFICATION";
		if(!whereClause.equals("") && whereClause.length() != 0){
			sql = "select * from S_NOTIFICATION " + whereClause;
		}
		return queryList(sql);
	}
	public String findLatestDateline(){
		String sql = "select * from S_NOTIFICATION ORDER by dateline DESC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public String findId(String id)
	{
		String sql = "select * from S_NOTIFICATION where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "id");
	}
	/**
	 * Returns null both when the id is absent and when its isread value is NULL, so the result
	 * cannot tell these cases apart.
	 */
	public String findIsRead(String id)
	{
		String sql = "select * from S_NOTIFICATION where id=?";
		return (String)queryFirstString(sql, new String[]{String.valueOf(id)}, "isread");
	}
	/**
	 * In ascending order SQLite sorts NULL first, so a row without a dateline makes this return
	 * null.
	 */
	public String findEarliestDateline(){
		String sql = "select * from S_NOTIFICATION ORDER by dateline ASC limit 0,1";
		return (String)queryFirstString(sql, null, "dateline");
	}
	public int countWhere(String whereClause)
	{
		return countRows("S_NOTIFICATION", whereClause);
	}
	/**
	 * Every named column must exist in the cursor; findWhere's select * supplies them all.
	 */
	@Override
	protected Object mapRow(Cursor cursor)
	{
		CommentNoticeBean bean = new CommentNoticeBean();
		bean.setId(cursor.getString(cursor.getColumnIndex("id")));
		bean.setTypeTitle(cursor.getString(cursor.getColumnIndex("typeTitle")));
		bean.setTypeLink(cursor.getString(cursor.getColumnIndex("typeLink")));
		bean.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
		bean.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
		bean.setType(cursor.getString(cursor.getColumnIndex("type")));
		bean.setSelfCommentId(cursor.getString(cursor.getColumnIndex("selfCommentId")));
		bean.setSelfCommentContent(cursor.getString(cursor.getColumnIndex("selfCommentContent")));
		bean.setSendName(cursor.getString(cursor.getColumnIndex("sendName")));
		bean.setNoticeCommentContent(cursor.getString(cursor.getColumnIndex("noticeCommentContent")));
		bean.setNoticeCommentId(cursor.getString(cursor.getColumnIndex("noticeCommentId")));
		bean.setNoticeType(cursor.getString(cursor.getColumnIndex("noticeType")));
		bean.setIsread(cursor.getString(cursor.getColumnIndex("isread")));
		return bean;
	}

}
