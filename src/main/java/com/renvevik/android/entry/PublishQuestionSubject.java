/*
 * Holds one subject choice as a name paired with an int ID, with the same shape as the grade
 * entry.
 */
package com.renvevik.android.entry;

/**
 * 
 * 问答提问的科目
 * 
 */
public class PublishQuestionSubject {
	private String SUBJECT_NAME;
	private int ID;

	public String getSUBJECT_NAME() {
		return SUBJECT_NAME;
	}

	public void setSUBJECT_NAME(String sUBJECT_NAME) {
		SUBJECT_NAME = sUBJECT_NAME;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

}
