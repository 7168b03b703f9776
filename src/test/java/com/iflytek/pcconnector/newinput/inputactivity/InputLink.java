/*
 * Builds the shared state for input-screen tests: a PcReceiver on loopback stored as the WiFi
 * pairing, and a MainActivity set up with WiFi and bound services so that it connects and opens
 * NewInput for a result. Tests call openInput first, then talk with the PC through pcSays, command
 * and nextControl or awaitControl, and end the input screen through returnToMain. close tears
 * everything down so that static settings and the recognizer do not leak into the next test. Waits
 * mix real sleeps with advancing the paused main looper, because the socket traffic runs on real
 * threads.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.iflytek.pcconnector.MainActivity;
import com.iflytek.pcconnector.TestHost;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.stubs.pc.PcReceiver;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Test rig for the input screen: the PC receiver stand-in on loopback, remembered as
 * paired, and the main screen that reconnects to it at start and opens the input screen for its
 * result. A user who has used the app before: not the first start.
 */
final class InputLink implements AutoCloseable {

	final PcReceiver pc;
	final ActivityController<MainActivity> mainCtl;
	final MainActivity main;
	/**
	 * The start-for-result request, kept so returnToMain can answer it.
	 */
	ShadowActivity.IntentForResult started;
	ActivityController<NewInput> inputCtl;
	NewInput input;

	InputLink(boolean statisticsSent) throws Exception {
		// Settings are reset before anything reads them, so an earlier test's pairing or flags
		// cannot change this start.
		TestHost.resetSettings();
		SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		TestHost.wifiUp();
		TestHost.bindServices();
		pc = new PcReceiver(0, false, false, 0).start(); // no heartbeats of its own: pcSays uses one
		store.setMatchedPcInfo("code:" + pc.getCode());
		store.setNotFirstStartFlag();
		if (statisticsSent)
			store.setSendStatisticFlag();
		// setup runs create, start and resume, which starts the reconnect to the stored PC.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainCtl.get();
	}

	/** Waits until the main screen opens the input screen; opens it and waits for its rename line (control 10). */
	NewInput openInput() throws Exception {
		// Peeks first so the wait does not use up the request; the line after takes it.
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		started = shadowOf(main).getNextStartedActivityForResult();
		// The main screen is paused and stopped, as Android does when a new screen covers it;
		// returnToMain brings it back.
		mainCtl.pause().stop();
		inputCtl = Robolectric.buildActivity(NewInput.class, started.intent).setup();
		input = inputCtl.get();
		// Input counts as ready only once its rename line arrives; control messages before it are
		// skipped.
		assertEquals("rename line", 10, awaitControl(10).getInt("control"));
		return input;
	}

	/** The PC sends a ServerReply line and a heartbeat; the echo shows the line was handled. */
	void pcSays(String line) throws Exception {
		// The count is taken before sending, so only the echo of this heartbeat can end the wait.
		int echoes = pc.getHeartbeatEchoes();
		pc.send(line);
		pc.send("#");
		await(() -> pc.getHeartbeatEchoes() > echoes);
		// Runs whatever handling the line posted to the main thread.
		idle();
	}

	void command(int action, int language, int ignorePeriod) throws Exception {
		// For example, command(1, 0, 500) sends {"action":1,"language":0,"ignore_period":500}.
		pcSays("{\"action\":" + action + ",\"language\":" + language + ",\"ignore_period\":" + ignorePeriod + "}");
	}

	/** Data of the next control message (type 2) the PC received, or null after 5 s. */
	JSONObject nextControl() throws Exception {
		String line;
		// Each line waits up to 5 s; lines that are not control messages are read and dropped.
		while ((line = pc.awaitMessage(5000)) != null) {
			JSONObject msg = new JSONObject(line);
			if (msg.optInt("type") == 2)
				return msg.getJSONObject("data");
		}
		return null;
	}

	/** Data of the next control message numbered n, skipping others (null after 5 s). */
	JSONObject awaitControl(int n) throws Exception {
		JSONObject data;
		// Stops at the first match, or when nextControl returns null after a timeout.
		while ((data = nextControl()) != null && data.getInt("control") != n)
			;
		return data;
	}

	/** The input screen has finished: the main screen comes back and gets its result, as Android orders it. */
	int returnToMain() {
		// The result code is read first; then main restarts and receives it before it resumes, the
		// order Android uses.
		int code = shadowOf(input).getResultCode();
		inputCtl.pause();
		mainCtl.restart();
		shadowOf(main).receiveResult(started.intent, code, shadowOf(input).getResultIntent());
		mainCtl.resume();
		// The input screen is destroyed last, after main is back in front.
		inputCtl.stop().destroy();
		idle();
		return code;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the condition before the first sleep, and throws instead of returning false after 10
	 * s.
	 */
	static void await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> ShadowToast.showedToast(text));
	}

	/** Root of the latest window (popup) that holds a view with this id, or null. */
	static View popup(Activity activity, int id) {
		// Popups are separate windows on the activity's window manager, newest last, so scanning
		// backwards finds the latest one.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		for (int i = views.size() - 1; i >= 0; i--)
			if (views.get(i).findViewById(id) != null)
				return views.get(i);
		return null;
	}


	/** Ends the input screen (it releases the recognizer, a static) unless done, the PC, and this test's store. */
	@Override
	public void close() throws Exception {
		// Skipped when input was never opened or returnToMain already destroyed it.
		if (input != null && !input.isDestroyed())
			inputCtl.pause().stop().destroy();
		pc.close();
		// Reset again so that settings this test wrote do not reach the next one.
		TestHost.resetSettings();
	}
}
