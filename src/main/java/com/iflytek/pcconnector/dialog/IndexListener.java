/*
 * Callback that receives the index a user picked from a list.
 */
package com.iflytek.pcconnector.dialog;

public interface IndexListener {

		public void onIndexSelected(final int which);
}
