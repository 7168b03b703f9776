package com.iflytek.pcconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.download.DownloadService;
import com.iflytek.pcconnector.socket.SocketService;

import java.net.InetAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: the real services answer the app's bindService calls, and
 * the phone gets a WiFi network whose address is 127.0.0.1 (or loses it).
 */
public final class TestHost {

	/** SettingsStore keeps its preferences in statics, which outlive one test's application: drop them. */
	public static void resetSettings() {
		// Nulling the static field makes the next getInstance build a new store for the current
		// application.
		ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
	}

	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Each service is created once per call; its onBind result is what later binds receive.
		bind(app, Robolectric.buildService(SocketService.class).create().get());
		bind(app, Robolectric.buildService(DownloadService.class).create().get());
	}

	private static void bind(Application app, Service service) {
		Intent intent = new Intent(app, service.getClass());
		// onBind is called directly to obtain the binder that the shadow will hand out.
		IBinder binder = service.onBind(intent);
		// Registers the binder for the service's component, so a bindService for that component
		// returns it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}


	public static void wifiUp() throws Exception {
		Context context = setWifi(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A loopback address, so anything the app derives from its own WiFi address points at the
		// local stubs.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("testnet");
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(info);
	}

	public static void wifiDown() {
		setWifi(false);
	}

	/** The WiFi network, connected or not; a connected one is also the active network. */
	private static Context setWifi(boolean up) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A WiFi network whose detailed state and state both follow up; it is always marked
		// available.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// No active network at all when down, rather than a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		return context;
	}
}
