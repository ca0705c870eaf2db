/*
 * Describes one book on top of ErrorCode: a description, an int id, a name, an image, a download
 * URL, a resource type, an ench type string and an int HORIZONAL value. Each field has a getter
 * and setter that pass the value straight through, with no checks on any of them.
 */
package com.renvevik.android.entry;

public class HuibenDetail extends ErrorCode{
	private String BOOK_DESCRIPTION;
	private int BOOK_ID;
	private String BOOK_NAME;
	private String BOOK_IMAGE;
	
	public String getBOOK_DESCRIPTION() {
		return BOOK_DESCRIPTION;
	}
	public void setBOOK_DESCRIPTION(String bOOK_DESCRIPTION) {
		BOOK_DESCRIPTION = bOOK_DESCRIPTION;
	}
	public int getBOOK_ID() {
		return BOOK_ID;
	}
	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}
	public String getBOOK_NAME() {
		return BOOK_NAME;
	}
	public void setBOOK_NAME(String bOOK_NAME) {
		BOOK_NAME = bOOK_NAME;
	}
	public String getBOOK_IMAGE() {
		return BOOK_IMAGE;
	}
	public void setBOOK_IMAGE(String bOOK_IMAGE) {
		BOOK_IMAGE = bOOK_IMAGE;
	}
	public String getDOWNLOAD_URL() {
		return DOWNLOAD_URL;
	}
	public void setDOWNLOAD_URL(String dOWNLOAD_URL) {
		DOWNLOAD_URL = dOWNLOAD_URL;
	}
	/**
	 * Declared below the accessors that use it; field order in Java has no effect on access from
	 * methods.
	 */
	private String DOWNLOAD_URL;

	private String BOOK_RES_TYPE;

	private String BOOK_ENCH_TYPE;

	/* 是否横屏 */
	private int HORIZONAL;

	public String getBOOK_RES_TYPE() {
		return BOOK_RES_TYPE;
	}

	public void setBOOK_RES_TYPE(String BOOK_RES_TYPE) {
		this.BOOK_RES_TYPE = BOOK_RES_TYPE;
	}

	public String getBOOK_ENCH_TYPE() {
		return BOOK_ENCH_TYPE;
	}

	public void setBOOK_ENCH_TYPE(String BOOK_ENCH_TYPE) {
		this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
	}

	/**
	 * Returned as a raw int, which defaults to 0 when never set; this class does not fix which
	 * values mean landscape.
	 */
	public int getHORIZONAL() {
		return HORIZONAL;
	}

	public void setHORIZONAL(int HORIZONAL) {
		this.HORIZONAL = HORIZONAL;
	}
}
