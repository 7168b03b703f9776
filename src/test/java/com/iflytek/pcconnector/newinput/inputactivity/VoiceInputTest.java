/*
 * Runs voice input end to end under Robolectric. openPaired connects the real SocketService binder
 * over loopback to a PcReceiver and opens NewInput in mode 0. hold feeds prepared PCM (keypad
 * tones from VoiceTestKit) through ShadowAudioRecord while the volume view is pressed, and release
 * lets go. Results are read as texts at the PC, toasts, the wait popup and the status label.
 * Because recognition and the socket run on other threads, await steps the main looper between
 * real sleeps. tearDown destroys the activity, closes the receiver and clears the audio source, so
 * no state is carried into the next test.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.iflytek.audio.PcmRecorder;
import com.iflytek.audio.RecordCallback;
import com.iflytek.msc.MSC;
import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.TestHost;
import com.iflytek.pcconnector.message.PcInfo;
import com.iflytek.pcconnector.newinput.VoiceTestKit;
import com.iflytek.pcconnector.socket.ConnectionCommands;
import com.iflytek.pcconnector.socket.ServiceCommands;
import com.iflytek.pcconnector.socket.SocketService;
import com.iflytek.stubs.pc.PcReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** Holding the mic view, speaking (keypad tones) and letting go puts the text on the PC receiver. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

	private PcReceiver pc;
	/**
	 * Keeps what texts() has drained across its calls, since each call empties what the receiver
	 * has queued.
	 */
	private final StringBuilder texts = new StringBuilder();
	private ActivityController<NewInput> controller;

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (pc != null)
			pc.close();
		// The audio source is static shadow state; if it were not cleared, the next test's
		// recorder would read this test's PCM.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void holdingTheMicSendsKeypadDigitsToThePc() throws Exception {
		NewInput input = openPaired();
		hold(input, VoiceTestKit.keys("471"));
		release(input);
		// The popup closing shows that the session has ended; only then is the text checked.
		assertTrue(await(() -> !input.waitPopup.popupWindow.isShowing()));
		assertEquals("471", pc.awaitText(10000));

		// A second hold on the same screen must also work and give only its own digits.
		hold(input, VoiceTestKit.keys("90"));
		release(input);
		assertEquals("90", pc.awaitText(10000));
	}

	@Test
	public void silenceGivesNoTextAndTheSilenceToast() throws Exception {
		NewInput input = openPaired();
		String silence = input.getString(R.string.errorcode_801011);
		// Empty PCM makes the source give 0 bytes at once. The 20 s limit allows time for the
		// silence toast, errorcode_801011.
		hold(input, new byte[0]);
		assertTrue(await(() -> silence.equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Letting go after the silence error must send nothing and leave recording false.
		press(input, MotionEvent.ACTION_UP);
		assertNull(pc.awaitText(500));
		assertFalse(input.recording);
	}

	@Test
	public void recognizerErrorEndsTheSessionAndThePopup() throws Exception {
		NewInput input = openPaired();
		hold(input, VoiceTestKit.keys("5"));
		// Waits until "5" has reached the PC while the mic is still held.
		assertTrue(await(() -> texts().equals("5")));
		MSC.QISRFini(); // the recognizer loses the session
		release(input);
		assertTrue(await(() -> !input.waitPopup.popupWindow.isShowing()));
		// After the session is lost nothing more arrives, and the status label goes back to
		// input_status_normal.
		assertEquals("5", texts());
		assertEquals(input.getString(R.string.input_status_normal),
				((TextView) input.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void errorCodesToastAndEndPeriodFollowsPunctuationModeAndLanguage() {
		// The activity is only built, not set up; the two methods are checked on their own.
		NewInput input = Robolectric.buildActivity(NewInput.class).get();
		input.showErrorCode(800001);
		assertEquals(input.getString(R.string.errorcode_800001), ShadowToast.getTextOfLatestToast());
		input.showErrorCode(801011);
		// Of the three calls only two toasts are shown, and the latest text is errorcode_801011,
		// the one shown for 801011.
		input.showErrorCode(10114);
		assertEquals(input.getString(R.string.errorcode_801011), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());

		// Index i holds the expected result for punctuation mode i: 0 drops the final stop, 1
		// makes it a comma and 2 a space.
		String[] chinese = {"你好", "你好，", "你好 "}, english = {"Hi", "Hi,", "Hi "};
		for (int mode = 0; mode < 3; mode++) {
			input.punctuationMode = mode;
			input.languageIndex = 0;
			// Text after the last stop is dropped, so "你好。吧" gives "你好" in mode 0. Only the stop
			// of the current language is replaced: with index 0 "Hi." stays as it is, and with
			// index 2 "你好。" stays.
			assertEquals(chinese[mode], input.replaceEndPunctuation("你好。吧"));
			assertEquals("Hi.", input.replaceEndPunctuation("Hi."));
			input.languageIndex = 2;
			assertEquals(english[mode], input.replaceEndPunctuation("Hi.x"));
			assertEquals("你好。", input.replaceEndPunctuation("你好。"));
		}
	}

	@Test
	public void drainingTheRecorderQueueGivesTheHeldFramesInOrder() throws Exception {
		// Three 1280-byte frames filled with 1, 2 and 3, so the drained bytes show which frames
		// came back and in what order.
		byte[] pcm = new byte[3 * 1280];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (i / 1280 + 1);
		int[] position = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				int n = Math.min(size, pcm.length - position[0]);
				System.arraycopy(pcm, position[0], buffer, offset, n);
				position[0] += n;
				return n;
			}
		});
		PcmRecorder recorder = new PcmRecorder(16000, 5);
		recorder.setCallback(new RecordCallback() {
			public void onAudioData(byte[] data, int length) { }
			public void onVoiceStart() { }
			public void onSilenceTimeout() { }
		});
		recorder.startRecording(); // the first frame starts the voice, the next two are held
		assertTrue(await(() -> position[0] == pcm.length));
		// drainQueue should give frames 2 and 3 (bytes 1280 to 3839) in order, without the first
		// frame.
		assertArrayEquals(Arrays.copyOfRange(pcm, 1280, pcm.length), recorder.drainQueue());
		recorder.release();
	}

	/** The phone's socket service linked to the PC receiver, then the input screen in WiFi mode. */
	private NewInput openPaired() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		// The receiver listens on a port that is passed on to PcInfo; WiFi and the service
		// bindings are set up before it starts.
		pc = new PcReceiver(0, false, false, 0).start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SocketService.class);
		IBinder binder = Robolectric.buildService(SocketService.class).create().get().onBind(intent);
		// Registers the real service's binder for this intent, so the activity's bindService
		// reaches it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
		((ServiceCommands) binder).setStatusListener(state -> { });
		ArrayList<PcInfo> pcs = new ArrayList<>();
		pcs.add(new PcInfo("127.0.0.1", pc.getPort()));
		((ServiceCommands) binder).connectDevices(pcs, 1);
		// The screen opens only after both the receiver and the binder report the link.
		assertTrue(await(() -> pc.isConnected() && ((ConnectionCommands) binder).isConnected()));
		controller = Robolectric.buildActivity(NewInput.class, new Intent(app, NewInput.class).putExtra("mode", 0)).setup();
		return controller.get();
	}

	/** Holds the mic view until the microphone has given all of pcm (16 kHz 16-bit), then nothing more. */
	private static void hold(NewInput input, byte[] pcm) {
		// position is shared with the recorder's reading thread, so both the reads and the writes
		// lock on it.
		int[] position = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				synchronized (position) {
					int n = Math.min(size, pcm.length - position[0]);
					System.arraycopy(pcm, position[0], buffer, offset, n);
					position[0] += n;
					return n;
				}
			}
		});
		press(input, MotionEvent.ACTION_DOWN);
		// 600 ms of looper time lets the down event be handled before the wait for the source to
		// run dry.
		idleFor(600);
		assertTrue(await(() -> {
			synchronized (position) {
				return position[0] == pcm.length;
			}
		}));
		// Keeps the mic held about 300 ms more after the last byte while still stepping the
		// looper; a condition of false makes await run to its limit.
		await(() -> false, 300);
	}

	/** Lets go of the mic view: the wait popup shows. */
	private static void release(NewInput input) {
		press(input, MotionEvent.ACTION_UP);
		// 300 ms of looper time lets the up event be handled before the popup is checked.
		idleFor(300);
		assertTrue(input.waitPopup.popupWindow.isShowing());
	}

	/** The texts the PC has received so far, run together. */
	private String texts() {
		try {
			// Appends each text from awaitText(0) until it gives null.
			for (String text; (text = pc.awaitText(0)) != null;)
				texts.append(text);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return texts.toString();
	}

	private static void press(NewInput input, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches the middle of volumeView, with downTime and eventTime both set to now.
		input.volumeView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				input.volumeView.getWidth() / 2f, input.volumeView.getHeight() / 2f, 0));
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper in step with the real clock (its clock only up to 4 s, short of the wait
	 * popup's timeout) until the condition holds or the time is up.
	 */
	private static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Example: a 10000 ms wait loops about 200 times. The first 80 passes idle the looper 50
		// ms each and later passes idle 0 and only sleep, so the looper clock stops near 4 s while
		// real time runs on.
		for (int idled = 0; !condition.getAsBoolean() && System.currentTimeMillis() < end; idled += 50) {
			idleFor(idled < 4000 ? 50 : 0);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked once more, so a success that comes at the last moment still
		// counts.
		return condition.getAsBoolean();
	}

	private static boolean await(BooleanSupplier condition) {
		return await(condition, 10000);
	}
}
