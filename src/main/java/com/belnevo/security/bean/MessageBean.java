/*
 * Holds one MessageTable row and turns it into ContentValues keyed by that table's column
 * constants. Field names match the column names: ID is the table's auto-increment key and M_ID is
 * a separate integer column. A bean can be built empty, with all seven values, or with every value
 * except ID.
 */
package com.belnevo.security.bean;

import android.content.ContentValues;

import com.belnevo.security.db.table.MessageTable;

public class MessageBean {

    /**
     * Stays null when the six-argument constructor is used; SQLite fills a NULL written to an
     * INTEGER PRIMARY KEY column with a new row id, so such a bean gets its key on insert.
     */
    private Integer ID;
    private Integer M_ID;
    private String M_TITLE;
    private String M_LINK;
    private String M_DATELINE;
    private String M_TYPE;
    private String M_TYPEID;

    public Integer getM_ID() {
        return M_ID;
    }

    public void setM_ID(Integer m_ID) {
        this.M_ID = m_ID;
    }

    public String getM_TITLE() {
        return M_TITLE;
    }

    public void setM_TITLE(String m_TITLE) {
        this.M_TITLE = m_TITLE;
    }

    public String getM_LINK() {
        return M_LINK;
    }

    public void setM_LINK(String m_LINK) {
        this.M_LINK = m_LINK;
    }

    public String getM_DATELINE() {
        return M_DATELINE;
    }

    public void setM_DATELINE(String m_DATELINE) {
        this.M_DATELINE = m_DATELINE;
    }

    public String getM_TYPE() {
        return M_TYPE;
    }

    public void setM_TYPE(String m_TYPE) {
        this.M_TYPE = m_TYPE;
    }

    public String getM_TYPEID() {
        return M_TYPEID;
    }

    public void setM_TYPEID(String m_TYPEID) {
        this.M_TYPEID = m_TYPEID;
    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }


    public MessageBean() {

    }

    public MessageBean(Integer id, Integer m_ID, String m_TITLE, String m_LINK, String m_DATELINE, String m_TYPE, String m_TYPEID) {
        ID = id;
        M_ID = m_ID;
        M_TITLE = m_TITLE;
        M_LINK = m_LINK;
        M_DATELINE = m_DATELINE;
        M_TYPE = m_TYPE;
        M_TYPEID = m_TYPEID;
    }

    /**
     * Leaves ID null, which beanToValues then writes as null for the key column.
     */
    public MessageBean(Integer m_ID, String m_TITLE, String m_LINK, String m_DATELINE, String m_TYPE, String m_TYPEID) {

        M_ID = m_ID;
        M_TITLE = m_TITLE;
        M_LINK = m_LINK;
        M_DATELINE = m_DATELINE;
        M_TYPE = m_TYPE;
        M_TYPEID = m_TYPEID;
    }

    /**
     * Puts all seven fields, ID included; an insert whose ID already exists in the table breaks
     * the primary key constraint, while a null ID lets SQLite assign one.
     */
    public ContentValues beanToValues(){
        ContentValues values = new ContentValues();
        values.put(MessageTable.ID,ID);
        values.put(MessageTable.M_ID,M_ID);
        values.put(MessageTable.M_TITLE,M_TITLE);
        values.put(MessageTable.M_LINK,M_LINK);
        values.put(MessageTable.M_DATELINE,M_DATELINE);
        values.put(MessageTable.M_TYPE,M_TYPE);
        values.put(MessageTable.M_TYPEID,M_TYPEID);
        return values;
    }
    
    public MessageBean valuesToBean(ContentValues values){
        return null;
    }
}
