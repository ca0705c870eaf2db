/*
 * Carries the parts of a reply the user is sending: the question ID, the replier's icon, an
 * optional mentioned user by name and ID, the text and a list of picked media. It implements
 * Serializable, so Java serialization of this object also writes the photos list and each of its
 * elements.
 */
package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 提交回复
 * 
 */
public class SumbitAnswer implements Serializable {
	private int qid;// 问题ID;
	private String icon;// 回复者头像;
	private String atName;// @回复的人名字;
	/**
	 * Nothing here enforces this convention; it is 0 by default until setAtUserid runs.
	 */
	private int atUserid;// 如果自己回复,be0;
	private String content;
	/**
	 * Stored by reference; under Java serialization every LocalMedia element must itself be
	 * serializable.
	 */
	private List<LocalMedia> photos;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getAtName() {
		return atName;
	}
	public void setAtName(String atName) {
		this.atName = atName;
	}
	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<LocalMedia> getPhotos() {
		return photos;
	}

	public void setPhotos(List<LocalMedia> photos) {
		this.photos = photos;
	}

	public int getAtUserid() {
		return atUserid;
	}

	public void setAtUserid(int atUserid) {
		this.atUserid = atUserid;
	}
}
