package com.iflytek.blc.cache;

/**
 * 缓存下载结果的观察者，在下载线程中回调。
 */
public interface DownloadObserver {

	/**
	 * 下载完成，资源已存入缓存。
	 *
	 * @param item
	 *            缓存项，contentUri为本地文件路径
	 */
	public void onDownloadSuccess(CacheItem item);

	/**
	 * 下载失败。
	 *
	 * @param url
	 *            资源地址
	 * @param info
	 *            失败原因
	 */
	public void onDownloadFailed(String url, String info);
}
