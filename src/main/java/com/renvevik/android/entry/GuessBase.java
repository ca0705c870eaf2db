/*
 * Holds a list of GuessContent entries under data, on top of ErrorCode, and stores and returns it
 * without copying.
 */
package com.renvevik.android.entry;

import java.util.List;

public class GuessBase extends ErrorCode{

	private List<GuessContent> data;

	public List<GuessContent> getData() {
		return data;
	}

	public void setData(List<GuessContent> data) {
		this.data = data;
	}

}
