/*
 * Main screen of the phone side of a PC link. It turns a scanned, linked or typed pairing code
 * into a list of PcInfo address/port pairs and hands them to the bound SocketService through
 * socketClient. In mode 0 it connects to those addresses; in mode 1 it listens on a port.
 * Lifecycle callbacks, the connectivity receiver and onActivityResult all funnel into
 * refreshState, which either queues a delayed reconnect to a stored match through connectHandler
 * or shows the unmatched state. State shared with the separate listener, handler and task classes
 * lives in package-private fields and in small static helpers that take the activity. Popups are
 * built lazily and sized from the screen metrics read in onCreate, so onCreate must have run
 * first.
 */
package com.iflytek.pcconnector;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.blc.AnonLoginHandler;
import com.iflytek.blc.BlcManager;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.connect.ToastHelper;
import com.iflytek.pcconnector.connect.UpdateDialog;
import com.iflytek.pcconnector.connect.WaitToast;
import com.iflytek.pcconnector.connect.callback.PathCallback;
import com.iflytek.pcconnector.dialog.MicNamePopup;
import com.iflytek.pcconnector.dialog.TextListener;
import com.iflytek.pcconnector.util.Base36Utils;
import com.iflytek.pcconnector.util.DeviceUtils;
import com.iflytek.pcconnector.network.NetworkHelper;
import com.iflytek.pcconnector.message.PcInfo;
import com.iflytek.pcconnector.socket.ServiceCommands;
import com.iflytek.pcconnector.socket.SocketService;
import com.iflytek.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PathCallback results reach onComplete and go through handleScanResult; TextListener is the
 * rename callback handed to micNamePopup.
 */
public class MainActivity extends Activity implements PathCallback, TextListener
{
	//PopupWindow for reconnect
	PopupWindow reconnectPopup;
	PopupWindow noWifiPopup;
	//PopupWindow for usb reconnect
	PopupWindow usbReconnectPopup;
	// PopupWindow for reconnect failure
	PopupWindow connectFailPopup;
	PopupWindow matchFailPopup;
	PopupWindow inputCodePopup;
	MicNamePopup micNamePopup;
	PopupWindow exitPopup;
	PopupWindow settingMenuPopup; 

	ConnectMode connectMode;
	WaitToast waitToast;
	/**
	 * Set in onCreate to a quarter of the screen height, negated, and passed with nearly every
	 * toast and wait toast.
	 */
	int toastOffset;

	/**
	 * Receives the what-0 message that scheduleConnect posts 300 ms ahead, with the stored address
	 * string as its object.
	 */
	private Handler connectHandler = new ConnectHandler(this);
	Handler connectStateHandler = new ConnectStateHandler(this);
	private ToastHelper toastHelper;
	TextView reconnectTitleView;
	TextView reconnectMsgView;

	Button reconnectNegativeButton;
	
	TextView usbTitleView;
	TextView usbReconnectMsgView;
	Button usbPositiveButton;
	Button usbNegativeButton;

	private TextView codeView;	
	TextView inputCodeView;

	/**
	 * handleScanResult checks this before touching socketClient, and onDestroy checks it before
	 * unbinding; this class only reads it.
	 */
	boolean bound;
	/**
	 * While true, handleScanResult skips the time-based and mode-0 connect paths, and the next
	 * onResume skips refreshState once and clears it. Set through markResultPending and cleared
	 * again in onActivityResult for REQUEST_CONNECTED.
	 */
	boolean resultPending;
	ServiceCommands socketClient;
	private ServiceConnection serviceConnection;

	SettingsStore micStore;
	ImageButton settingButton;
	TextView titleView;
	Button startScanButton;
	TextView wifiInfoView;

	/**
	 * onCreate resets this; after every scan result, onActivityResult schedules
	 * ClearScanLaunchedTask to run 500 ms later.
	 */
	boolean scanLaunched;
	
	private TextView tipMatchView;
	private TextView mainTipView;
	private ImageView micIcon;
	
	
	UpdateDialog updateDialog;

	/**
	 * True once scheduleConnect has queued a connect; cleared when falling back to the unmatched
	 * state or through clearConnecting.
	 */
	boolean connecting;
	Button rescanButton;
	/**
	 * 0 takes the path that checks Wi-Fi and calls connectDevices with the stored Wi-Fi match; 1
	 * uses the stored USB match and socketClient.listen. Any other value falls into refreshState's
	 * disabled branch.
	 */
	int mode;
	
