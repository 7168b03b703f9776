/*
 * Download-cache contract: initialize with a Context, start observed downloads, then find or
 * remove cached items by numeric id or url.
 */
package com.iflytek.blc.cache;

import android.content.Context;

/**
 * 缓存管理接口：按url下载资源到本地缓存目录并记录缓存项。
 */
public interface CacheManager {

	public void initialize(Context context);

	public void startDownload(String url, DownloadObserver observer);

	public CacheItem get(int id);

	public CacheItem getByUrl(String url);

	public void delete(int id);

	public void deleteByUrl(String url);

	public void clearAll();
}
