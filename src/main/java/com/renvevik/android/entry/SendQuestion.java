/*
 * Collects the fields a user fills in to publish a question: an ID, a score, title, content, an
 * attached URL, and grade and subject. It is a plain holder with no base type. Grade and subject
 * are Strings here, while the grade and subject option types hold an int ID and a name; nothing in
 * this class converts between them.
 */
package com.renvevik.android.entry;

/**
 * 
 * 发布问答
 * 
 */
public class SendQuestion {
	private int questId;
	/**
	 * An int with no bounds check; a negative or zero score is stored as given.
	 */
	private int questScore;
	private String questTitle;
	private String questContent;
	/**
	 * Stored as a plain String, with no format check.
	 */
	private String questUrl;
	private String questGrade;
	private String questSubject;

	public int getQuestId() {
		return questId;
	}

	public void setQuestId(int questId) {
		this.questId = questId;
	}

	public int getQuestScore() {
		return questScore;
	}

	public void setQuestScore(int questScore) {
		this.questScore = questScore;
	}

	public String getQuestTitle() {
		return questTitle;
	}

	public void setQuestTitle(String questTitle) {
		this.questTitle = questTitle;
	}

	public String getQuestContent() {
		return questContent;
	}

	public void setQuestContent(String questContent) {
		this.questContent = questContent;
	}

	public String getQuestUrl() {
		return questUrl;
	}

	public void setQuestUrl(String questUrl) {
		this.questUrl = questUrl;
	}

	public String getQuestGrade() {
		return questGrade;
	}

	public void setQuestGrade(String questGrade) {
		this.questGrade = questGrade;
	}

	public String getQuestSubject() {
		return questSubject;
	}

	public void setQuestSubject(String questSubject) {
		this.questSubject = questSubject;
	}
}
