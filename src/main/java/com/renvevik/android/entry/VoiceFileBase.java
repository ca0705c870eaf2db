/*
 * Pairs a shared mp3Base string with a list of voice files under ErrorCode's fields. It is
 * TingZuoWen's list plus one extra base value.
 */
package com.renvevik.android.entry;

import java.util.List;

public class VoiceFileBase extends ErrorCode {
	private String mp3Base;
	private List<VoiceFile> files;

	public String getMp3Base() {
		return mp3Base;
	}

	public void setMp3Base(String mp3Base) {
		this.mp3Base = mp3Base;
	}

	public List<VoiceFile> getFiles() {
		return files;
	}

	public void setFiles(List<VoiceFile> files) {
		this.files = files;
	}

}
