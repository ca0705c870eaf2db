/*
 * Describes one reply to a question: who wrote it, whom it mentions, its text and image field, its
 * status and score, and when it was created. It extends ErrorCode, so a reply object also carries
 * whatever that base type declares. Getters and setters copy values straight through. Ints default
 * to 0 and Strings to null when unset.
 */
package com.renvevik.android.entry;

/**
 * 
 * 回复的问题
 * 
 */
public class ReplyAnswer extends ErrorCode {
	private int ID;
	/**
	 * The ID of the question this reply belongs to, not the reply's own ID, which is held in ID.
	 */
	private int Q_ID;
	private int USER_ID;
	/**
	 * Kept as an int rather than a boolean; its values are not interpreted anywhere in this class.
	 */
	private int IS_MYSELF;
	private String USER_NAME;
	private String USER_PHOTO;
	private String A_CONTENT;
	/**
	 * AT_USER_NAME and AT_USER_ID describe the mentioned user. They are set separately, and
	 * nothing ties one to the other.
	 */
	private String AT_USER_NAME;
	private int AT_USER_ID;
	/**
	 * A single String, not a list; nothing here splits it into separate images.
	 */
	private String IMAGES_LARGE;
	/**
	 * The int codes in A_STATUS and Q_SCORE are passed through as received, with no mapping to
	 * meanings.
	 */
	private int A_STATUS;
	private int Q_SCORE;
	private String CREATE_TIME;

	public String getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public int getQ_SCORE() {
		return Q_SCORE;
	}

	public void setQ_SCORE(int q_SCORE) {
		Q_SCORE = q_SCORE;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getQ_ID() {
		return Q_ID;
	}

	public void setQ_ID(int q_ID) {
		Q_ID = q_ID;
	}

	public int getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String getAT_USER_NAME() {
		return AT_USER_NAME;
	}

	public void setAT_USER_NAME(String aT_USER_NAME) {
		AT_USER_NAME = aT_USER_NAME;
	}

	public int getAT_USER_ID() {
		return AT_USER_ID;
	}

	public void setAT_USER_ID(int aT_USER_ID) {
		AT_USER_ID = aT_USER_ID;
	}

	public String getUSER_PHOTO() {
		return USER_PHOTO;
	}

	public void setUSER_PHOTO(String uSER_PHOTO) {
		USER_PHOTO = uSER_PHOTO;
	}

	public String getA_CONTENT() {
		return A_CONTENT;
	}

	public void setA_CONTENT(String a_CONTENT) {
		A_CONTENT = a_CONTENT;
	}

	public int getIS_MYSELF() {
		return IS_MYSELF;
	}

	public void setIS_MYSELF(int iS_MYSELF) {
		IS_MYSELF = iS_MYSELF;
	}

	public String getIMAGES_LARGE() {
		return IMAGES_LARGE;
	}

	public void setIMAGES_LARGE(String iMAGES_LARGE) {
		IMAGES_LARGE = iMAGES_LARGE;
	}

	public int getA_STATUS() {
		return A_STATUS;
	}

	public void setA_STATUS(int a_STATUS) {
		A_STATUS = a_STATUS;
	}

}
