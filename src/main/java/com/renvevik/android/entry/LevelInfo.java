/*
 * Holds a list of LevelItem entries under data, on top of ErrorCode, and stores and returns it
 * without copying.
 */
package com.renvevik.android.entry;

import java.util.List;

public class LevelInfo extends ErrorCode{
	private List<LevelItem> data;

	public List<LevelItem> getData() {
		return data;
	}

	public void setData(List<LevelItem> data) {
		this.data = data;
	}
	
}
