/*
 * Holds one textbook's ID, name, image, download address, description and an int type code, under
 * ErrorCode's fields. Getters and setters pass values through unchanged.
 */
package com.renvevik.android.entry;

/**
 * 
 * 课本详情
 * 
 */
public class TextBookDetail extends ErrorCode {
	private int BOOK_ID;
	private String BOOK_NAME;// 课本名称;
	private String BOOK_IMAGE;// 课本图片;
	/**
	 * Kept as a String; no URL validation is done here.
	 */
	private String DOWNLOAD_URL;// 下载地址;
	private String BOOK_DESCRIPTION;// 课本描述;
	/**
	 * Nothing checks the range. The unset default 0 matches neither documented option, so readers
	 * should treat it as not given.
	 */
	private int bookCodeType;// 海量体系option=1;体系外option=2;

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

	public String getBOOK_DESCRIPTION() {
		return BOOK_DESCRIPTION;
	}

	public void setBOOK_DESCRIPTION(String bOOK_DESCRIPTION) {
		BOOK_DESCRIPTION = bOOK_DESCRIPTION;
	}

	public int getBookCodeType() {
		return bookCodeType;
	}

	public void setBookCodeType(int bookCodeType) {
		this.bookCodeType = bookCodeType;
	}

}
