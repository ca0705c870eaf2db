/*
 * Wraps the single total-score number as an int.
 */
package com.renvevik.android.entry;

/**
 * 
 * 用户总课程币
 * 
 */
public class PublishQuestionScore {
	private int ALLSCORRE;

	public int getALLSCORRE() {
		return ALLSCORRE;
	}

	public void setALLSCORRE(int aLLSCORRE) {
		ALLSCORRE = aLLSCORRE;
	}

}
