package com.iflytek.msc;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the speech SDK (MSC) and its cloud recognizer, which can't be had. No served package
 * recognizes Chinese dictation, so this one hears telephone-keypad (DTMF) tones in the L16 PCM it is
 * written (16000 Hz, or 8000 Hz when the session params say rate=8000): Goertzel power of the eight
 * DTMF frequencies over 20 ms windows moved by 10 ms; a key counts once its row and column tones
 * dominate three windows in a row (40 ms), and a new key needs a gap or another key. The keys are
 * answered as words in the JSON that MscDataParser reads,
 * {"sn":..,"ls":..,"ws":[{"bg":..,"cw":[{"w":..,"sc":..}]}]}: the keys heard since the last answer as
 * a partial result (rsltstatus 0) once a pause of 300 ms follows them, as a phrase, then after the
 * last write (status 4) the final one (ls true, rsltstatus 5); rsltstatus 2 when there is nothing
 * new. Only the members MscEngine calls.
 */
public final class MSC {
    private static final String TAG = "MSC";

    private static final int ERROR_INVALID_PARA = 10106;
    private static final int ERROR_INVALID_HANDLE = 10108;
    private static final int ERROR_NOT_LOGGED_IN = 10111;
    private static final int ERROR_INVALID_OPERATION = 10132;

    private static final int AUDIO_LAST = 4;

    private static final int RESULT_PARTIAL = 0;
    private static final int RESULT_NONE = 2;
    private static final int RESULT_OVER = 5;

    private static final double[] ROWS = { 697, 770, 852, 941 };
    private static final double[] COLUMNS = { 1209, 1336, 1477, 1633 };
    private static final String[][] KEYS = { { "1", "2", "3", "A" }, { "4", "5", "6", "B" },
            { "7", "8", "9", "C" }, { "*", "0", "#", "D" } };
    /** Windows in a row a key must hold: with a 10 ms hop, 20 + 2 * 10 = 40 ms. */
    private static final int KEY_WINDOWS = 3;
    /** Windows in a row without a key that end it, so the same key may follow. */
    private static final int GAP_WINDOWS = 2;
    private static final int PAUSE_WINDOWS = 30;
    private static final double MIN_RMS = 300;

    private static boolean debug = false;
    private static boolean loggedIn = false;
    private static String loginParams = null;
    private static int sessionCount = 0;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private static final class Key {
        String word;
        int beginMs;
        int score;
    }

    private static final class Session {
        String sid;
        int rate = 16000;
        int window;
        int hop;
        double[] coefficients = new double[8];
        short[] samples;
        int fill = 0;
        int oddByte = -1;
        long analysed = 0;

        int candidate = -1;
        int run = 0;
        long runStart = 0;
        double runShare = 0;
        int lastKey = -1;
        boolean paused = false;

        List<Key> heard = new ArrayList<Key>();
        int sn = 0;
        boolean audioDone = false;
        boolean finalGiven = false;
        long upflow = 0;
        long downflow = 0;

        Session(String sid, int rate) {
            this.sid = sid;
            this.rate = rate;
            this.window = rate / 50;
            this.hop = this.window / 2;
            this.samples = new short[this.window];
            for (int i = 0; i < 4; i++) {
                this.coefficients[i] = 2 * Math.cos(2 * Math.PI * ROWS[i] / rate);
                this.coefficients[4 + i] = 2 * Math.cos(2 * Math.PI * COLUMNS[i] / rate);
            }
        }

        void write(byte[] data, int len) {
            for (int i = 0; i < len; i++) {
                if (oddByte < 0) {
                    oddByte = data[i] & 0xff;
                    continue;
                }
                samples[fill++] = (short) (oddByte | (data[i] << 8));
                oddByte = -1;
                if (fill == window) {
                    analyse();
                    System.arraycopy(samples, hop, samples, 0, window - hop);
                    fill = window - hop;
                    analysed += hop;
                }
            }
        }

