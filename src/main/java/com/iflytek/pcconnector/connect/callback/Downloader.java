package com.iflytek.pcconnector.connect.callback;

import android.content.Context;

public interface Downloader {

	public long startRecognition(final Context context);

	public long downloadFile(final String url);

	public void cancelDownload(final long id);
}
