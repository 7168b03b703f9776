/*
 * Callback that receives the text a user confirmed in an input popup.
 */
package com.iflytek.pcconnector.dialog;

public interface TextListener {

	 public void onTextEntered(final String text);
}
