/*
 * Runs UpdateChecker against a local HttpServer that it reaches as the HTTP proxy, set through the
 * http.proxyHost and http.proxyPort system properties, so the checker's request lands here. The
 * handler builds a key from the last three characters of the t= query value, decrypts the request
 * body into request, and answers the reply XML set by the test, encrypted with DES. check() runs
 * one check, waits until no DownloadWorker thread is left and takes the result the callback stored
 * in results. tearDown clears the proxy properties so later tests connect directly.
 */
package com.iflytek.update.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.iflytek.pcconnector.TestHost;
import com.iflytek.update.info.DeviceInfo;
import com.iflytek.update.info.UpdateInfo;
import com.iflytek.update.info.UpdateType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version check's wire codec: request XML and reply XML, both DES with the key from the t= value. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	private HttpServer peer;
	/**
	 * volatile because the server's thread writes it and the test thread reads it.
	 */
	private volatile String request;
	/** The reply XML; null answers bytes that don't decrypt. */
	private volatile String reply;
	private final List<UpdateInfo> results = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/", ex -> {
			try {
				// The greedy match drops everything up to the last "t=" in the raw query, leaving
				// that value. The key is a fixed prefix plus the value's last three characters, 8
				// bytes in all, as DES needs.
				String t = ex.getRequestURI().getRawQuery().replaceAll(".*t=", "");
				byte[] key = ("XXXXX" + t.substring(t.length() - 3)).getBytes(StandardCharsets.UTF_8);
				request = new String(des(Cipher.DECRYPT_MODE, key, ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
				// "plain text" is 10 bytes, not a multiple of DES's 8-byte block, so it can't be
				// decrypted as a reply.
				byte[] out = reply == null ? "plain text".getBytes() : des(Cipher.ENCRYPT_MODE, key, reply.getBytes(StandardCharsets.UTF_8));
				ex.sendResponseHeaders(200, out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			} catch (Exception e) {
				// Any failure, such as a request body that does not decrypt, is answered with
				// status 500 and no body.
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		peer.start();
		// From here on, every http connection of the JVM goes through this server.
		proxy(peer.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		peer.stop(0);
	}

	@Test
	public void requestCarriesDeviceFieldsAndReplyFieldsAreRead() throws Exception {
		TestHost.wifiUp();
		reply = xml("<needupdate>1</needupdate><updateversion>1.0.2000</updateversion><downloadurl>http://h/a.apk</downloadurl>");
		UpdateInfo info = check();
		// The request must hold each listed element; with WiFi up, the access point is sent as
		// wifi.
		for (String field : new String[] { "<cmd>version</cmd>", "<version>1.0.1049</version>", "<aid>YOUR_APP_ID</aid>",
				"<df>01010000</df>", "<osid>Android</osid>", "<ap>wifi</ap>", "<param><isauto>1</isauto></param>" })
			assertTrue(field, request.contains(field));
		// needupdate 1 is read as Recommend, and the version and download URL are taken from the
		// reply.
		assertEquals(UpdateType.Recommend, info.getUpdateType());
		assertEquals("1.0.2000", info.getUpdateVersion());
		assertEquals("http://h/a.apk", info.getDownloadUrl());
	}

	@Test
	public void needupdateMapsToUpdateType() throws Exception {
		String fields = "<updateversion>2</updateversion><downloadurl>u</downloadurl>";
		reply = xml("<needupdate>2</needupdate>" + fields);
		UpdateInfo info = check();
		// 2 maps to Force. 0, an unknown 7 and a missing element all give NoNeed, and then no
		// download URL is kept, even though the reply carries one.
		assertEquals(UpdateType.Force, info.getUpdateType());
		assertEquals("u", info.getDownloadUrl());
		for (String need : new String[] { "<needupdate>0</needupdate>", "<needupdate>7</needupdate>", "" }) {
			reply = xml(need + fields);
			info = check();
			assertEquals(need, UpdateType.NoNeed, info.getUpdateType());
			assertNull(info.getDownloadUrl());
		}
	}

	@Test
	public void peerDownOrUnreadableReplyGivesNothingAndALaterCheckStillRuns() throws Exception {
		// A socket bound and closed again gives a proxy port with nothing listening, so the first
		// check can't connect and no result arrives.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxy(closed.getLocalPort());
		}
		assertNull(check());
		proxy(peer.getAddress().getPort());
		// Now the server answers bytes that can't be decrypted, again with no result. The third
		// check, with a good reply, must still succeed.
		reply = null;
		assertNull(check());
		reply = xml("<needupdate>0</needupdate>");
		assertEquals(UpdateType.NoNeed, check().getUpdateType());
	}

	@Test
	public void mobileApnWithOnlyAnMmsProxyIsSentAsNet() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// Registers PreferredApn under the telephony authority, so the checker's APN query reads
		// its row.
		Robolectric.buildContentProvider(PreferredApn.class).create("telephony");
		reply = xml("<needupdate>0</needupdate>");
		check();
		// With a mobile operator set and WiFi not brought up, the APN cmnet with an empty proxy
		// and only an MMS proxy is expected to be sent as cmnet.
		assertTrue(request, request.contains("<ap>cmnet</ap>"));
	}

	/** The phone's preferred APN: China Mobile's cmnet, with the MMS proxy of a combined APN. */
	public static class PreferredApn extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "apn", "proxy", "mmsproxy" });
			cursor.addRow(new Object[] { "cmnet", "", "10.0.0.172" });
			return cursor;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** One check through UpdateChecker; its result, or null when none came. */
	private UpdateInfo check() throws Exception {
		new UpdateChecker("http://updates.example/ossp/do.aspx", new DeviceInfo(RuntimeEnvironment.getApplication(), "01010000"),
				results::add).checkUpdate();
		// Polls every 20 ms until no thread named DownloadWorker is left, failing after 10 s.
		for (long end = System.currentTimeMillis() + 10000; Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("DownloadWorker")); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
		// Taking the result out leaves the list empty for the next check in the same test.
		return results.isEmpty() ? null : results.remove(0);
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static String xml(String children) {
		return "<?xml version='1.0' encoding='utf-8' ?><response>" + children + "</response>";
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		// One transformation, DES/ECB/PKCS5Padding, serves both directions: decrypting the request
		// and encrypting the reply.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}
}