        /** Finds the key whose two tones dominate the current window, and counts it once it holds. */
        private void analyse() {
            double energy = 0;
            double[] power = new double[8];
            for (int k = 0; k < 8; k++) {
                double s1 = 0, s2 = 0;
                for (int n = 0; n < window; n++) {
                    double s = samples[n] + coefficients[k] * s1 - s2;
                    s2 = s1;
                    s1 = s;
                }
                // Scaled so a tone filling the window gives its own energy (sum of squares).
                power[k] = (s1 * s1 + s2 * s2 - coefficients[k] * s1 * s2) * 2 / window;
            }
            for (int n = 0; n < window; n++) {
                energy += (double) samples[n] * samples[n];
            }

            int key = -1;
            double share = 0;
            if (energy / window >= MIN_RMS * MIN_RMS) {
                int row = strongest(power, 0);
                int column = strongest(power, 4);
                double rowPower = power[row];
                double columnPower = power[4 + column];
                share = (rowPower + columnPower) / energy;
                if (rowPower >= 4 * second(power, 0, row) && columnPower >= 4 * second(power, 4, column)
                        && rowPower < 6.3 * columnPower && columnPower < 6.3 * rowPower && share >= 0.6) {
                    key = row * 4 + column;
                }
            }

            if (key == candidate) {
                run++;
                runShare += share;
            } else {
                candidate = key;
                run = 1;
                runStart = analysed;
                runShare = share;
            }
            if (candidate >= 0 && run == KEY_WINDOWS && candidate != lastKey) {
                Key heardKey = new Key();
                heardKey.word = KEYS[candidate / 4][candidate % 4];
                heardKey.beginMs = (int) (runStart * 1000 / rate);
                heardKey.score = (int) Math.min(100, Math.round(runShare * 100 / run));
                heard.add(heardKey);
                lastKey = candidate;
                paused = false;
            } else if (candidate < 0 && run >= GAP_WINDOWS) {
                lastKey = -1;
                paused = paused || run >= PAUSE_WINDOWS;
            }
        }

        private static int strongest(double[] power, int from) {
            int best = 0;
            for (int i = 1; i < 4; i++) {
                if (power[from + i] > power[from + best]) {
                    best = i;
                }
            }
            return best;
        }

        private static double second(double[] power, int from, int best) {
            double max = 0;
            for (int i = 0; i < 4; i++) {
                if (i != best && power[from + i] > max) {
                    max = power[from + i];
                }
            }
            return max;
        }

        /** Keys heard and a pause after them: a phrase to answer. */
        boolean phrase() {
            return paused && !heard.isEmpty();
        }

        /** The keys heard since the last answer, as the recognizer's JSON. */
        byte[] answer(boolean last) {
            StringBuilder json = new StringBuilder();
            json.append("{\"sn\":").append(++sn).append(",\"ls\":").append(last).append(",\"ws\":[");
            for (int i = 0; i < heard.size(); i++) {
                Key key = heard.get(i);
                if (i > 0) {
                    json.append(',');
                }
                json.append("{\"bg\":").append(key.beginMs).append(",\"cw\":[{\"w\":\"").append(key.word)
                        .append("\",\"sc\":").append(key.score).append("}]}");
            }
            json.append("]}");
            heard.clear();
            byte[] bytes;
            try {
                bytes = json.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = json.toString().getBytes();
            }
            downflow += bytes.length;
            return bytes;
        }
    }

    private MSC() {
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /** The text up to the first NUL. */
    private static String text(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String s = new String(bytes);
        int end = s.indexOf('\0');
        return end >= 0 ? s.substring(0, end) : s;
    }

    private static Session find(char[] handle, MSCSessionInfo info) {
        Session session = handle == null ? null : sessions.get(new String(handle));
        if (session == null && info != null) {
            info.errorcode = ERROR_INVALID_HANDLE;
        }
        return session;
    }

    public static synchronized void DebugLog(boolean enabled) {
        debug = enabled;
    }

    /** Login. */
    public static synchronized int a(byte[] params) {
        loginParams = text(params);
        // Login succeeds for any params, even null ones, because nothing they hold is checked. The
        // real SDK checks its login parameters, such as the appid, and can fail here.
        loggedIn = true;
        log("login " + loginParams);
        return 0;
    }

    /** Logout. */
    public static synchronized int a() {
        loggedIn = false;
        loginParams = null;
        log("logout");
        return 0;
    }

    public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
        if (!loggedIn) {
            info.errorcode = ERROR_NOT_LOGGED_IN;
            return null;
        }
        String p = text(params);
        int rate = p.contains("rate=8000") ? 8000 : 16000;
        sessionCount++;
        String handle = "session" + sessionCount;
        String sid = String.format("dtmf%08x%04x", System.currentTimeMillis() & 0xffffffffL, sessionCount & 0xffff);
        sessions.put(handle, new Session(sid, rate));
        info.errorcode = 0;
        info.sesstatus = RESULT_NONE;
        // The grammar is only logged and never shapes what is heard. The real SDK's grammar list
        // limits what its recognizer may return, while this stub hears DTMF keys whatever the
        // grammar names.
        log("session begin " + sid + " rate=" + rate + " grammar=" + text(grammar) + " params=" + p);
        return handle.toCharArray();
    }

