/*
 * One guessing item: an int word id, a prompt string and an answer string, each set and read
 * directly.
 */
package com.renvevik.android.entry;

public class GuessContent {

	private int WORD_ID;
	private String WORD_PROMPT;
	private String WORD_ANSWER;
	public int getWORD_ID() {
		return WORD_ID;
	}
	/**
	 * The parameter's first letter is lowercase, so it does not shadow the field and plain
	 * assignment reaches the field without this.
	 */
	public void setWORD_ID(int wORD_ID) {
		WORD_ID = wORD_ID;
	}
	public String getWORD_PROMPT() {
		return WORD_PROMPT;
	}
	public void setWORD_PROMPT(String wORD_PROMPT) {
		WORD_PROMPT = wORD_PROMPT;
	}
	public String getWORD_ANSWER() {
		return WORD_ANSWER;
	}
	public void setWORD_ANSWER(String wORD_ANSWER) {
		WORD_ANSWER = wORD_ANSWER;
	}
	
}
