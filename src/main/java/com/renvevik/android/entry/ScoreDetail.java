/*
 * Holds one score entry: when it happened, who it belongs to, the amount, a total and a text
 * description. It does not extend ErrorCode. Instead it declares its own int errorCode, so each
 * entry carries a code separate from any wrapper's.
 */
package com.renvevik.android.entry;

/**
 * 课程币详情
 * 
 */
public class ScoreDetail {
	private String SCORE_TIME;
	private int ID;
	private int USER_ID;
	/**
	 * USER_SCORE and ALLSCORRE are stored independently; neither is computed from the other here.
	 */
	private int USER_SCORE;
	private int ALLSCORRE;
	/**
	 * It defaults to 0 when the source gives no value.
	 */
	private int errorCode;
	private String USER_SCORE_DETAIL;

	public String getSCORE_TIME() {
		return SCORE_TIME;
	}

	public void setSCORE_TIME(String sCORE_TIME) {
		SCORE_TIME = sCORE_TIME;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}

	public int getUSER_SCORE() {
		return USER_SCORE;
	}

	public void setUSER_SCORE(int uSER_SCORE) {
		USER_SCORE = uSER_SCORE;
	}

	public int getALLSCORRE() {
		return ALLSCORRE;
	}

	public void setALLSCORRE(int aLLSCORRE) {
		ALLSCORRE = aLLSCORRE;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getUSER_SCORE_DETAIL() {
		return USER_SCORE_DETAIL;
	}

	public void setUSER_SCORE_DETAIL(String uSER_SCORE_DETAIL) {
		USER_SCORE_DETAIL = uSER_SCORE_DETAIL;
	}

}
