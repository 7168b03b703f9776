/*
 * Test support for voice input. keys builds synthetic microphone audio, and two Robolectric
 * shadows inject faults: FaultyMic makes AudioRecord set-up fail at chosen sample rates, and
 * FailingRecognizer alters the final result from MSC's recognizer. Both shadows keep their
 * switches in static fields, which tests set before the code under test runs and reset afterwards,
 * because the sandbox is shared.
 */
package com.iflytek.pcconnector.newinput;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioRecord;
import android.os.Parcel;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Voice tests' kit: speech as keypad tones, and two faults. Fault tests share one sandbox (the same
 * config: both shadows, instrumentedPackages "com.iflytek.msc") and must not touch Vad2: the JVM
 * lets only the first sandbox's class loader load its native library.
 */
public final class VoiceTestKit {

	/** 16 kHz 16-bit PCM: 300 ms of silence, then each keypad key as a 150 ms DTMF tone and 150 ms of silence, then a 300 ms pause. */
	public static byte[] keys(String keys) {
		// DTMF row and column frequencies in Hz; each key's tone is the sum of one row and one
		// column.
		double[] rows = {697, 770, 852, 941};
		double[] columns = {1209, 1336, 1477, 1633};
		// Bytes in 300 ms at 16 kHz with 2 bytes per sample: 16000 * 3 / 10 * 2 = 9600. Each key
		// gets one slot, 150 ms of tone followed by 150 ms of zeros.
		int slot = 16000 * 3 / 10 * 2;
		// One extra slot of silence before the first key and one after the last; for example, "12"
		// gives 4 * 9600 = 38400 bytes.
		byte[] pcm = new byte[(keys.length() + 2) * slot];
		for (int k = 0; k < keys.length(); k++) {
			// Position on a 4x4 keypad: index / 4 picks the row and index % 4 the column. For
			// example, '5' is at 5, so row 1 (770 Hz) and column 1 (1336 Hz); a character not on
			// the pad gives -1, and the columns lookup throws.
			int index = "123A456B789C*0#D".indexOf(keys.charAt(k));
			// 2400 samples, which is 150 ms; the rest of the slot stays zero.
			for (int n = 0; n < 16000 * 15 / 100; n++) {
				double t = n / 16000.0;
				// Two sines at amplitude 6000 peak at 12000, inside the 16-bit range.
				int s = (int) (6000 * (Math.sin(2 * Math.PI * rows[index / 4] * t)
						+ Math.sin(2 * Math.PI * columns[index % 4] * t)));
				// Little-endian: the low byte comes first.
				pcm[(k + 1) * slot + 2 * n] = (byte) s;
				pcm[(k + 1) * slot + 2 * n + 1] = (byte) (s >> 8);
			}
		}
		return pcm;
	}

	/** A microphone that can't be opened at the rates in closedRates. */
	@Implements(AudioRecord.class)
	public static class FaultyMic {
		/**
		 * A concurrent set, so the recording code can read it while a test changes it.
		 */
		public static final Set<Integer> closedRates = ConcurrentHashMap.newKeySet();

		@Implementation
		protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel attribution,
				long nativeRecord, int sharedHistory, int halFlags) {
			// sampleRate[0] is the rate asked for; a closed rate returns -1, and any other rate
			// returns 0.
			return closedRates.contains(sampleRate[0]) ? -1 : 0;
		}
	}

	/** The cloud recognizer losing its final answer: when finalError is set, that answer fails with it; when finalHeld, it never comes. */
	@Implements(MSC.class)
	public static class FailingRecognizer {
		public static volatile int finalError;
		public static volatile boolean finalHeld;

		@Implementation
		protected static byte[] QISRGetResult(char[] handle, MSCSessionInfo info) {
			// The real native call always runs first, so the recognizer's session advances as
			// usual; only what reaches the caller is changed.
			byte[] result = reflector(Msc.class).QISRGetResult(handle, info);
			// finalHeld is checked first, so it wins when both switches are set; the status is
			// rewritten to 2 and the real result is dropped.
			if (finalHeld && info.rsltstatus == 5) {
				info.rsltstatus = 2;
				return null;
			}
			if (finalError != 0 && info.rsltstatus == 5) {
				info.errorcode = finalError;
				return null;
			}
			return result;
		}
	}

	@ForType(MSC.class)
	interface Msc {
		@Static
		@Direct
		byte[] QISRGetResult(char[] handle, MSCSessionInfo info);
	}
}
