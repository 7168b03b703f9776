/*
 * Edits a microphone name in a focusable popup centred over the Activity's content. show records
 * the starting name and fills the field. The button listeners read these package-visible fields to
 * report a changed name through TextListener and then close the popup.
 */
package com.iflytek.pcconnector.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.iflytek.pcconnector.R;

public final class MicNamePopup {

	EditText nameInput;
	PopupWindow popup;
	String currentName;
	TextListener listener;
	private Context context;
	
	public MicNamePopup(final Context context, final int width, final int height) {
		this.context = context;
		// The context must be an Activity, because both this inflater and the anchor view in show
		// come from it.
		final View topLayout = ((Activity) this.context).getLayoutInflater().inflate(R.layout.set_mic_name_popup, null);
		popup = new PopupWindow(topLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popup.setTouchable(true);
		popup.setFocusable(true);
		// Replaces the fill-parent size given to the constructor with the caller's pixel size.
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		nameInput = (EditText) topLayout.findViewById(R.id.set_mic_name_name);
		Button positiveButton = (Button) topLayout.findViewById(R.id.set_mic_name_positive_button);
		Button negativeButton = (Button) topLayout.findViewById(R.id.set_mic_name_negative_button);
		positiveButton.setOnClickListener(new PositiveClickListener(this));
		negativeButton.setOnClickListener(new NegativeClickListener(this));
	}
	
	public final void dismiss() {
		popup.dismiss();
	}

	public final boolean isShowing() {
		return popup.isShowing();
	}
	
	public final void setListener(TextListener listener){
		this.listener = listener;
	}
	
	public final void show(final String name) {
		currentName = name;
		nameInput.setText(currentName);
		// The cursor goes to the end of the text but no further than index 8: "Mic" puts it at 3,
		// and an eleven-character name puts it at 8.
		nameInput.setSelection((currentName.length() <= 8) ?  name.length() : 8);
		popup.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content), Gravity.CENTER, 0, -20);
	}
}
