package com.iflytek.stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the update server (the vendor's version-check and download service, not to be
 * had). Plain JDK. It is reached as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N), so it takes absolute-URI request lines, whatever the host.
 *
 * POST (the app's version check): the body is the request XML, DES/ECB encrypted with the key
 * UpdateChecker makes from the t= query value: "XXXXX" and the last three characters of t. It
 * reads base/version, compares it with the version of the APK it serves and answers the reply
 * XML (needupdate, updateversion, downloadurl, updatedetail, updateinfo as direct children of the
 * root, where UpdateChecker's parser looks) encrypted with the same key.
 * GET (any path): the APK bytes.
 *
 * Usage: UpdateServer <port> <apk-file> <version>
 */
public final class UpdateServer implements Closeable {

	private static final Pattern VERSION = Pattern.compile("<version>([^<]*)</version>");

	private final Path apk;
	private final String version;
	private final HttpServer server;
	private final AtomicInteger downloads = new AtomicInteger();
	private volatile String lastClientVersion;

	public UpdateServer(int port, Path apk, String version) throws IOException {
		this.apk = apk;
		this.version = version;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public UpdateServer start() {
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The version the last version check carried (null before one came). */
	public String getLastClientVersion() {
		return lastClientVersion;
	}

	/** How many times the APK was served. */
	public int getDownloadCount() {
		return downloads.get();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			byte[] body = readAll(ex.getRequestBody());
			System.out.println(ex.getRequestMethod() + " " + uri + " (" + body.length + " bytes)");
			if ("POST".equals(ex.getRequestMethod())) {
				String t = query(uri.getRawQuery(), "t");
				if (t == null || t.length() < 3) {
					reply(ex, 400, "missing t".getBytes(StandardCharsets.UTF_8));
					return;
				}
				byte[] key = ("XXXXX" + t.substring(t.length() - 3)).getBytes(StandardCharsets.UTF_8);
				String request = new String(des(Cipher.DECRYPT_MODE, key, body), StandardCharsets.UTF_8);
				System.out.println("request: " + request);
				Matcher m = VERSION.matcher(request);
				String clientVersion = m.find() ? unescape(m.group(1)) : "";
				lastClientVersion = clientVersion;
				boolean need = compare(clientVersion, version) < 0;
				String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
				String url = "http://" + host + "/download/pcconnector-" + version + ".apk";
				String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><response>"
						+ "<needupdate>" + (need ? 1 : 0) + "</needupdate>"
						+ (need ? "<updateversion>" + escape(version) + "</updateversion>"
								+ "<downloadurl>" + escape(url) + "</downloadurl>"
								+ "<updatedetail>" + escape("Version " + version) + "</updatedetail>"
								+ "<updateinfo>" + escape("New version " + version) + "</updateinfo>" : "")
						+ "</response>";
				System.out.println("client " + clientVersion + ", serving " + version + ": " + xml);
				reply(ex, 200, des(Cipher.ENCRYPT_MODE, key, xml.getBytes(StandardCharsets.UTF_8)));
			} else {
				byte[] data = Files.readAllBytes(apk);
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				reply(ex, 200, data);
				downloads.incrementAndGet();
			}
		} catch (Exception e) {
			System.out.println("failed: " + e);
			if (ex.getResponseCode() == -1)
				reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** DES/ECB with PKCS#5 padding, the same bytes as the app's DES/ECB/PKCS7Padding. */
	static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	/** Dotted numeric versions: negative when a is older than b. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String query(String query, String name) {
		if (query == null)
			return null;
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: UpdateServer <port> <apk-file> <version>");
			System.exit(2);
		}
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]).start();
		System.out.println("update server on 127.0.0.1:" + s.getPort() + " serving " + args[1] + " as " + args[2]
				+ " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}
}
