package com.belnevo.security.bean;

import android.content.ContentValues;

/**
 * Both fields stay null after the no-argument constructor.
 */
public class ManufacturerBean {
	private String M_NAME;
	private String M_STATUS;

	/**
	 * @return the m_NAME
	 */
	public String getM_NAME() {
		return M_NAME;
	}

	/**
	 * @param m_NAME
	 *            the m_NAME to set
	 */
	public void setM_NAME(String m_NAME) {
		M_NAME = m_NAME;
	}

	/**
	 * @return the m_STATUS
	 */
	public String getM_STATUS() {
		return M_STATUS;
	}

	/**
	 * @param m_STATUS
	 *            the m_STATUS to set
	 */
	public void setM_STATUS(String m_STATUS) {
		M_STATUS = m_STATUS;
	}

	public ManufacturerBean() {

	}

	public ManufacturerBean(String m_NAME, String m_STATUS) {
		super();
		M_NAME = m_NAME;
		M_STATUS = m_STATUS;
	}

	/**
	 * contentValues与bean互转
	 */
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();
		// Keys repeat the field names verbatim and must match the table's column names; a null
		// field is still put, as a null value, not left out.
		values.put("M_NAME", M_NAME);
		values.put("M_STATUS", M_STATUS);
		return values;
	}

	public ManufacturerBean valuesToBean(ContentValues values) {
		return null;
	}

}
