/*
 * Lets the user pick a recognition language from a single-choice dialog. The checked row follows
 * the value held in SettingsStore. A row tap or the cancel button closes the dialog, and only a
 * row tap reports its index.
 */
package com.iflytek.pcconnector.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ListView;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.connect.SettingsStore;

public final class LanguageDialog implements DialogInterface.OnClickListener {

	private IndexListener listener;
	private AlertDialog dialog;
	private ListView listView;
	
	public LanguageDialog(final IndexListener indexListener) {
		this.listener = indexListener;
	}
	
	public final void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public final void show(final Context context) {
		
		// Built once on the first show and reused, so the dialog keeps the context from that first
		// call.
		if (null == dialog) {
			final AlertDialog.Builder builder;
			// Themed builder constructor is only available from API 11
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(context);
			} else {
				builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			}
			builder.setSingleChoiceItems(R.array.recog_languages,
							SettingsStore.getInstance(context).getRecogLanguage(), this);
			builder.setTitle(R.string.lang_select_title);
			builder.setNegativeButton(R.string.lang_select_negative, this);
			dialog = builder.create();
			listView = dialog.getListView();
		}
		
		// Re-checks the stored language on every show, since it may have changed after the dialog
		// was built.
		if (null != listView) {
			listView.setSelection(SettingsStore.getInstance(context).getRecogLanguage());
			listView.setItemChecked(SettingsStore.getInstance(context).getRecogLanguage(), true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dialog button constants are negative, so the cancel button fails this test.
		if (null != listener && which >= 0) {
			listener.onIndexSelected(which);
		}
		
		this.dialog.dismiss();
	}
}
