/*
 * Describes one audio book for the exchange center, with IDs, type codes, name, cover and download
 * URL. It declares its own errorCode instead of extending ErrorCode. It can be built with every
 * field at once or empty, then filled by setters, and it prints all fields through toString.
 */
package com.renvevik.android.entry;

/**
 * 
 * 课程币兑换中心获取听力实体类
 * 
 */
public class VoiceBook {
	private int BOOK_ID; // 书籍的ID;
	private int errorCode;// 错误的代码;
	private int BOOK_RES_TYPE; // 资源类型;
	private int BOOK_ENCH_TYPE;// 个性化选择类型;
	private String BOOK_NAME;// 书籍名称;
	private String BOOK_IMAGE;// 书籍封面;
	private String DOWNLOAD_URL;// 书籍url;

	/**
	 * Arguments are assigned in declaration order with no checks, so swapping the two type ints or
	 * the three Strings compiles silently.
	 */
	public VoiceBook(int BOOK_ID, int errorCode, int BOOK_RES_TYPE,
			int BOOK_ENCH_TYPE, String BOOK_NAME, String BOOK_IMAGE,
			String DOWNLOAD_URL) {
		this.BOOK_ID = BOOK_ID;
		this.errorCode = errorCode;
		this.BOOK_RES_TYPE = BOOK_RES_TYPE;
		this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
		this.BOOK_NAME = BOOK_NAME;
		this.BOOK_IMAGE = BOOK_IMAGE;
		this.DOWNLOAD_URL = DOWNLOAD_URL;
	}

	/**
	 * Declaring the all-args constructor removes Java's implicit no-arg one, so this constructor
	 * is needed for any code that calls new VoiceBook(). Its super() call only runs Object's
	 * constructor.
	 */
	public VoiceBook() {
		super();
	}

	public int getBOOK_ID() {
		return BOOK_ID;
	}

	public void setBOOK_ID(int BOOK_ID) {
		this.BOOK_ID = BOOK_ID;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getBOOK_RES_TYPE() {
		return BOOK_RES_TYPE;
	}

	public void setBOOK_RES_TYPE(int BOOK_RES_TYPE) {
		this.BOOK_RES_TYPE = BOOK_RES_TYPE;
	}

	public int getBOOK_ENCH_TYPE() {
		return BOOK_ENCH_TYPE;
	}

	public void setBOOK_ENCH_TYPE(int BOOK_ENCH_TYPE) {
		this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
	}

	public String getBOOK_NAME() {
		return BOOK_NAME;
	}

	public void setBOOK_NAME(String BOOK_NAME) {
		this.BOOK_NAME = BOOK_NAME;
	}

	public String getBOOK_IMAGE() {
		return BOOK_IMAGE;
	}

	public void setBOOK_IMAGE(String BOOK_IMAGE) {
		this.BOOK_IMAGE = BOOK_IMAGE;
	}

	public String getDOWNLOAD_URL() {
		return DOWNLOAD_URL;
	}

	public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
		this.DOWNLOAD_URL = DOWNLOAD_URL;
	}

	/**
	 * Ints are printed bare and Strings inside single quotes. A null String prints as 'null'. For
	 * example, new VoiceBook(3,0,1,2,"A","img",null) gives VoiceBook{BOOK_ID=3, errorCode=0,
	 * BOOK_RES_TYPE=1, BOOK_ENCH_TYPE=2, BOOK_NAME='A', BOOK_IMAGE='img', DOWNLOAD_URL='null'}.
	 */
	@Override
	public String toString() {
		return "VoiceBook{" +
				"BOOK_ID=" + BOOK_ID +
				", errorCode=" + errorCode +
				", BOOK_RES_TYPE=" + BOOK_RES_TYPE +
				", BOOK_ENCH_TYPE=" + BOOK_ENCH_TYPE +
				", BOOK_NAME='" + BOOK_NAME + '\'' +
				", BOOK_IMAGE='" + BOOK_IMAGE + '\'' +
				", DOWNLOAD_URL='" + DOWNLOAD_URL + '\'' +
				'}';
	}
}
