/*
 * Holds one download's source URL, destination path and start time; only the URL and the path are
 * read back.
 */
package com.iflytek.pcconnector.download.request;

public final class DownloadRequest {
	private String url;
	private String savePath;
	@SuppressWarnings("unused")
	private long startTime;
	public DownloadRequest(final String url, final String savePath, final long startTime){
		this.savePath = savePath;
		this.startTime = startTime;
		this.url = url;
	}
	
	public final String getUrl() {
		return url;
	}
	public final String getSavePath() {
		return savePath;
	}
}
