/*
 * Holds one row of download progress as values fixed in the constructor and read through getters;
 * the sizes are int.
 */
package io.dcloud.appstream.db;

/**
 * streamDBHelper 表的一行：url 的下载进度
 */
public class StreamRecord {
	private String url;
	private int completeSize;
	private int length;

	public StreamRecord(String url, int completeSize, int length) {
		this.url = url;
		this.completeSize = completeSize;
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public int getLength() {
		return length;
	}
}
