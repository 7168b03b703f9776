/*
 * Singleton that ties cached files in an app-private blccache directory to CacheItem rows in the
 * database. initialize must run first: until it sets itemDao, lookups return null and deletes and
 * clearAll do nothing, while startDownload passes a null directory and dao to its task. Deletes
 * remove the file at the item's contentUri path before its row, and downloads run as DownloadTask
 * jobs on the shared thread pool.
 */
package com.iflytek.blc.cache;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.blc.thread.ThreadPoolManager;
import com.iflytek.blc.util.Logger;

import java.io.File;

public class CacheManagerImpl implements CacheManager {
	private static CacheManagerImpl instance = new CacheManagerImpl();
	private String cacheDir;
	private final String cacheDirName = "blccache";
	private CacheItemDao itemDao;
	private final String logTag = "CacheManager";

	private CacheManagerImpl() {
	}

	/**
	 * contentUri is treated as a plain file path; a null item or a missing file is skipped.
	 */
	private static void deleteResource(CacheItem item) {
		Logger.d("CacheManager", "deleteRes");
		if (item != null) {
			File file = new File(item.getContentUri());
			if (file.exists()) {
				Logger.d("CacheManager", "deleteRes | delete "
						+ file.getPath());
				file.delete();
			}
		}
	}

	public static CacheManagerImpl getInstance() {
		return instance;
	}

	public void clearAll() {
		Logger.d("CacheManager", "clearAll");
		if (itemDao != null) {
			Logger.d("CacheManager", "clearCacheDir");
			File dir = new File(this.cacheDir);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				// listFiles returns null when the path is not a directory or cannot be listed, so
				// that case and an empty folder skip file deletion; rows are cleared afterwards
				// either way.
				if ((files != null) && (files.length != 0)) {
					for (File file : files) {
						if (file.exists()) {
							Logger.d(
									"CacheManager",
									"clearCacheDir | delete "
											+ file.getPath());
							file.delete();
						}
					}
				}
			}
			itemDao.clearAll();
		}
	}

	public void delete(int id) {
		Logger.d("CacheManager", "delete | id = " + id);
		if (itemDao != null) {
			// The item is looked up before its row is deleted, because the row holds the file path
			// needed to remove the file.
			deleteResource(get(id));
			itemDao.delete(id);
		}
	}

	public void deleteByUrl(String url) {
		Logger.d("CacheManager", "deleteByUrl | url = " + url);
		if (itemDao != null) {
			deleteResource(getByUrl(url));
			itemDao.deleteByUrl(url);
		}
	}

	public CacheItem get(int id) {
		Logger.d("CacheManager", "get | id = " + id);
		return itemDao == null ? null : (CacheItem) itemDao.get(id);
	}

	public CacheItem getByUrl(String url) {
		Logger.d("CacheManager", "getByUrl | url = " + url);
		return itemDao == null ? null : itemDao.getByUrl(url);
	}

	public void initialize(Context context) {
		Logger.d("CacheManager", "initialize");
		CacheItemDaoImpl dao = new CacheItemDaoImpl(
				new CacheDbHelper(context,
						new Class[] { CacheItem.class }));
		itemDao = dao;
		File dir = new File(context.getFilesDir(), "blccache");
		if (!dir.exists()) {
			dir.mkdir();
		}
		// A plain file occupying the name is deleted and replaced by a directory.
		if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdir();
		}
		// Stored with a trailing separator, for example <files>/blccache/.
		this.cacheDir = (dir.getPath() + File.separator);
		Logger.d("CacheManager", "initialize | cacheDir = " + this.cacheDir);
	}

	public void startDownload(String url, DownloadObserver observer) {
		Logger.d("CacheManager", "startDownload | url = " + url);
		if (!TextUtils.isEmpty(url)) {
			DownloadTask task = new DownloadTask(this.cacheDir, url,
					observer, itemDao);
			ThreadPoolManager.EXECUTOR.execute(task);
		}
	}
}
