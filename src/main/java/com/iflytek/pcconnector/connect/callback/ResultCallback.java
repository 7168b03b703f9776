/*
 * Callback that receives the UpdateInfo produced by an update check.
 */
package com.iflytek.pcconnector.connect.callback;

import com.iflytek.update.info.UpdateInfo;

public interface ResultCallback {

	void onResult(final UpdateInfo info);
}
