/*
 * Describes one listening unit: its book and audio IDs, a name, a cover and a shared template
 * string, plus a list of content entries. It extends ErrorCode, so the response status travels
 * with the unit. The list setter keeps the caller's list reference rather than a copy.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 原版听力单元
 * 
 */
public class SrcList extends ErrorCode {
	private int BOOK_ID;
	private int BOOK_MP3_ID;// mp3ID;
	private String BOOK_NAME;// mp3(听力)名称;
	private String BOOK_IMAGE;// 封面;
	/**
	 * One String held for the whole unit, not for each entry in mp3List.
	 */
	private String mp3AndHtmlBase; // mp3和html模板;
	/**
	 * Stays null until set, so callers iterating it must handle null as well as an empty list.
	 */
	private List<SrcContent> mp3List;// 听力文件列表;

	public int getBOOK_ID() {
		return BOOK_ID;
	}

	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}

	public int getBOOK_MP3_ID() {
		return BOOK_MP3_ID;
	}

	public void setBOOK_MP3_ID(int bOOK_MP3_ID) {
		BOOK_MP3_ID = bOOK_MP3_ID;
	}

	public String getBOOK_NAME() {
		return BOOK_NAME;
	}

	public void setBOOK_NAME(String bOOK_NAME) {
		BOOK_NAME = bOOK_NAME;
	}

	public String getBOOK_IMAGE() {
		return BOOK_IMAGE;
	}

	public void setBOOK_IMAGE(String bOOK_IMAGE) {
		BOOK_IMAGE = bOOK_IMAGE;
	}

	public String getMp3AndHtmlBase() {
		return mp3AndHtmlBase;
	}

	public void setMp3AndHtmlBase(String mp3AndHtmlBase) {
		this.mp3AndHtmlBase = mp3AndHtmlBase;
	}

	public List<SrcContent> getMp3List() {
		return mp3List;
	}

	public void setMp3List(List<SrcContent> mp3List) {
		this.mp3List = mp3List;
	}

}
