/*
 * Bundles the options offered when publishing a question: the grade list, the subject list and the
 * user's total score. The list setters keep the reference they are given, so later changes to the
 * caller's list show through here.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 
 * 发布问答老师的配置
 * 
 */
public class PublishQuestionConfig extends ErrorCode {
	private List<PublishQuestionGrade> grades;
	private List<PublishQuestionSubject> subjects;
	private PublishQuestionScore mAllScore;

	public List<PublishQuestionGrade> getGrades() {
		return grades;
	}

	public void setGrades(List<PublishQuestionGrade> grades) {
		this.grades = grades;
	}

	public List<PublishQuestionSubject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<PublishQuestionSubject> subjects) {
		this.subjects = subjects;
	}

	/**
	 * The accessor names keep the field's m prefix: getmAllScore and setmAllScore.
	 */
	public PublishQuestionScore getmAllScore() {
		return mAllScore;
	}

	public void setmAllScore(PublishQuestionScore mAllScore) {
		this.mAllScore = mAllScore;
	}

}
