/*
 * Sends the note field's text as a {"note": text} JSON control message of type 12, then clears the
 * field; empty text sends nothing.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class SendNoteClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	SendNoteClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		String msg = inputActivity.noteEdit.getText().toString();
		if (msg.length() != 0)
		{
			JSONObject object = new JSONObject();
			try
			{
				object.put("note", msg);
			}
			catch (JSONException e)
			{
				// On a JSON error the trace is printed and the object is still sent.
				e.printStackTrace();
			}
			inputActivity.noteEdit.setText("");
			inputActivity.sendControlMessage(12, object);
		}
	}
}
