/*
 * Checks RecognizerThread.prepareRecorder against FaultyMic. With every rate open it records at
 * 16000; with 16000 closed it falls back to 8000; with both closed it returns false, leaves no
 * recorder and reports one error to the listener once the main looper runs. The private method is
 * called through reflection on a thread object that is never started. tearDown clears the closed
 * rates and the static Recognizer instance.
 */
package com.iflytek.pcconnector.newinput.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrListener;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.pcconnector.newinput.VoiceTestKit.FailingRecognizer;
import com.iflytek.pcconnector.newinput.VoiceTestKit.FaultyMic;
import com.iflytek.update.info.DeviceInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The same config as every fault test, so they share one sandbox, as VoiceTestKit requires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FaultyMic.class, FailingRecognizer.class}, instrumentedPackages = "com.iflytek.msc")
public class RecognizerThreadTest {

	@After
	public void tearDown() {
		FaultyMic.closedRates.clear();
		// Cleared so that the next getInstance call builds a recognizer with that test's own
		// params.
		Recognizer.instance = null;
	}

	@Test
	public void recorderFallsBackFrom16000To8000AndReportsWhenNoRateOpens() throws Exception {
		Recognizer recognizer = Recognizer.getInstance(RuntimeEnvironment.getApplication(), new AsrParams() {
			public int getPollInterval() { return 100; }
			public int getFramesPerDelivery() { return 0; }
			public int getLanguage() { return 0; }
			public DeviceInfo getDeviceInfo() { return null; }
		});
		List<Integer> errors = new ArrayList<>();
		recognizer.setListener(new AsrListener() {
			public void onStart() { }
			public void onVolume(int volume) { }
			public void onResult(AsrResult result) { }
			public void onStop() { }
			public void onError(int code) { errors.add(code); }
		});
		RecognizerThread thread = new RecognizerThread(recognizer);
		Method prepareRecorder = RecognizerThread.class.getDeclaredMethod("prepareRecorder");
		prepareRecorder.setAccessible(true);
		assertTrue((Boolean) prepareRecorder.invoke(thread));
		assertEquals(16000, recognizer.currentSampleRate);

		FaultyMic.closedRates.add(16000);
		assertTrue((Boolean) prepareRecorder.invoke(thread));
		assertEquals(8000, recognizer.currentSampleRate);

		FaultyMic.closedRates.add(8000);
		// Reset to 16000 so the failure path starts from the first rate, not from the 8000 left by
		// the step before.
		recognizer.currentSampleRate = 16000;
		assertFalse((Boolean) prepareRecorder.invoke(thread));
		assertNull(recognizer.recorder);
		// The error reaches the listener only after posted main-looper work runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one error, 800001, for the whole failed call.
		assertEquals(List.of(800001), errors);
	}
}
