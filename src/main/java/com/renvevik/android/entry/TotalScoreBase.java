/*
 * Wraps one TotalScore object under ErrorCode's fields; it is null until set.
 */
package com.renvevik.android.entry;

/**
 * 总积分
 * 
 */
public class TotalScoreBase extends ErrorCode {
	private TotalScore all;

	public TotalScore getAll() {
		return all;
	}

	public void setAll(TotalScore all) {
		this.all = all;
	}

}
