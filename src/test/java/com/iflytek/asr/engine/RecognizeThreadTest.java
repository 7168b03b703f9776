/*
 * Robolectric tests of RecognitionManager's worker thread, with the microphone and the recognizer
 * shadowed. Each test builds a manager through begin and records every listener callback as a
 * short string in heard. It then checks the order of those strings, or checks that messageThread
 * dies after release. FailingRecognizer's static finalError and finalHeld control the final
 * answer, so tearDown resets them and releases the manager, leaving no worker running into the
 * next test.
 */
package com.iflytek.asr.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.asr.listener.RecognizeListener;
import com.iflytek.pcconnector.TestHost;
import com.iflytek.pcconnector.newinput.VoiceTestKit;
import com.iflytek.pcconnector.newinput.VoiceTestKit.FailingRecognizer;
import com.iflytek.pcconnector.newinput.VoiceTestKit.FaultyMic;
import com.iflytek.update.info.DeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result loop after the end of audio: it ends on the final result, or on a recognizer error; release ends the worker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FaultyMic.class, FailingRecognizer.class}, instrumentedPackages = "com.iflytek.msc")
public class RecognizeThreadTest {

	// A copy-on-write list, because callbacks may arrive on a thread other than the test thread
	// that polls and reads it.
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private RecognitionManager manager;

	@After
	public void tearDown() {
		FailingRecognizer.finalError = 0;
		FailingRecognizer.finalHeld = false;
		if (manager != null)
			manager.release();
	}

	@Test
	public void resultLoopEndsOnTheFinalResult() throws Exception {
		speak("3");
		// The key "3" comes back as a partial result, while the final result's data holds no "w"
		// entries, so its word list is empty.
		assertEquals(List.of("begin", "partial [3]", "final []", "end"), heard);
	}

	@Test
	public void resultLoopEndsOnARecognizerError() throws Exception {
		// Whatever code the shadow is told to fail with must reach the listener unchanged as the
		// error entry.
		FailingRecognizer.finalError = 10114;
		speak("3");
		assertEquals(List.of("begin", "partial [3]", "error 10114", "end"), heard);
	}

	@Test
	public void releaseDuringASessionEndsTheWorker() throws Exception {
		begin();
		manager.release();
		// The join has a timeout, so a worker that never ends fails the assertion instead of
		// hanging the run.
		manager.messageThread.join(5000);
		assertFalse(manager.messageThread.isAlive());
	}

	@Test
	public void releaseWhileWaitingForTheFinalResultEndsTheWorker() throws Exception {
		// With the final answer held, speak returns once the worker's queue is empty, so release
		// reaches the worker while it waits for that answer.
		FailingRecognizer.finalHeld = true;
		speak("3");
		manager.release();
		manager.messageThread.join(5000);
		assertFalse(manager.messageThread.isAlive());
	}

	/** One session with the keys as speech, until the loop has ended and the session is INITED again (or, the final answer held, the loop waits). */
	private void speak(String keys) throws Exception {
		begin();
		byte[] pcm = VoiceTestKit.keys(keys);
		// The whole clip is written in one call, and then stopRecognize marks the end of audio.
		manager.writeAudio(pcm, pcm.length);
		manager.stopRecognize();
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s. Normally it waits until "end" is heard and the session
		// is back at INITED. With finalHeld it waits only until the queue drains, since the loop
		// then never ends on its own. A timeout simply falls through to the caller's assertions.
		while (!(heard.contains("end") && manager.getState() == SessionState.INITED)
				&& !(FailingRecognizer.finalHeld && manager.messageThread.queue.isEmpty()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** A session begun, once the recognizer has answered its begin. */
	private void begin() throws Exception {
		TestHost.wifiUp();
		Context context = RuntimeEnvironment.getApplication();
		manager = new RecognitionManager(context, new RecognizeListener() {
			public void onBeginOfSpeech() { heard.add("begin"); }
			public void onEndOfSpeech() { heard.add("end"); }
			public void onErrorCode(int code) { heard.add("error " + code); }
			public void onUploadResult(String result) { }
			public void onResult(byte[] data, boolean isLast) {
				// The regex keeps the captured value of each "w":"..." entry and drops every other
				// character. For example, [{"w":"a"},{"w":"b"}] becomes "ab".
				String words = new String(data).replaceAll("\"w\":\"([^\"]*)\"|.", "$1");
				heard.add((isLast ? "final [" : "partial [") + words + "]");
			}
			public void onErrorBeforeResult(int code) { heard.add("error " + code); }
		}, new DeviceInfo(context, "01010000"));
		manager.initialize("appid");
		// beginRecognize must succeed, or the test fails before it starts waiting for begin.
		assertTrue(manager.beginRecognize("sms", "sms", 16000));
		// Waits up to 5 s for onBeginOfSpeech, so that later steps start from a session the
		// recognizer has acknowledged.
		for (long end = System.currentTimeMillis() + 5000; !heard.contains("begin") && System.currentTimeMillis() < end;)
			Thread.sleep(20);
	}
}
