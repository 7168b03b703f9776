/*
 * Runs the voice input screen. It binds SocketService, drives the Recognizer, and sends results
 * and control messages as JSON ProtocolMessages through socketClient, each tagged with the launch
 * mode. Recognizer, click, broadcast and phone callbacks, together with handleCommand, route UI
 * changes through MessageHandler, which edits the package-private fields directly. The flags
 * recording, speechEnded, sessionEnded, inCall and recogState link pause, call and session
 * handling. onCreate sets the CPU timings, languageIndex and decodeConfig before it creates the
 * recognizer, and onDestroy releases the bindings, receivers and phone listener.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.connect.ToastHelper;
import com.iflytek.pcconnector.connect.UpdateDialog;
import com.iflytek.pcconnector.dialog.IndexListener;
import com.iflytek.pcconnector.dialog.LanguageDialog;
import com.iflytek.pcconnector.dialog.MicNamePopup;
import com.iflytek.pcconnector.dialog.TextListener;
import com.iflytek.pcconnector.message.ControlMessage;
import com.iflytek.pcconnector.message.EncodedData;
import com.iflytek.pcconnector.message.ProtocolMessage;
import com.iflytek.pcconnector.message.RenameRequest;
import com.iflytek.pcconnector.message.ServerReply;
import com.iflytek.pcconnector.network.NetworkHelper;
import com.iflytek.pcconnector.newinput.audio.Recognizer;
import com.iflytek.pcconnector.newinput.volumeview.VolumeView;
import com.iflytek.pcconnector.socket.ConnectionCommands;
import com.iflytek.pcconnector.socket.SocketService;
import com.iflytek.pcconnector.util.NetworkUtils;
import com.iflytek.update.info.DeviceInfo;
import com.iflytek.util.log.DebugLog;
import com.iflytek.net.CpuUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class NewInput extends Activity
		implements
			IndexListener,
			TextListener
{
	static final String TAG = NewInput.class.getSimpleName();

	/**
	 * Used only by checkNetwork, and only when mode is 0.
	 */
	private NetworkHelper wifiMonitor;
	/**
	 * 网络状态监听
	 */
	private IntentFilter connectivityFilter;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
	 */
	private ConnectivityReceiver connectivityReceiver;
	private TelephonyManager telephonyManager;
	/**
	 * Cleared in onDestroy after the listener is removed from the TelephonyManager.
	 */
	private CallStateListener phoneListener;
	private ToolbarClickListener clickListener;
	/**
	 * onDestroy unbinds it only while serviceBound is true.
	 */
	private ServiceConnection serviceConnection;

	@Override
	protected void onStop()
	{
		if (exitWindow != null)
			exitWindow.dismiss();

		if (renameDialog != null)
			renameDialog.dismiss();

		if (settingMenu != null)
			settingMenu.dismiss();

		// Control type 2 is sent on every stop, even with recognition disabled, because the
		// recogState filter drops only types 3, 4, 6, 7 and 8.
		sendControlMessage(2, null);

		// On the first start, stopping records the flag and finishes the screen with RESULT_EXIT
		// instead of leaving it in the background.
		if (settings.isFirstStart())
		{
			settings.setNotFirstStartFlag();
			setResult(RequestCodes.RESULT_EXIT);
			finish();
		}

		// Toasts are suppressed from here until onResume clears the flag.
		inBackground = true;

		super.onStop();
	}

	private IntentFilter stopFilter;
	private PcStopActivityReceiver stopReceiver;

	void showToast(String info, int y)
	{
		// The helper is created lazily from the application context, and callers pass popupOffsetY
		// as y.
		if (toastHelper == null)
			toastHelper = new ToastHelper(getApplicationContext());

		if (!inBackground)
			toastHelper.showWithOffset(info, y);
	}

	/**
	 * sleepTime and recordCount are set once in onCreate from the CPU reading, and the recognizer
	 * reads them through DecodeConfigProvider.
	 */
	int sleepTime;
	int recordCount;
	Vibrator vibrator;
	int vibrateDuration = 70;
	VolumeView volumeView;
	private TextView statusText;
	private View fullInput;
	Rect touchRect;
	ImageButton settingButton;
	TextView languageText;
	TextView titleText;
	String[] languageNames;
	UpdateDialog updateDialog;
	SettingsStore settings;
	MicNamePopup renameDialog;
	LanguageDialog languageDialog;
	WaitResultPopup waitPopup;
	PopupWindow settingMenu;
	PopupWindow noteWindow;
	EditText noteEdit;
	PopupWindow exitWindow;
	boolean inCall;
	boolean voiceStarted;
	boolean recording;
	int languageIndex;
	/**
	 * Guards the language switch in MessageHandler message 1. It is set and cleared within that
	 * single case.
	 */
	boolean busy = false;
	/**
	 * Starts true. Message 4 clears it, and checkCallState sets it again when a call interrupts
	 * recording.
	 */
	boolean sessionEnded = true;
	boolean engineReady;
	boolean serviceBound;
	int popupOffsetY;
	boolean speechEnded = true;

	private boolean inBackground;

	private ToastHelper toastHelper;
	ConnectionCommands socketClient;
	protected Recognizer recognizer;

	/**
	 * Status codes for updateStatus. Each code sets the status text, normal and prepare also set
	 * the volume view, and any other value does nothing.
	 */
	final int statusNormal = -3;
	final int statusPrepare = -2;
	final int statusInput = -1;

	private final CharSequence[] languageLabels = new CharSequence[]{"普通话",
			"粤语", "英语"};
	private final int[] languageCodes = new int[]{0, 1, 2};

	/**
	 * Set once in onCreate from the display metrics. The popups and dialogs are sized as fractions
	 * of these values.
	 */
	int screenHeight;
	int screenWidth;

	void initRenameDialog()
	{
		// The rename dialog is 88% by 35% of the screen. Its listener is this activity, so a
		// confirmed name arrives in onTextEntered.
		renameDialog = new MicNamePopup(this, (int) (screenWidth * 0.88f),
				(int) (screenHeight * 0.35f));
		renameDialog.setListener(this);
	}

	void checkVersionUpdate()
	{
		// A fresh dialog is used here, separate from the updateDialog field that message 2 reuses
		// for version replies.
		new UpdateDialog(this, (int) (screenWidth * 0.88f),
				(int) (screenHeight * 0.43f)).checkUpdate(false);
	}

	void initNotePopup()
	{
		View layout = getLayoutInflater().inflate(R.layout.note_popup, null);
		noteWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty background drawable is set so that, together with outside-touchable, a touch
		// outside the popup dismisses it.
		noteWindow.setBackgroundDrawable(new BitmapDrawable());
		noteWindow.setTouchable(true);
		noteWindow.setOutsideTouchable(true);
		noteWindow.setFocusable(true);
		// The note popup covers the whole screen.
		noteWindow.setWidth(screenWidth);
		noteWindow.setHeight(screenHeight);

		Button okBtn = (Button) layout.findViewById(R.id.note_positive);
		Button cancelBtn = (Button) layout.findViewById(R.id.note_negative);
		noteEdit = (EditText) layout.findViewById(R.id.note_edittext);
		cancelBtn.setOnClickListener(new DismissNoteClickListener(this));
		okBtn.setOnClickListener(new SendNoteClickListener(this));
	}

	void sendStatisticsInBackground()
	{
		// The statistics work runs on a new thread, off the UI thread.
		new Thread(new StatisticsRunnable(this)).start();
	}

	/**
	 * 去掉最后一个句号,并按PC端设置补上逗号或空格
	 */
	String replaceEndPunctuation(String text)
	{
		// English (languageIndex 2) uses "." and ","; the other languages use "。" and "，". The
		// text is cut at the last period, which also drops anything after it. For example, in mode
		// 1 with index 0, "你好。谢谢。" becomes "你好。谢谢，". Mode 2 appends a space, and any other mode
		// only removes the period. Text without a period is returned unchanged.
		String period;
		if (languageIndex == 2)
			period = ".";
		else
			period = "。";

		int index = text.lastIndexOf(period);
		if (index != -1)
		{
			text = text.substring(0, index);
			switch (punctuationMode)
			{
				case 1 :
					if (languageIndex == 2)
						text = text + ",";
					else
						text = text + "，";
					break;
				case 2 :
					text = text + " ";
					break;
				default :
					break;
			}
		}
		return text;
	}

	/**
	 * Wraps the ControlMessage in a ProtocolMessage of type 2, version "2.0", tagged with mode.
	 * The message is silently dropped if either JSON conversion returns null or socketClient is
	 * not yet set.
	 */
	void sendControlMessage(int type, JSONObject json)
	{
		// 语音输入被禁用时不发送识别相关的控制信息
		if (recogState == 0)
		{
			if (type == 3 || type == 4 || type == 6 || type == 7
					|| type == 8)
				return;
		}

		ControlMessage controlMessage = new ControlMessage(type, json);
		if (null != controlMessage.toJson())
		{
			ProtocolMessage userMessage = new ProtocolMessage(
					2,
					controlMessage.toJson(),
					"2.0",
					mode);

			if (null != userMessage.toJson() && null != socketClient)
			{
				socketClient.sendData(userMessage.toJson().toString());

				DebugLog.info(TAG, userMessage.toJson().toString());
			}

		}
	}

	final void simulateVolumeTap()
	{
		// Builds an ACTION_UP one pixel inside the top-left corner of the volume view's visible
		// area, then passes it straight to onTouchEvent without going through dispatch.
		Rect volumeRect = new Rect();
		volumeView.getGlobalVisibleRect(volumeRect);
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				volumeRect.left + 1, volumeRect.top + 1, 0);
		volumeView.onTouchEvent(event);
	}

	void updateStatus(int status)
	{
		switch (status)
		{
			case -3 :
				volumeView.setState(-1);
				volumeView.setLevel(0);
				statusText.setText(getString(R.string.input_status_normal));
				break;
			case -2 :
				volumeView.setState(0);
				statusText.setText(getString(R.string.input_status_prepare));
				break;
			case -1 :
				// The input status changes only the text and leaves the volume view's state and
				// level as they are.
				statusText.setText(R.string.input_status_input);
				break;
			default :
				break;
		}
	}

	void showErrorCode(int code)
	{
		// Only these two codes show a toast; any other code is ignored.
		switch (code)
		{
			case 800001 :
				showToast(getString(R.string.errorcode_800001), popupOffsetY);
				break;
			case 801011 :
				showToast(getString(R.string.errorcode_801011), popupOffsetY);
				break;
			default :
				break;
		}
	}

	void initSettingMenu()
	{
		View layout = getLayoutInflater().inflate(R.layout.setting_menu_popup,
				null);
		settingMenu = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		settingMenu.setBackgroundDrawable(new BitmapDrawable());
		settingMenu.setTouchable(true);
		settingMenu.setOutsideTouchable(true);
		settingMenu.setFocusable(true);
		// The menu is half the screen width, so 1080 px gives 540.
		settingMenu.setWidth((int) (screenWidth * 0.5f));

		RelativeLayout matchItem = (RelativeLayout) layout.findViewById(R.id.menu_match);
		RelativeLayout renameItem = (RelativeLayout) layout.findViewById(R.id.menu_rename);
		RelativeLayout updateItem = (RelativeLayout) layout.findViewById(R.id.menu_version_update);
		renameItem.setOnClickListener(new RenameClickListener(this));
		// Each menu row gets its own listener, each constructed with this activity.
		matchItem.setOnClickListener(new UnmatchClickListener(this));
		updateItem.setOnClickListener(new CheckUpdateClickListener(this));

		TextView note = (TextView) layout.findViewById(R.id.note);
		note.setOnClickListener(new ShowNoteClickListener(this));
		// The note entry has a listener but is hidden.
		note.setVisibility(View.GONE);
	}

	/**
	 * Read from the intent extra "mode", which defaults to 0. It is added to every
	 * ProtocolMessage. It also decides whether checkNetwork tests for Wi-Fi (0) or any network
	 * (1), and which stored pairing handleCommand clears.
	 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newinput_new);

		DebugLog.debug(TAG, "oncreate:" + getTaskId());

		DisplayMetrics screenSize = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenSize);
		screenHeight = screenSize.heightPixels;
		// This is a quarter of the screen height, negated, so 1920 px gives -480. It is the y
		// offset passed to every toast.
		popupOffsetY = -screenHeight / 4;
		screenWidth = screenSize.widthPixels;

		/**
		 * 连接socketclient service
		 */
		serviceConnection = new NewInputServiceConnection(this);
		// A failed bind is only logged. socketClient is not set in this method, and until it is
		// set, sendControlMessage and sendText drop everything.
		if (!bindService(new Intent(this, SocketService.class),
				serviceConnection, Context.BIND_AUTO_CREATE))
		{
			DebugLog.debug(TAG, "socket service bind fail");
		}

		settings = SettingsStore.getInstance(getApplicationContext());
		fullInput = findViewById(R.id.fullinput);
		statusText = (TextView) findViewById(R.id.status);
		languageNames = getApplicationContext().getResources().getStringArray(R.array.recog_languages);
		volumeView = (VolumeView) findViewById(R.id.volumeview);
		volumeView.setClickable(true);
		volumeView.setLongClickable(true);
		volumeView.setOnClickListener(new ToolbarClickListener(this));
		volumeView.setBackgroundColor(Color.WHITE);
		touchRect = new Rect();
		volumeView.setOnLongClickListener(new LongClickListener(this));
		volumeView.setOnTouchListener(new TouchListener(this));

		/**
		 * 连麦时电话管理
		 */
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events keep inCall current. The listener is removed again in onDestroy.
		phoneListener = new CallStateListener(this);

		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		languageText = (TextView) findViewById(R.id.recog_language);
		languageText.setText(languageNames[settings.getRecogLanguage()]);

		clickListener = new ToolbarClickListener(this);
		languageText.setOnClickListener(clickListener);
		languageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		settingButton = (ImageButton) findViewById(R.id.title_setting);
		settingButton.setOnClickListener(clickListener);
		titleText = (TextView) findViewById(R.id.title);
		/**
		 * 监听网络状态变化
		 */
		wifiMonitor = new NetworkHelper(NewInput.this);

		/**
		 * 设置收到stopInputActivity广播的时候重置状态,finish.
		 */
		stopFilter = new IntentFilter("com.iflytek.stopusbmodeinputactivity");
		// Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
		stopReceiver = new PcStopActivityReceiver(NewInput.this);
		registerReceiver(stopReceiver, stopFilter);

		connectivityFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new ConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, connectivityFilter);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		waitPopup = new WaitResultPopup(NewInput.this);
		// If waiting for a result times out, the callback sends the stop controls and cancels the
		// recognizer.
		waitPopup.setCallback(new EngineStopCallback(this));

		String name = settings.getMicName();
		if (name != null)
			titleText.setText(name);

		mode = getIntent().getIntExtra("mode", 0);

		engineReady = false;
		decodeConfig = new DeviceInfo(this, "01010000");

		final int currentFreq = CpuUtils.readCurrentCpuFreq();
		int coreCount = CpuUtils.getCpuCount();

		// The CPU is read once, at creation. A multi-core CPU or a current frequency above 1000000
		// gives sleepTime 100. A frequency of 680000 or less gives 200. Anything in between gives
		// 150. recordCount is always 0.
		if (currentFreq > 1000000 || coreCount > 1)
		{
			sleepTime = 100;
			recordCount = 0;
		}
		else if (currentFreq <= 680000)
		{
			sleepTime = 200;
			recordCount = 0;
		}
		else
		{
			sleepTime = 150;
			recordCount = 0;
		}

		// The provider reads sleepTime, recordCount, languageIndex and decodeConfig when it is
		// queried, so all of them are set before the recognizer is created.
		DecodeConfigProvider paramsProvider = new DecodeConfigProvider(this);
		languageIndex = settings.getRecogLanguage();

		// The recognizer is created, initialised and started recording before the result listener
		// is attached.
		recognizer = Recognizer.getInstance(this, paramsProvider);
		recognizer.initEngine();

		recognizer.startRecording();

		recognizer.setListener(new AsrResultListener(this));

		// Set only after the engine is fully set up. Until then, message 4 marks the screen as
		// recording but starts no session.
		engineReady = true;

		DebugLog.info(TAG, "engine inited");

	}

	@Override
	public void onDestroy()
	{
		DebugLog.debug(TAG, "ondestroy");
		// The socket is disconnected before the service is unbound.
		if (null != socketClient)
			socketClient.disconnect();

		if (serviceBound)
			unbindService(serviceConnection);

		waitPopup.dismiss();
		unregisterReceiver(stopReceiver);
		unregisterReceiver(connectivityReceiver);

		if (phoneListener != null)
		{
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}

		recognizer.release();
		volumeView.recycleBitmaps();
		volumeView = null;

		if (updateDialog != null)
		{
			updateDialog.dismissDialog();
		}
		// Queued messages are removed because message 4 in a call invokes simulateVolumeTap, and
		// volumeView is already null at this point.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

		DebugLog.debug(TAG, "ondestroy finish");
	}

	@Override
	public void onIndexSelected(int index)
	{
		// The language change is queued, but the control message, of type index + 51 (53 for index
		// 2), is sent at once. It is sent even if the handler later drops the change because busy
		// is set.
		handler.obtainMessage(1, index).sendToTarget();
		sendControlMessage(index + 51, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		if (hasFocus)
		{
			// On gaining focus, a synthetic ACTION_DOWN followed by simulateVolumeTap's ACTION_UP
			// acts as one full tap on the volume view.
			Rect volumeRect = new Rect();
			volumeView.getGlobalVisibleRect(volumeRect);
			MotionEvent pressEvent = MotionEvent.obtain(
					SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN,
					volumeRect.left + 1,
					volumeRect.top + 1,
					0);
			volumeView.onTouchEvent(pressEvent);
			simulateVolumeTap();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press reacts; auto-repeated Back events go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// While recording, Back is consumed and no exit popup is shown.
			if (recording)
				return true;

			// The exit popup is built once, at 88% by 34% of the screen, and reused afterwards.
			if (exitWindow == null)
			{
				View layout = getLayoutInflater().inflate(R.layout.infodialog,
						(ViewGroup) findViewById(R.id.infodialog));
				exitWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				exitWindow.setTouchable(true);
				exitWindow.setOutsideTouchable(true);
				exitWindow.setFocusable(true);
				exitWindow.setWidth((int) (screenWidth * 0.88f));
				exitWindow.setHeight((int) (screenHeight * 0.34f));

				TextView title = (TextView) layout.findViewById(R.id.exit_dialog_title);
				title.setText(getString(R.string.input_exit_title));

				TextView msg = (TextView) layout.findViewById(R.id.exit_dialog_msg);
				msg.setText(getString(R.string.input_exit_msg));

				Button okBtn = (Button) layout.findViewById(R.id.exit_dialog_positive_button);
				okBtn.setText(getString(R.string.input_exit_positive_btn));
				Button cancelBtn = (Button) layout.findViewById(R.id.exit_dialog_negative_button);
				cancelBtn.setText(getString(R.string.input_exit_negative_btn));
				okBtn.setOnClickListener(new ExitConfirmListener(this));
				cancelBtn.setOnClickListener(new ExitCancelListener(this));
			}

			// Back toggles the popup: it shows it when hidden and dismisses it when showing.
			if (!exitWindow.isShowing())
				exitWindow.showAtLocation(fullInput, Gravity.CENTER, 0, 0);
			else
				exitWindow.dismiss();

			// Any open rename dialog is dismissed on each handled Back press.
			if (renameDialog != null)
				renameDialog.dismiss();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{

		// speechEnded starts as true and is set to false by MessageHandler message 4. That
		// switches pausing from cancel to stopRecording.
		if (speechEnded)
			recognizer.cancel();
		else
			recognizer.stopRecording();
		// Pausing always returns the status text and volume view to their normal state.
		updateStatus(statusNormal);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// The network check may finish the activity. The call check then updates inCall, and
		// toasts are allowed again.
		checkNetwork();
		checkCallState();
		inBackground = false;
		super.onResume();
	}

	/**
	 * 网络断开，退出当前页面.
	 */
	final void checkNetwork()
	{
		// In mode 0 without Wi-Fi, the screen shows a toast, sends control type 1 and finishes. In
		// mode 1 without any network, it only shows a toast and stays open.
		if (!wifiMonitor.isWifiConnected() && mode == 0)
		{
			showToast(getString(R.string.phone_wifi_disconnect), popupOffsetY);
			sendControlMessage(1, null);
			finish();
		}
		else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())
				&& mode == 1)
		{
			showToast(getString(R.string.usb_connected_no_net), popupOffsetY);
		}
	}

	/**
	 * 通话中，不能使用麦克风
	 */
	final void checkCallState()
	{
		// Any non-idle call state, ringing or off-hook, sets inCall, and message 4 then refuses to
		// start a session.
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
		{
			// If a call is active while recording, the volume view is tapped and control
			// type 6 is sent.
			if (recording)
			{
				sessionEnded = true;
				simulateVolumeTap();
				sendControlMessage(6, null);
			}
			inCall = true;
		}
		else
			inCall = false;
	}

	public final void sendText(String result)
	{
		// Results are sent only while recognition is enabled, i.e. recogState is 1.
		if (recogState == 1)
		{
			EncodedData encodedText = null;
			String resultStr = null;
			try
			{
				// The text is turned into bytes with the platform default charset and read back as
				// UTF-8. The length passed on is a UTF-16 char count, e.g. 2 for "你好", not a byte
				// count.
				resultStr = new String(result.getBytes(), "UTF-8");
				encodedText = new EncodedData(resultStr, "UTF-8",
						resultStr.length());
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return;
			}

			if (null != encodedText.toJson())
			{
				// Text results go out as ProtocolMessage type 1, and control messages use type 2.
				ProtocolMessage userMessage = new ProtocolMessage(
						1,
						encodedText.toJson(),
						"2.0",
						mode);
				if (null != userMessage.toJson() && null != socketClient)
				{
					socketClient.sendData(userMessage.toJson().toString());

				}
			}
		}
	}

	public final void handleCommand(ServerReply reply)
	{
		// Action 5 clears the stored pairing for the current mode and finishes with
		// RESULT_UNMATCH. finish() does not return early, so the rest of the reply is still
		// processed.
		if (reply.getAction() == 5)
		{
			if (mode == 0)
				settings.clearMatchedPcInfo();
			else
				settings.clearMatchedUsbPcInfo();
			setResult(RequestCodes.RESULT_UNMATCH);
			this.finish();
		}

		if (reply.getAction() == 6
				&& reply.getVersion() != null)
		{
			// The version string is passed to MessageHandler message 2 after a 100 ms delay.
			Message msg = handler.obtainMessage(2,
					reply.getVersion());
			handler.sendMessageDelayed(msg, 100);
		}

		// Server languages 1, 2 and 3 map to indexes 0, 1 and 2 and are queued only when they
		// differ from the current one. Any other value is queued as language - 1, so 0 becomes -1,
		// which the handler ignores.
		int language = reply.getLanguage();

		if (language == 1)
		{
			if (languageIndex != 0)
				handler.obtainMessage(1, 0).sendToTarget();
		}
		else if (language == 3)
		{
			if (languageIndex != 2)
				handler.obtainMessage(1, 2).sendToTarget();
		}
		else if (language == 2)
		{
			if (languageIndex != 1)
				handler.obtainMessage(1, 1).sendToTarget();
		}
		else
		{
			handler.obtainMessage(1, language - 1).sendToTarget();
		}

		// This mode decides what replaceEndPunctuation appends after removing the final period.
		punctuationMode = reply.getIgnorePeriod();
		// Actions 0 and 2 enable recognition. Action 1 disables it, which stops sendText and
		// control types 3, 4, 6, 7 and 8. Action 4 sends control type 1 and finishes. Other
		// actions leave recogState unchanged.
		switch (reply.getAction())
		{
			case 0 :
				recogState = 1;
				break;
			case 1 :
				recogState = 0;
				break;
			case 2 :
				recogState = 1;
				break;
			case 4 :
				sendControlMessage(1, null);
				this.finish();
				break;
			default :
				break;
		}
	}

	@Override
	public final void onTextEntered(String summary)
	{

		// An empty name is ignored.
		if (summary.length() > 0)
		{
			// The request is built from the current title before the title is updated, so it
			// carries the old name and the new one.
			RenameRequest request = new RenameRequest(titleText.getText().toString(), summary);
			settings.setMicName(summary);
			titleText.setText(summary);
			sendControlMessage(10,
					request.toJson());
		}
	}

	/**
	 * Starts enabled (1), and handleCommand changes it.
	 */
	private int recogState = 1;
	int punctuationMode = 0;
	DeviceInfo decodeConfig;
	/**
	 * Created along with the activity, so it exists before onCreate posts or removes any message.
	 */
	Handler handler = new MessageHandler(this);
}
