/*
 * Holds one grade choice as a name paired with an int ID. Nothing here checks that either is set
 * or unique.
 */
package com.renvevik.android.entry;

/**
 * 
 * 发布问答的年级
 * 
 */
public class PublishQuestionGrade {
	private String GRADE_NAME;
	private int ID;

	public String getGRADE_NAME() {
		return GRADE_NAME;
	}

	public void setGRADE_NAME(String gRADE_NAME) {
		GRADE_NAME = gRADE_NAME;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

}
