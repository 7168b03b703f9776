/*
 * Three-method contract for update checks, file downloads and download cancelling, with ids passed
 * as long.
 */
package com.iflytek.pcconnector.connect.callback;

import android.content.Context;

public interface UpdateDownloader {

	public long checkUpdate(final Context context);

	public long downloadFile(final String url);

	public void cancelDownload(final long id);
}
