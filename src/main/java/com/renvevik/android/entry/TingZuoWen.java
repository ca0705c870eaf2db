/*
 * Wraps a list of voice files under ErrorCode's fields. Unlike VoiceFileBase, it carries no base
 * string beside the list.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 原版听力
 * 
 */
public class TingZuoWen extends ErrorCode {
	private List<VoiceFile> files;

	public List<VoiceFile> getFiles() {
		return files;
	}

	public void setFiles(List<VoiceFile> files) {
		this.files = files;
	}

}