    public static synchronized int QISRAudioWrite(char[] handle, byte[] data, int len, int status,
            MSCSessionInfo info) {
        Session session = find(handle, info);
        if (session == null) {
            return info.errorcode;
        }
        if (session.audioDone) {
            info.errorcode = ERROR_INVALID_OPERATION;
            return info.errorcode;
        }
        if (len < 0 || (data == null && len != 0) || (data != null && len > data.length)) {
            info.errorcode = ERROR_INVALID_PARA;
            return info.errorcode;
        }
        session.write(data, len);
        session.upflow += len;
        if (status == AUDIO_LAST) {
            session.audioDone = true;
        }
        info.errorcode = 0;
        info.sesstatus = (session.audioDone || session.phrase()) ? RESULT_PARTIAL : RESULT_NONE;
        return 0;
    }

    public static synchronized byte[] QISRGetResult(char[] handle, MSCSessionInfo info) {
        Session session = find(handle, info);
        if (session == null) {
            return null;
        }
        info.errorcode = 0;
        byte[] result = null;
        if (session.audioDone && !session.finalGiven) {
            session.finalGiven = true;
            result = session.answer(true);
            info.rsltstatus = RESULT_OVER;
        } else if (!session.audioDone && session.phrase()) {
            result = session.answer(false);
            info.rsltstatus = RESULT_PARTIAL;
        } else {
            info.rsltstatus = RESULT_NONE;
        }
        info.sesstatus = RESULT_NONE;
        if (result != null) {
            log("result " + session.sid + " " + new String(result));
        }
        return result;
    }

    public static synchronized int QISRGetParam(char[] handle, byte[] name, MSCSessionInfo info) {
        Session session = find(handle, info);
        if (session == null) {
            return info.errorcode;
        }
        String key = text(name);
        String value;
        if ("sid".equals(key)) {
            value = session.sid;
        } else if ("upflow".equals(key)) {
            value = String.valueOf(session.upflow);
        } else if ("downflow".equals(key)) {
            value = String.valueOf(session.downflow);
        } else {
            info.errorcode = ERROR_INVALID_PARA;
            return info.errorcode;
        }
        info.buffer = value.getBytes();
        info.errorcode = 0;
        return 0;
    }

    public static synchronized int QISRSessionEnd(char[] handle, byte[] hints) {
        Session session = handle == null ? null : sessions.remove(new String(handle));
        if (session == null) {
            return ERROR_INVALID_HANDLE;
        }
        log("session end " + session.sid + " " + text(hints));
        return 0;
    }

    /** Keeps the data under its name and answers the id it is kept by. */
    public static synchronized byte[] QISRUploadData(char[] handle, byte[] name, byte[] data, int len,
            byte[] params, MSCSessionInfo info) {
        Session session = find(handle, info);
        if (session == null) {
            return null;
        }
        if (data == null || len < 0 || len > data.length) {
            info.errorcode = ERROR_INVALID_PARA;
            return null;
        }
        byte[] kept = new byte[len];
        System.arraycopy(data, 0, kept, 0, len);
        String id = text(name) + "_" + session.sid;
        // Uploaded data is only kept in this map and never read back, so it changes nothing that
        // is recognized. In the real SDK, uploaded user words or grammars guide recognition.
        uploads.put(id, kept);
        session.upflow += len;
        info.errorcode = 0;
        log("upload " + id + " " + len + " bytes, " + text(params));
        return id.getBytes();
    }

    /** Ends every open session. */
    public static synchronized int QISRFini() {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            log("session end " + it.next().sid + " (fini)");
            it.remove();
        }
        return 0;
    }
}
