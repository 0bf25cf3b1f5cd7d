/*
 * Holds two int counters with plain accessors; both start at zero until set, and nothing checks
 * for negative values.
 */
package com.dalvaren.as.model;

public class NewCountInfo {
	private int WaitCount;//待处理数量
	private int NoticeCount;//新消息数量
	public int getWaitCount() {
		return WaitCount;
	}
	public void setWaitCount(int waitCount) {
		WaitCount = waitCount;
	}
	public int getNoticeCount() {
		return NoticeCount;
	}
	public void setNoticeCount(int noticeCount) {
		NoticeCount = noticeCount;
	}

}
