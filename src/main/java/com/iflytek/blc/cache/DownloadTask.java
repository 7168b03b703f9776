/*
 * Runs one HTTP download of url into a file under cacheDir, records a CacheItem through itemDao,
 * and reports success or failure to the observer on whichever thread runs the task.
 */
package com.iflytek.blc.cache;

import com.iflytek.blc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务：把url的内容下载到缓存目录中的文件，保存缓存项后通知观察者（观察者可为null）。
 * 文件名由url的散列值生成，同一url的再次下载覆盖原文件。
 */
public class DownloadTask implements Runnable {

	private final String cacheDir;
	private final String url;
	private final DownloadObserver observer;
	private final CacheItemDao itemDao;

	public DownloadTask(String cacheDir, String url, DownloadObserver observer, CacheItemDao itemDao) {
		this.cacheDir = cacheDir;
		this.url = url;
		this.observer = observer;
		this.itemDao = itemDao;
	}

	@Override
	public void run() {
		Logger.d("DownloadTask", "run | url = " + url);
		// Without a cache directory or a dao nothing is fetched, and the observer gets a failure
		// at once.
		if (cacheDir == null || itemDao == null) {
			fail("cache is not initialized");
			return;
		}
		// toHexString treats the hash as unsigned, so a url hashing to -1 is stored as
		// cache_ffffffff.
		File file = new File(cacheDir, "cache_" + Integer.toHexString(url.hashCode()));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			// Only 200 counts as success; a 204 or a 304, for example, ends as a failure with no
			// file written.
			if (code != HttpURLConnection.HTTP_OK) {
				fail("http status " + code);
				return;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			CacheItem item = new CacheItem(url, System.currentTimeMillis(), file.getPath(),
					connection.getContentType(), null);
			itemDao.save(item);
			if (observer != null) {
				observer.onDownloadSuccess(item);
			}
		} catch (IOException e) {
			Logger.d("DownloadTask", "run | download failed", e);
			// Removes any partly written file, so a failed download leaves nothing behind under
			// its name.
			file.delete();
			fail(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void fail(String info) {
		if (observer != null) {
			observer.onDownloadFailed(url, info);
		}
	}
}