	/**
	 * handleScanResult allows connects in mode 1 while this is at most 2 and in mode 0 while it is
	 * at most 5. It is reset to 0 on a disconnect that has a stored match, and the back key forces
	 * it to 5.
	 */
	int connectAttempts;
	/**
	 * Updated on every scan result that arrives while bound, even when the attempt is skipped.
	 * Results spaced less than 2000 ms apart therefore never pass the time test.
	 */
	private long lastReconnectTime;
	boolean reconnectInterrupted;
	
	/**
	 * Pixel size of the default display, read once in onCreate and used for every popup size.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * Reads an integer port "p" and an array "IfA" of objects whose long "If" holds an IPv4
	 * address with the first octet in the lowest byte; 0x0101A8C0 becomes 192.168.1.1. Every
	 * address gets the same port. Null or empty input returns an empty list. A JSON error stops
	 * parsing but keeps the entries already added.
	 */
	private static ArrayList parseJsonCodes(String code)
	{
		ArrayList pcs = new ArrayList();
		if(code == null || code.length() == 0)
			return pcs;
		try
		{
			JSONObject jsonObj = new JSONObject(code);
			int port = jsonObj.getInt("p");
			JSONArray ipArray = jsonObj.getJSONArray("IfA");
			for(int i=0;i<ipArray.length();i++)
			{
				JSONObject ifobj =(JSONObject) ipArray.get(i);
				long ip = ifobj.getLong("If");
				StringBuilder sb = new StringBuilder();
				sb.append(ip&0xff).append(".");
				sb.append((ip>>8)&0xff).append(".");
				sb.append((ip>>16)&0xff).append(".");
				sb.append((ip>>24)&0xff);
				pcs.add(new PcInfo(sb.toString(),port));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return pcs;
	}
	
	/**
	 * Splits on '|' and skips empty tokens, such as one after a trailing bar. For each token, the
	 * first base-36 character plus 26970 is the port, and the rest is a base-36 long holding the
	 * whole address with the first octet highest.
	 */
	private static ArrayList parseFcodes(String code)
	{
		ArrayList pcs = new ArrayList();
		String[] codes;
		codes = code.split("\\|");
		
		if (null != codes && codes.length > 0)
		{
			for (String tempCode:codes)
			{
				DebugLog.d(TAG, "code:"+tempCode);
				if(tempCode.length() == 0)
					continue;
				// Token "1..." gives port 1 + 26970 = 26971.
				int port = Base36Utils.parseBase36(tempCode.substring(0, 1))+26970;
				long ip = Base36Utils.parseBase36Long(tempCode.substring(1));
				StringBuilder sb = new StringBuilder();
				// Dividing by 2^24, 2^16 and 2^8 peels off the octets: 3232235777 gives 192, then
				// 11010305/65536 = 168, then 257/256 = 1, then 3232235777 % 256 = 1, so
				// 192.168.1.1.
				sb.append(ip/16777216).append('.');
				sb.append((ip%16777216)/65536).append('.');
				sb.append((ip%65536)/256).append('.');
				sb.append(ip%256);
				DebugLog.d(TAG, sb.toString()+":"+ip);
				pcs.add(new PcInfo(sb.toString(), port));
			}
		}
		return pcs;
	}

	
	/**
	 * Reapplies the stored mic name, then branches on mode and Wi-Fi. Mode 0 with Wi-Fi enables
	 * scanning, shows the SSID, and either queues a reconnect or offers code entry. Mode 1 only
	 * queues a reconnect to a stored USB match. Every other case disables the screen.
	 */
	final void refreshState() 
	{
		String pcInfo;
		if(micStore != null)
		{
			String name = micStore.getMicName();
			if(name != null)
				titleView.setText(name);
		}
		if(wifiHelper.isWifiConnected() == true && mode == 0)
		{
			micIcon.setEnabled(true);
			startScanButton.setEnabled(true);
			wifiInfoView.setTextColor(Color.rgb(100,100,100));
			WifiInfo info = wifiHelper.getWifiInfo();
			if(info != null)
			{
				wifiInfoView.setText(getString(R.string.have_wifi_network)
						+ info.getSSID());
			}
			
			// Everything is ready. Reconnect if possible.

			pcInfo = micStore.getMatchedPcInfo();
			if(pcInfo != null)
			{
				scheduleConnect();
			}
			else
			{
				// With no stored Wi-Fi match, the underlined code link is the way to pair by typed
				// code.
				codeView.setVisibility(View.VISIBLE);
			}
		}
		else if(mode == 1)
		{
			// Mode 1 ignores the Wi-Fi state entirely.
			pcInfo = micStore.getMatchedUsbPcInfo();
			if(pcInfo != null)
			{
				scheduleConnect();
			}
				
		}
		else
		{
			//If WiFi not connected, then dismiss the reconnect dialog.
			if(connectFailPopup != null)
				connectFailPopup.dismiss();

			if(reconnectPopup != null)
			{
				reconnectPopup.dismiss();
			}
			
			startScanButton.setEnabled(false);
			wifiInfoView.setTextColor(Color.RED);
			wifiInfoView.setText(getString(R.string.please_connect_wifi_network));
			codeView.setVisibility(View.GONE);
			micIcon.setEnabled(false);
		}
	}

	/**
	 * Picks the stored address for the current mode and posts it to connectHandler after 300 ms.
	 * Removing pending what-0 messages first means a burst of refreshState calls yields a single
	 * connect. With no stored address nothing changes, not even connecting.
	 */
	final void scheduleConnect()
	{
		String address;
		if(mode == 0)
			address = micStore.getMatchedPcInfo();	
		else
			address = micStore.getMatchedUsbPcInfo();
		if(address != null)
		{
			// Delay 300ms before connect.
			connectHandler.removeMessages(0);
			connectHandler.sendMessageDelayed(connectHandler.obtainMessage(0, address),
					300);
			connecting = true;

			startScanButton.setVisibility(View.GONE);
			codeView.setVisibility(View.GONE);
			mainTipView
					.setText(getString(R.string.main_tip_no_connect));
			tipMatchView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Resets the screen to the scan and enter-code state, then refreshState reapplies the
	 * Wi-Fi-dependent enabling. If a match is still stored, refreshState queues a reconnect, which
	 * hides the scan button again.
	 */
	final void showNoMatchState()
	{
		mainTipView.setText(getString(R.string.main_tip_no_match));
		tipMatchView.setVisibility(View.GONE);
		startScanButton.setVisibility(View.VISIBLE);
		codeView.setVisibility(View.VISIBLE);
		codeView.setEnabled(true);
		wifiInfoView.setVisibility(View.VISIBLE);
		refreshState();
	}

	String lastCode; // For debugging purpose.
	/**
	 * Set by handleScanResult to whether the last code was taken as full addresses for parseFcodes
	 * rather than local-prefix codes.
	 */
	boolean isFcode;
	static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Parse the scaned code
	 */
	final void handleScanResult(String code)
	{
		// The order of tests matters: "fcode:" contains "code:" and "fcode=" contains "code=", so
		// each plain branch excludes its f-variant. Local-prefix codes in mode 0 need Wi-Fi to
		// borrow the phone's first octet; without Wi-Fi the list stays empty but still reaches the
		// connect step. Mode 1 passes 0, giving a first octet of 0. Any other non-empty text is
		// tried as JSON, and yielding no address shows a toast and returns.
		DebugLog.d("receive pc", code);
		if (null != code)
		{
			String temp = null;
			isFcode = false;
			
			ArrayList pcs = new ArrayList();
			if (code.contains("code:") && !code.contains("fcode:"))
			{
				temp = code.split("code:")[1];
				lastCode = temp;
				
				if(mode == 0)
				{
					if (wifiHelper.isWifiConnected())
					{
						int localip = wifiHelper.getWifiInfo().getIpAddress();
						pcs = parseIpCodes(localip, temp);
					}
				}
				else
				{
					pcs = parseIpCodes(0, temp);
				}
					
			}
			else if (code.contains("code="))
			{
				if (!code.contains("fcode="))
				{
					isFcode = false;
					temp = code.split("code=")[1];
				}
				else
				{
					temp = code.split("fcode=")[1];
					isFcode = true;
				}
				lastCode = temp;
				
				if(mode == 0)
				{
					if (isFcode || !wifiHelper.isWifiConnected())
					{
						if (isFcode)
						{
							pcs = parseFcodes(temp);
						}
					}
					else
					{
						int localip = wifiHelper.getWifiInfo().getIpAddress();
						pcs = parseIpCodes(localip, temp);
					}
				}
				else
				{
					if(!isFcode)
					{
						pcs = parseIpCodes(0,temp);
					}
					else
					{
						pcs = parseFcodes(temp);
					}
				}
				
			}
			else if (code.contains("fcode:"))
			{
				temp = code.split("fcode:")[1];
				isFcode = true;
				lastCode = temp;
				if(mode == 0)
				{
					pcs = parseFcodes(temp);
				}
				else
				{
					pcs = parseFcodes(temp);
				}
			}
			else if(code != null && code.length() != 0)
			{
				lastCode = code;
				
				pcs = parseJsonCodes(code);
				if(pcs.size() == 0)
				{
					// Text containing this fixed substring gets its own toast, distinct from the
					// general missing-server-info one.
					if(code.contains("files.example"))
						showToast(getString(R.string.is_download_code_not_connect_code),toastOffset);
					else
						showToast(getString(R.string.result_not_have_server_info),toastOffset);
					return;
				}
			}
			else
			{
				showToast(getString(R.string.scan_err_null_result), toastOffset);
				return;
			}
				
			// A connect runs if any one test passes. For example, in mode 0 with connectAttempts 3
			// and nothing pending, a result 500 ms after the previous one still connects; at 6 it
			// is dropped until a result arrives more than 2000 ms after the last. Mode 1 with at
			// most 2 attempts connects even while a result is pending.
			if(bound == true)
			{
				long now = System.currentTimeMillis();
				if((now - lastReconnectTime > 2000 && !resultPending) 
						|| (mode == 1 && connectAttempts <= 2)
						|| (mode == 0 && connectAttempts <= 5 && !resultPending))
				{
					if(waitToast == null)
						waitToast = new WaitToast(MainActivity.this);
					// The wait toast is suppressed while the reconnect popup is up or the activity
					// is stopped.
					if( (reconnectPopup == null || !reconnectPopup.isShowing())&& !stopped)
						waitToast.show((int) -(screenHeight / 4.0f));
					// Mode 0 passes 1 to connectDevices when a Wi-Fi match is already stored and 0
					// otherwise. Mode 1 listens on the first entry's port either way.
					if(micStore.getMatchedPcInfo() != null)
					{
						DebugLog.d(TAG, "real reconnect:" + connectAttempts);
						if(mode == 0)
							socketClient.connectDevices(pcs, 1);
						else
							socketClient.listen(((PcInfo) pcs.get(0)).getPort());
					}
					else
					{
						if(mode == 0)
							socketClient.connectDevices(
							pcs, 0);
						else
							socketClient.listen(((PcInfo) pcs.get(0)).getPort());
					}
				}
				lastReconnectTime = now;
			}
		}
	} 

	/**
	 * ToastHelper is created lazily with the application context. Toasts are dropped while
	 * stopped, so results handled in the background show nothing.
	 */
	final void showToast(String text, int offset)
	{
		if (toastHelper == null)
			toastHelper = new ToastHelper(getApplicationContext());
		if(stopped == false)
			toastHelper.showWithOffset(text, offset);
	}

	/**
	 * Each non-empty '|'-separated token gives a port (first base-36 char + 26970) and three
	 * octets from the rest; the first octet is the low byte of localip. With localip from a 192.x
	 * Wi-Fi address and a rest worth 11010309: 11010309/65536 = 168, 261/256 = 1 and 261 % 256 =
	 * 5, so 192.168.1.5.
	 */
	static ArrayList parseIpCodes(int localip, String code)
	{
		ArrayList serverInfos = new ArrayList();
		String[] codes;
		codes = code.split("\\|");

		if (null != codes && codes.length > 0)
		{
			for (String mcode : codes)
			{
				DebugLog.d(TAG, "code:"+mcode);

				if(mcode.length() == 0)
					continue;
				int port = Base36Utils.parseBase36(mcode.substring(0, 1))+26970;
				int ip = Base36Utils.parseBase36(mcode.substring(1));
				StringBuilder sb = new StringBuilder();
				// WifiInfo.getIpAddress stores the first octet in the lowest byte, so masking with
				// 0xff yields it.
				sb.append(String.valueOf(localip & 0xff)).append('.');
				sb.append(ip / 65536).append('.');
				sb.append((ip % 65536) / 256).append('.');
				sb.append(ip % 256);
				DebugLog.d(TAG, sb.toString()+":"+ip);
				serverInfos.add(new PcInfo(sb.toString(), port));
			}
		}
		return serverInfos;
	}

	boolean stopped;

	@Override
	public final void onComplete(String text)
	{
		handleScanResult(text);
	}
	
	/**
	 * Empty text is ignored, keeping the previous name in the store and the title.
	 */
	@Override
	public final void onTextEntered(String text)
	{
		if (text.length() > 0)
		{
			micStore.setMicName(text);
			titleView.setText(text);
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results arrive before onResume, so stopped is cleared here to let this method's toasts
		// show.
		stopped = false;
		if (requestCode == RequestCodes.REQUEST_SCAN)
		{
			DebugLog.d(TAG, "on acresult");
			Timer timer = new Timer();
			timer.schedule(new ClearScanLaunchedTask(this), 500);
			if (resultCode == RESULT_OK)
			{
				// The scanner returns its text under the "result" extra; empty or missing text
				// gets a toast instead of parsing.
				String code = data.getExtras().getString("result");
				if(code == null || code.length() == 0)
				{
					showToast(getString(R.string.scan_err_null_result), toastOffset);
					return;
				}
				else
					handleScanResult(code);
			}
			else
			{
				if (resultCode == RequestCodes.RESULT_CAMERA_FAIL)
				{
					showToast(getString(R.string.camera_open_fail_black_screen), toastOffset);
				}
				else
				{
					showToast(getString(R.string.not_have_result_or_cancle), toastOffset);
				}
			}
		}
		else if (requestCode == RequestCodes.REQUEST_CONNECTED)
		{
			// Clearing the flag here lets the following onResume run refreshState.
			resultPending = false;
			if(resultCode == RequestCodes.RESULT_EXIT)
			{
				finish();
			}
			else if(resultCode == RequestCodes.RESULT_UNMATCH)
			{
				// Both unmatch and disconnect forget the USB match when in mode 1. With Wi-Fi up
				// they switch to mode 0; without it they disable settings and show the lazily
				// built no-Wi-Fi popup under the title.
				if(mode == 1)
					micStore.clearMatchedUsbPcInfo();
				if(wifiHelper.isWifiConnected() == true)
				{
					mode = 0;
					showNoMatchState();
					connecting = false;
				}
				else
				{
					if(noWifiPopup == null)
						createNoWifiPopup();
					settingButton.setEnabled(false);
					noWifiPopup.showAsDropDown(titleView);
				}
					
			}
			else if(resultCode == RequestCodes.RESULT_DISCONNECTED)
			{
				if(mode == 1)
					micStore.clearMatchedUsbPcInfo();
				if(wifiHelper.isWifiConnected() == true)
				{
					// With a stored Wi-Fi match, attempts restart at 0 and refreshState queues a
					// reconnect; settings stay disabled meanwhile.
					if(micStore.getMatchedPcInfo() != null)
					{
						mode = 0;
						settingButton.setEnabled(false);
						connectAttempts = 0;
						refreshState();
					}
					else
					{
						mode = 0;
						showNoMatchState();
						connecting = false;
					}
				}
				else
				{
					if(noWifiPopup == null)
						createNoWifiPopup();
					settingButton.setEnabled(false);
					noWifiPopup.showAsDropDown(titleView);
				}
				DebugLog.d(TAG, "pc disconn");

			}
		}
	}

	private NetworkChangeReceiver connectivityReceiver;
	private IntentFilter connectivityFilter;

	NetworkHelper wifiHelper;

	
	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		DebugLog.d(TAG, "oncreate:" + getTaskId());
		
		Intent intent = getIntent();
		// mode comes from the launching intent and defaults to 0 (Wi-Fi).
		mode = intent.getIntExtra("mode", 0);
		String code = null;
		if(intent != null)
		{
			// A VIEW intent with the pcconnector scheme carries a pairing code in its "code" query
			// parameter.
			if("pcconnector".equals(intent.getScheme()) && 
					"android.intent.action.VIEW".equals(intent.getAction()))
			{
				Uri uri = intent.getData();
				if (uri != null)
				{
					code = uri.getQueryParameter("code");
				}
			}
		}
		// A valid link code is stored with the "code:" prefix, the same form handleScanResult
		// parses. A later mode-0 refreshState with Wi-Fi then finds a stored match and queues a
		// reconnect.
		if(code != null && Base36Utils.isValidTokens(code))
		{
			SettingsStore.getInstance(getApplicationContext());
			
			SettingsStore.setMatchedPcInfo("code:" + code);
			DebugLog.log(TAG, "intent code:" + code);
		}

		setContentView(R.layout.main_new_design);
	
		micStore = SettingsStore.getInstance(getApplicationContext());
		serviceConnection = new SocketServiceConnection(this);
		Intent serviceIntent = new Intent(this, SocketService.class);
		// If the first bind returns false, it is tried once more, and that result is not checked.
		if (bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE) == false)
		{
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		
		MainClickListener listener = new MainClickListener(this);
		
		micIcon = (ImageView)findViewById(R.id.mic);
		micIcon.setEnabled(false);
		startScanButton = (Button) findViewById(R.id.startscan);
		wifiInfoView = (TextView) findViewById(R.id.wifiinfo);
		startScanButton.setOnClickListener(listener);

		titleView = (TextView) findViewById(R.id.title);
		String name = micStore.getMicName();
		if (name == null)
			name = getString(R.string.app_title);
		DebugLog.log(TAG, "new MicName:" + name);
		micStore.setMicName(name);
		titleView.setText(name);
		settingButton = (ImageButton)findViewById(R.id.title_setting);
		settingButton.setOnClickListener(listener);
		codeView = (TextView) findViewById(R.id.code);

		codeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		codeView.getPaint().setAntiAlias(true);
		codeView.setOnClickListener(listener);

		mainTipView = (TextView)findViewById(R.id.tiptext1);		
		tipMatchView = (TextView)findViewById(R.id.tiptext2);
		tipMatchView.setVisibility(View.GONE);

		wifiHelper = new NetworkHelper(this);
		connectivityFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new NetworkChangeReceiver(this);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(connectivityReceiver, connectivityFilter);
		scanLaunched = false;
		
		// 判断屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// A 1920-pixel-high screen gives a toast offset of -480.
		toastOffset = -screenHeight / 4;
		screenWidth = dm.widthPixels;

		new AnonLoginHandler().start(this);
	}

	/**
	 * Forgets the USB match on every exit, so USB pairing never survives a restart. After
	 * super.onDestroy it kills its own process, except on the one device brand and model pair
	 * tested here.
	 */
	@Override
	protected void onDestroy()
	{
		DebugLog.d(TAG, "des");
		micStore.clearMatchedUsbPcInfo();
		if(bound)
			unbindService(serviceConnection);
		unregisterReceiver(connectivityReceiver);
		
		super.onDestroy();
		
		BlcManager.destroy();
		
		if(!(Build.BRAND.equals("Xiaomi")
				&& DeviceUtils.getModel().equals("MI 2S"))) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		
	}
	
	/**
	 * Fills the screen width and the height below the title, and is not focusable, so the back key
	 * still reaches onKeyDown, which can dismiss it.
	 */
	final void createNoWifiPopup()
	{
		View noWifiView = this.getLayoutInflater().inflate(
				R.layout.no_wifi_no_usb, null);
		noWifiPopup = new PopupWindow(noWifiView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		noWifiPopup.setFocusable(false);
		noWifiPopup.setWidth(screenWidth);
		noWifiPopup.setHeight(screenHeight - titleView.getHeight());
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				DebugLog.d(TAG, "back");
				if (event.getRepeatCount() == 0)
				{
					// With 5, mode 1 has passed its limit of 2 in handleScanResult while mode 0
					// sits exactly at its limit.
					connectAttempts = 5;
					if(exitPopup == null)
						createExitPopup();
					exitPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
							}

				// Only the first showing popup in this order is dismissed per press. Closing the
				// reconnect popup re-enables settings, marks the reconnect as interrupted and
				// makes sure the exit popup is visible.
				if (micNamePopup != null && micNamePopup.isShowing())
				{
					micNamePopup.dismiss();
				}
				else if (inputCodePopup != null && inputCodePopup.isShowing())
				{
					inputCodePopup.dismiss();
				}
				else if (usbReconnectPopup != null && usbReconnectPopup.isShowing())
				{
					usbReconnectPopup.dismiss();
				}
				else if(noWifiPopup != null && noWifiPopup.isShowing())
				{
					noWifiPopup.dismiss();
				}
				else if(reconnectPopup != null && reconnectPopup.isShowing())
				{
					settingButton.setEnabled(true);
					
					reconnectPopup.dismiss();
					reconnectInterrupted = true;
					if(exitPopup == null)
						createExitPopup();
					if(!exitPopup.isShowing())
						exitPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
				}
				// Back is always consumed, so it never finishes the activity directly.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Focusable and closable by an outside touch; on a 1080x1920 screen it is 950x652 pixels (88%
	 * and 34%).
	 */
	private void createExitPopup()
	{
		final View view = getLayoutInflater().inflate(
				R.layout.infodialog, (ViewGroup) findViewById(R.id.infodialog));

		 exitPopup= new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		exitPopup.setTouchable(true);
		exitPopup.setOutsideTouchable(true);
		exitPopup.setFocusable(true);
		exitPopup.setWidth((int)(screenWidth*0.88f));
		exitPopup.setHeight((int)(screenHeight*0.34f));
		
		((TextView) view.findViewById(R.id.exit_dialog_title)).setText(getString(R.string.input_exit_title));
			((TextView) view.findViewById(R.id.exit_dialog_msg)).setText(getString(R.string.input_exit_msg));
		
		Button confirmButton = (Button) view.findViewById(R.id.exit_dialog_positive_button);
		confirmButton.setText(getString(R.string.input_exit_positive_btn));
		Button cancelButton = (Button) view.findViewById(R.id.exit_dialog_negative_button);
		cancelButton.setText(getString(R.string.input_exit_negative_btn));
		
		
		confirmButton.setOnClickListener(new ExitClickListener(this));
		cancelButton.setOnClickListener(new ExitCancelClickListener(this));
	}

	/**
	 * Outside touches are off, so only its two buttons close it.
	 */
	static void createMatchFailPopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.match_fail_dialog, null);
		activity.matchFailPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		activity.matchFailPopup.setTouchable(true);
		activity.matchFailPopup.setFocusable(true);
		activity.matchFailPopup.setOutsideTouchable(false);
		activity.matchFailPopup.setWidth((int)(activity.screenWidth*0.88f));
		activity.matchFailPopup.setHeight((int)(activity.screenHeight*0.43f));
		Button positiveButton = (Button) view.findViewById(R.id.match_failed_positive_button);
		Button negativeButton = (Button) view.findViewById(R.id.match_failed_negative_button);
		positiveButton.setOnClickListener(new MatchFailRematchClickListener(activity));
		negativeButton.setOnClickListener(new FinishClickListener(activity));
	}

	/**
	 * This and the following small static helpers give the separate listener and handler classes
	 * write access to package-private state.
	 */
	static void clearConnecting(MainActivity activity)
	{
		activity.connecting = false;
	}

	/**
	 * Half the screen wide, with rename, unmatch and update items; the note text is hidden.
	 */
	static void createSettingMenuPopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.setting_menu_popup, null);
		activity.settingMenuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		activity.settingMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		activity.settingMenuPopup.setTouchable(true);
		activity.settingMenuPopup.setOutsideTouchable(true);
		activity.settingMenuPopup.setFocusable(true);
		activity.settingMenuPopup.setWidth((int)(activity.screenWidth*0.5f));
		RelativeLayout matchItem = (RelativeLayout) view.findViewById(R.id.menu_match);
		RelativeLayout renameItem = (RelativeLayout) view.findViewById(R.id.menu_rename);
		RelativeLayout updateItem = (RelativeLayout) view.findViewById(R.id.menu_version_update);
		renameItem.setOnClickListener(new MenuRenameClickListener(activity));
		matchItem.setOnClickListener(new MenuUnmatchClickListener(activity));
		updateItem.setOnClickListener(new MenuCheckUpdateClickListener(activity));
		((TextView) view.findViewById(R.id.note)).setVisibility(View.GONE);
	}

	/**
	 * ADJUST_RESIZE keeps the code field above the soft keyboard; inputCodeView is kept in a field
	 * so other classes can read the entry.
	 */
	static void createInputCodePopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.input_code_popup, null);
		activity.inputCodePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		activity.inputCodePopup.setTouchable(true);
		activity.inputCodePopup.setFocusable(true);
		activity.inputCodePopup.setWidth((int)(activity.screenWidth*0.88f));
		activity.inputCodePopup.setHeight((int)(activity.screenHeight*0.45f));
		activity.inputCodePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		activity.inputCodeView = (TextView) view.findViewById(R.id.input_code_code);
		Button positiveButton = (Button) view.findViewById(R.id.input_code_positive_button);
		Button negativeButton = (Button) view.findViewById(R.id.input_code_negative_button);
		positiveButton.setOnClickListener(new CodeInputClickListener(activity));
		negativeButton.setOnClickListener(new CodeDialogCloseClickListener(activity));
	}

	static void resetMode(MainActivity activity)
	{
		activity.mode = 0;
	}

	/**
	 * Passes the activity as the listener, so a confirmed name arrives in onTextEntered.
	 */
	static void createMicNamePopup(MainActivity activity)
	{
		activity.micNamePopup = new MicNamePopup(activity, (int)(activity.screenWidth*0.88f),
				(int)(activity.screenHeight*0.35f));
		activity.micNamePopup.setListener(activity);
	}

	/**
	 * Builds a fresh UpdateDialog on each call; canSkip is forwarded to checkUpdate.
	 */
	static void showUpdateDialog(MainActivity activity, boolean canSkip)
	{
		new UpdateDialog(activity, (int)(activity.screenWidth*0.88f),
				(int)(activity.screenHeight*0.43f)).checkUpdate(canSkip);
	}

	static void clearReconnectInterrupted(MainActivity activity)
	{
		activity.reconnectInterrupted = false;
	}

	static void markResultPending(MainActivity activity)
	{
		activity.resultPending = true;
	}

	/**
	 * Reuses the exit-dialog layout with different texts. It is not focusable, so key events stay
	 * with the activity. The rescan button is kept in a field.
	 */
	static void createConnectFailPopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(
				R.layout.infodialog, (ViewGroup) activity.findViewById(R.id.infodialog));
		activity.connectFailPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		activity.connectFailPopup.setBackgroundDrawable(new BitmapDrawable());
		activity.connectFailPopup.setTouchable(true);
		activity.connectFailPopup.setOutsideTouchable(true);
		activity.connectFailPopup.setFocusable(false);
		activity.connectFailPopup.setWidth((int)(activity.screenWidth*0.88f));
		activity.connectFailPopup.setHeight((int)(activity.screenHeight*0.34f));
		((TextView) view.findViewById(R.id.exit_dialog_title))
				.setText(activity.getString(R.string.connect_fail_dialog_title));
		((TextView) view.findViewById(R.id.exit_dialog_msg))
				.setText(activity.getString(R.string.connect_fail_dialog_msg));
		activity.rescanButton = (Button) view.findViewById(R.id.exit_dialog_positive_button);
		activity.rescanButton.setText(activity.getString(R.string.connect_fail_dialog_rescan));
		Button cancelButton = (Button) view.findViewById(R.id.exit_dialog_negative_button);
		cancelButton.setText(activity.getString(R.string.connect_fail_dialog_cancel));
		activity.rescanButton.setOnClickListener(new ScanOrInputClickListener(activity));
		cancelButton.setOnClickListener(new DismissClickListener(activity));
	}

	/**
	 * The negative button starts disabled. The message, title and button views are kept in fields
	 * so other code can update them while it shows.
	 */
	static void createReconnectPopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.reconnect_dialog, null);
		activity.reconnectPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		activity.reconnectPopup.setTouchable(true);
		activity.reconnectPopup.setOutsideTouchable(false);
		activity.reconnectPopup.setWidth((int)(activity.screenWidth*0.88f));
		activity.reconnectPopup.setHeight((int)(activity.screenHeight*0.6f));
		activity.reconnectMsgView = (TextView) view.findViewById(R.id.reconnect_msg);
		Button positiveButton = (Button) view.findViewById(R.id.reconnect_positive_button);
		activity.reconnectNegativeButton = (Button) view.findViewById(R.id.reconnect_negative_button);
		activity.reconnectNegativeButton.setEnabled(false);
		activity.reconnectTitleView = (TextView) view.findViewById(R.id.reconncet_title);
		positiveButton.setOnClickListener(new WifiReconnectClickListener(activity));
		activity.reconnectNegativeButton.setOnClickListener(new ReconnectUnmatchClickListener(activity));
	}

	/**
	 * Same layout as the Wi-Fi reconnect popup, with both buttons relabelled; the negative button
	 * starts disabled.
	 */
	static void createUsbReconnectPopup(MainActivity activity)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.reconnect_dialog, null);
		activity.usbReconnectPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		activity.usbReconnectPopup.setTouchable(true);
		activity.usbReconnectPopup.setOutsideTouchable(false);
		activity.usbReconnectPopup.setWidth((int)(activity.screenWidth*0.88f));
		activity.usbReconnectPopup.setHeight((int)(activity.screenHeight*0.6f));
		activity.usbReconnectMsgView = (TextView) view.findViewById(R.id.reconnect_msg);
		activity.usbPositiveButton = (Button) view.findViewById(R.id.reconnect_positive_button);
		activity.usbPositiveButton.setText(R.string.reconnect_positive_usb);
		activity.usbNegativeButton = (Button) view.findViewById(R.id.reconnect_negative_button);
		activity.usbNegativeButton.setText(R.string.reconnect_positive);
		activity.usbNegativeButton.setEnabled(false);
		activity.usbTitleView = (TextView) view.findViewById(R.id.reconncet_title);
		activity.usbPositiveButton.setOnClickListener(new UsbUseWifiClickListener(activity));
		activity.usbNegativeButton.setOnClickListener(new UsbReconnectClickListener(activity));
	}

	@Override
	protected void onResume()
	{
		DebugLog.d(TAG, "resume:");

		// A pending result skips one refresh and clears the flag.
		if(resultPending == false)
		{
			refreshState();
		}
		else
		{
			resultPending = false;
		}
		
		stopped = false;
		
		super.onResume();
	}

	/**
	 * Dismisses the failure popup and sets stopped, which suppresses toasts and the wait toast
	 * until onResume or onActivityResult clears it.
	 */
	@Override
	protected void onStop()
	{
		if(connectFailPopup != null)
			connectFailPopup.dismiss();
		
		stopped = true;
		super.onStop();
	}
}
