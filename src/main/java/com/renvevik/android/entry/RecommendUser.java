/*
 * Records one recommendation between two users, with its own ID, the two user IDs, the target's
 * name and a time.
 */
package com.renvevik.android.entry;

/**
 * 推荐用户
 * 
 */
public class RecommendUser {
	private int ID;
	/**
	 * FROM_ID and TO_ID are independent ints; nothing here stops them from being equal.
	 */
	private int FROM_ID;
	private int TO_ID;
	private String TO_NAME;
	/**
	 * Kept as a String; no time parsing is done here.
	 */
	private String RECOMMEND_TIME;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getFROM_ID() {
		return FROM_ID;
	}

	public void setFROM_ID(int fROM_ID) {
		FROM_ID = fROM_ID;
	}

	public int getTO_ID() {
		return TO_ID;
	}

	public void setTO_ID(int tO_ID) {
		TO_ID = tO_ID;
	}

	public String getTO_NAME() {
		return TO_NAME;
	}

	public void setTO_NAME(String tO_NAME) {
		TO_NAME = tO_NAME;
	}

	public String getRECOMMEND_TIME() {
		return RECOMMEND_TIME;
	}

	public void setRECOMMEND_TIME(String rECOMMEND_TIME) {
		RECOMMEND_TIME = rECOMMEND_TIME;
	}

}
