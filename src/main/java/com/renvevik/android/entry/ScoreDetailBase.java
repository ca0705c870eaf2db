/*
 * Wraps a list of score entries so the whole set carries ErrorCode's fields once, beside each
 * entry's own errorCode.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 
 * 课程币详情整体
 * 
 */
public class ScoreDetailBase extends ErrorCode {
	private List<ScoreDetail> detail;

	public List<ScoreDetail> getDetail() {
		return detail;
	}

	public void setDetail(List<ScoreDetail> detail) {
		this.detail = detail;
	}

}
