/*
 * Callback that receives a single path string once an operation completes.
 */
package com.iflytek.pcconnector.connect.callback;

public interface PathCallback {

		public void onComplete(String path);
}
