/*
 * Notice with its key, title, creation time and read count; only the read count can be changed.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.io.Serializable;

/**
 * 通知。Passed to the detail screen as a Serializable extra; DocGuid is the key of its page.
 */
public class NoticeInfo implements Serializable {

	/**
	 * Fixed, so that serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 3571259446108235187L;

	private String DocGuid;
	private String Title;
	private DateTime CreateDate;
	private int ReadCount;

	public String getDocGuid() {
		return DocGuid;
	}

	public String getTitle() {
		return Title;
	}

	public DateTime getCreateDate() {
		return CreateDate;
	}

	public int getReadCount() {
		return ReadCount;
	}

	public void setReadCount(int readCount) {
		ReadCount = readCount;
	}
}
