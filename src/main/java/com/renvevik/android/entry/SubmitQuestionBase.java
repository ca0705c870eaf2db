/*
 * Groups a submitted question object with two separate base strings, image and photo, under
 * ErrorCode's fields. The question type comes from another package and is stored by reference.
 */
package com.renvevik.android.entry;

import com.taobao.openimui.entity.SubmitQuesiton;

/**
 * 提问
 * 
 */
public class SubmitQuestionBase extends ErrorCode {
	private String imageBase;
	private String photoBase;
	/**
	 * Stays null until setQuestion is called.
	 */
	private SubmitQuesiton question;

	public String getImageBase() {
		return imageBase;
	}

	public void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}

	public String getPhotoBase() {
		return photoBase;
	}

	public void setPhotoBase(String photoBase) {
		this.photoBase = photoBase;
	}

	public SubmitQuesiton getQuestion() {
		return question;
	}

	public void setQuestion(SubmitQuesiton question) {
		this.question = question;
	}

}
