package com.iflytek.blc.jni;

import com.iflytek.blc.anon.AnonloginObserver;
import com.iflytek.blc.core.NetworkStateProvider;
import com.iflytek.blc.core.PlatformInfoProvider;
import com.iflytek.blc.getconfig.NativeGetConfigObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the BLC native core (libblc, behind this JNI bridge) and its report/sign-in server,
 * which can't be had. Plain Java: it keeps what it is told (client config, work path, uid, user id,
 * upload limits, timeouts, control code defaults, providers) and answers its getters from that; it
 * sends nothing, so the upload triggers do nothing. Anonymous sign-in answers a newly generated uid
 * and sid (and keeps them); a config request answers the client's default control values as a JSON
 * array of {"key":..,"value":..} (an empty array when none were set). The proxies reach the core that
 * was initialized last.
 */
public class JniBlc {

	/** The core initialized last (what the static sign-in/config entries talk to). */
	private static JniBlc current;

	private static final Pattern CONFIG_ITEM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	private final Map<String, String> config = new HashMap<String, String>();
	private final Map<String, Integer> limits = new HashMap<String, Integer>();
	private final Map<String, Integer> ctrlCodes = new LinkedHashMap<String, Integer>();
	private String dataPath;
	private String uid;
	private String sid;
	private String userId;
	private String language;
	private boolean debugable;
	private int connTimeout;
	private int sendTimeout;
	private int recvTimeout;
	private PlatformInfoProvider platformInfoProvider;
	private NetworkStateProvider networkStateProvider;

	public synchronized void initializeByContent(String configContent, String dataFilePath) {
		this.config.clear();
		if (configContent != null) {
			Matcher m = CONFIG_ITEM.matcher(configContent);
			while (m.find()) {
				this.config.put(m.group(1), m.group(2));
			}
		}
		this.dataPath = dataFilePath;
		synchronized (JniBlc.class) {
			current = this;
		}
	}

	public synchronized void destroy() {
		synchronized (JniBlc.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	/** Sign-in: a new uid and sid, kept by the core and handed to the observer. */
	public static void anonlogin(AnonloginObserver observer) {
		JniBlc core;
		synchronized (JniBlc.class) {
			core = current;
		}
		if (observer == null) {
			return;
		}
		if (core == null) {
			observer.onAnonloginFailed("-1", "blc not initialized");
			return;
		}
		String newUid = UUID.randomUUID().toString().replace("-", "");
		String newSid = UUID.randomUUID().toString().replace("-", "");
		synchronized (core) {
			core.uid = newUid;
			core.sid = newSid;
		}
		observer.onAnonloginSuccess("0", newUid, newSid);
	}

	/** Config: the client's default control values, as JSON. */
	public static void getConfig(String aid, String downFrom, NativeGetConfigObserver observer) {
		JniBlc core;
		synchronized (JniBlc.class) {
			core = current;
		}
		if (observer == null) {
			return;
		}
		if (core == null) {
			observer.onGetConfigFailure(aid, downFrom);
			return;
		}
		JSONArray values = new JSONArray();
		try {
			synchronized (core) {
				for (Map.Entry<String, Integer> e : core.ctrlCodes.entrySet()) {
					JSONObject item = new JSONObject();
					item.put("key", e.getKey());
					item.put("value", e.getValue().intValue());
					values.put(item);
				}
			}
		} catch (JSONException e) {
			observer.onGetConfigFailure(aid, downFrom);
			return;
		}
		observer.OnGetConfigUpdated(aid, downFrom, values.toString());
	}

	public void enterForeground() {
		// nothing is reported
	}

	public void forceLogUpload() {
		// nothing is sent
	}

	public void triggerLogUpload() {
		// nothing is sent
	}

	public void saveCachedLogs() {
		// no logs are kept in memory
	}

	public synchronized String getAccessPoint() {
		return this.networkStateProvider == null ? null : this.networkStateProvider.getAccessPoint();
	}

	public synchronized String getAid() {
		return this.config.get("aid");
	}

	public synchronized String getDownfrom() {
		return this.config.get("downfrom");
	}

	public synchronized String getVersion() {
		return this.config.get("version");
	}

	public synchronized String getImei() {
		return this.platformInfoProvider == null ? null : this.platformInfoProvider.getImei();
	}

	public synchronized String getUserAgent() {
		return this.platformInfoProvider == null ? null : this.platformInfoProvider.getUserAgent();
	}

	public synchronized String getSid() {
		return this.sid;
	}

	public synchronized String getUid() {
		return this.uid;
	}

	public synchronized void setUid(String uid) {
		this.uid = uid;
	}

	public synchronized String getUserId() {
		return this.userId;
	}

	public synchronized void setUserId(String userId) {
		this.userId = userId;
	}

	public synchronized void setPlatformInfoProvider(PlatformInfoProvider provider) {
		this.platformInfoProvider = provider;
	}

	public synchronized void setNetworkStateProvider(NetworkStateProvider provider) {
		this.networkStateProvider = provider;
	}

	public synchronized void setClientCtrlCodeDefaultValue(String[] keys, int[] values) {
		this.ctrlCodes.clear();
		if (keys != null && values != null) {
			for (int i = 0; i < keys.length && i < values.length; i++) {
				this.ctrlCodes.put(keys[i], Integer.valueOf(values[i]));
			}
		}
	}

	public synchronized void setDebugable(boolean debug) {
		this.debugable = debug;
	}

	public synchronized void setLanguage(String language) {
		this.language = language;
	}

	public synchronized void setConnTimeout(int seconds) {
		this.connTimeout = seconds;
	}

	public synchronized void setSendTimeout(int seconds) {
		this.sendTimeout = seconds;
	}

	public synchronized void setRecvTimeout(int seconds) {
		this.recvTimeout = seconds;
	}

	public synchronized void setLogUploadLimit(int attached, int crash, int error, int info, int op, int stat) {
		this.limits.put("attached", Integer.valueOf(attached));
		this.limits.put("crash", Integer.valueOf(crash));
		this.limits.put("error", Integer.valueOf(error));
		this.limits.put("info", Integer.valueOf(info));
		this.limits.put("op", Integer.valueOf(op));
		this.limits.put("stat", Integer.valueOf(stat));
	}

	public synchronized void setAttachedLogUploadLimit(int kb) {
		this.limits.put("attached", Integer.valueOf(kb));
	}

	public synchronized void setCrashLogUploadLimit(int count) {
		this.limits.put("crash", Integer.valueOf(count));
	}

	public synchronized void setErrorLogUploadLimit(int count) {
		this.limits.put("error", Integer.valueOf(count));
	}

	public synchronized void setOpLogUploadLimit(int count) {
		this.limits.put("op", Integer.valueOf(count));
	}

	public synchronized void setStatLogUploadLimit(int count) {
		this.limits.put("stat", Integer.valueOf(count));
	}

	public synchronized void setVoiceLogUploadLimit(int count) {
		this.limits.put("voice", Integer.valueOf(count));
	}
}
