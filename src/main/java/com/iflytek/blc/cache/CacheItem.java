/*
 * Holds one cached download record, stored in table t_cacheitem: its source url, the file path of
 * the content, its mime type, download time and extra info, keyed by an integer id.
 * CacheItemDaoImpl reads and replaces these rows by url, and CacheManagerImpl uses contentUri as
 * the path of the file to delete.
 */
package com.iflytek.blc.cache;

import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.orm.annotation.Id;
import com.iflytek.blc.orm.annotation.Table;

import java.io.Serializable;

@Table(name = "t_cacheitem")
public class CacheItem implements Serializable {
	@Column(name = "contentUri")
	private String contentUri;
	@Column(name = "downloadTime")
	private long downloadTime;
	@Column(name = "extraInfo")
	private String extraInfo;
	/**
	 * id is the row key; CacheItemDaoImpl.save deletes an old row by this id before inserting the
	 * new one.
	 */
	@Id
	@Column(name = "id")
	private int id;
	@Column(name = "mimeType")
	private String mimeType;
	/**
	 * url is indexed and is the lookup key for getByUrl and deleteByUrl.
	 */
	@Column(name = "url", indexName = "idx_cacheitem_url")
	private String url;

	public CacheItem() {
	}

	public CacheItem(int id, String url, long downloadTime, String contentUri,
			String mimeType, String extraInfo) {
		this.id = id;
		this.url = url;
		this.downloadTime = downloadTime;
		this.contentUri = contentUri;
		this.mimeType = mimeType;
		this.extraInfo = extraInfo;
	}

	/**
	 * Leaves id at its default of 0.
	 */
	public CacheItem(String url, long downloadTime, String contentUri,
			String mimeType, String extraInfo) {
		this.url = url;
		this.downloadTime = downloadTime;
		this.contentUri = contentUri;
		this.mimeType = mimeType;
		this.extraInfo = extraInfo;
	}

	public String getContentUri() {
		return this.contentUri;
	}

	public long getDownloadTime() {
		return this.downloadTime;
	}

	public String getExtraInfo() {
		return this.extraInfo;
	}

	public int getId() {
		return this.id;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public String getUrl() {
		return this.url;
	}

	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
