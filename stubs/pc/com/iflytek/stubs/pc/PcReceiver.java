package com.iflytek.stubs.pc;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PC receiver: the desktop program that the phone pairs with (not part of the
 * app, and not to be had). Plain JDK, one JSON object per line in UTF-8, as SocketConnection
 * reads and writes them.
 *
 * WiFi mode: listens on 127.0.0.1, prints its pairing code (first character base 36 of
 * port - 26970, the rest base 36 of the last three address bytes, as parseIpCodes reads it; the
 * fcode form carries the whole address, as parseFcodes reads it) and answers the phone's
 * connect/rematch line with {"can_connect":1} ({"can_connect":0} when refusing).
 * USB mode: the phone listens (it waits 3 s) and sends no handshake; this side keeps trying to
 * connect to 127.0.0.1:port. In both modes, once linked, it sends "#" heartbeats (the phone echoes
 * them), prints every line the phone sends (the text of type 1 messages decoded) and sends each
 * line typed on stdin (a ServerReply JSON such as {"action":1}).
 *
 * Usage: PcReceiver [--port N] [--usb N] [--refuse] [--heartbeat MS]
 * (--port 0, the default, takes the first free port that a code can carry: 26970..27005).
 */
public final class PcReceiver implements Closeable {

	public static final int BASE_PORT = 26970;
	private static final byte[] LOOPBACK = {127, 0, 0, 1};

	private final boolean usb;
	private final boolean refuse;
	private final long heartbeatMillis;
	private int port;
	private ServerSocket server;
	private volatile Socket current;
	private volatile Writer currentWriter;
	private volatile boolean closed;
	private final AtomicInteger echoes = new AtomicInteger();
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();

	public PcReceiver(int port, boolean usb, boolean refuse) {
		this(port, usb, refuse, 2000);
	}

	/** port: WiFi mode the port to listen on (0: first free one in 26970..27005); USB mode the phone's port. */
	public PcReceiver(int port, boolean usb, boolean refuse, long heartbeatMillis) {
		this.port = port;
		this.usb = usb;
		this.refuse = refuse;
		this.heartbeatMillis = heartbeatMillis;
	}

	public PcReceiver start() throws IOException {
		if (usb) {
			if (port <= 0)
				throw new IllegalArgumentException("USB mode needs the phone's port");
			daemon(this::connectLoop, "pc-usb");
		} else {
			InetAddress loopback = InetAddress.getByAddress(LOOPBACK);
			if (port == 0) {
				for (int p = BASE_PORT; p < BASE_PORT + 36 && server == null; p++) {
					try {
						server = new ServerSocket(p, 5, loopback);
					} catch (IOException e) {
						// taken, try the next one
					}
				}
				if (server == null)
					throw new IOException("no free port in " + BASE_PORT + ".." + (BASE_PORT + 35));
			} else {
				server = new ServerSocket(port, 5, loopback);
			}
			port = server.getLocalPort();
			daemon(this::acceptLoop, "pc-accept");
		}
		if (heartbeatMillis > 0)
			daemon(this::heartbeatLoop, "pc-heartbeat");
		return this;
	}

	public int getPort() {
		return port;
	}

	/** The code that parseIpCodes reads: the last three address bytes (null if the port is outside 26970..27005). */
	public String getCode() {
		return code(((LOOPBACK[1] & 0xff) << 16) | ((LOOPBACK[2] & 0xff) << 8) | (LOOPBACK[3] & 0xff));
	}

	/** The code that parseFcodes reads: the whole address (null if the port cannot be carried). */
	public String getFcode() {
		return code(((LOOPBACK[0] & 0xffL) << 24) | ((LOOPBACK[1] & 0xff) << 16) | ((LOOPBACK[2] & 0xff) << 8) | (LOOPBACK[3] & 0xff));
	}

	private String code(long address) {
		boolean carried = port >= BASE_PORT && port < BASE_PORT + 36;
		return carried ? Integer.toString(port - BASE_PORT, 36) + Long.toString(address, 36) : null;
	}

	/** True while a phone is linked (handshake accepted, or USB socket up). */
	public boolean isConnected() {
		return currentWriter != null;
	}

	public boolean awaitConnected(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!isConnected() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return isConnected();
	}

	/** Next line the phone sent (heartbeat echoes excluded), or null after the timeout. */
	public String awaitMessage(long millis) throws InterruptedException {
		return messages.poll(millis, TimeUnit.MILLISECONDS);
	}

	/** Text of the next type 1 (recognized text) message, or null after the timeout. */
	public String awaitText(long millis) throws InterruptedException {
		return texts.poll(millis, TimeUnit.MILLISECONDS);
	}

	public int getHeartbeatEchoes() {
		return echoes.get();
	}

	/** Sends one line (a ServerReply JSON) to the linked phone; false when none is linked. */
	public boolean send(String line) {
		return write(currentWriter, line);
	}

	@Override
	public void close() {
		closed = true;
		quietClose(server);
		quietClose(current);
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				daemon(() -> serve(s, false), "pc-link");
			} catch (IOException e) {
				if (!closed)
					System.out.println("accept failed: " + e);
				return;
			}
		}
	}

	private void connectLoop() {
		while (!closed) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(InetAddress.getByAddress(LOOPBACK), port), 1000);
				s.setTcpNoDelay(true);
				serve(s, true);
			} catch (IOException e) {
				quietClose(s);
			}
			sleep(200);
		}
	}

	/** Reads the phone's lines until the link ends; linked at once in USB mode, after the handshake in WiFi mode. */
	private void serve(Socket s, boolean linkNow) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			System.out.println("connected: " + s.getRemoteSocketAddress());
			if (linkNow)
				link(s, out);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.equals("#")) {
					echoes.incrementAndGet();
					continue;
				}
				System.out.println("recv: " + line);
				String action = jsonString(line, "action");
				if ("connect".equals(action) || "rematch".equals(action)) {
					write(out, "{\"can_connect\":" + (refuse ? 0 : 1) + "}");
					System.out.println((refuse ? "refused " : "accepted ") + action + " from " + jsonString(line, "imei"));
					if (!refuse)
						link(s, out);
				} else {
					Integer type = jsonInt(line, "type");
					if (type != null && type == 1) {
						String text = jsonString(line, "data");
						System.out.println("text: " + text);
						if (text != null)
							texts.add(text);
					} else if (type != null && type == 2) {
						System.out.println("control: " + jsonInt(line, "control"));
					}
				}
				messages.add(line);
			}
		} catch (IOException e) {
			// link lost
		} finally {
			quietClose(s);
			if (current == s) {
				current = null;
				currentWriter = null;
			}
			if (!closed)
				System.out.println("disconnected: " + s.getRemoteSocketAddress());
		}
	}

	private synchronized void link(Socket s, Writer out) {
		if (current != null && current != s)
			quietClose(current);
		current = s;
		currentWriter = out;
	}

	private void heartbeatLoop() {
		while (!closed) {
			sleep(heartbeatMillis);
			write(currentWriter, "#");
		}
	}

	private static boolean write(Writer out, String line) {
		if (out == null)
			return false;
		try {
			synchronized (out) {
				out.write(line + "\n");
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The string value of the first "key":"..." in a JSON line (unescaped), or null. */
	static String jsonString(String json, String key) {
		String tag = "\"" + key + "\":\"";
		int i = json.indexOf(tag);
		if (i < 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (i += tag.length(); i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = json.charAt(++i);
			if (e == 'u') {
				sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				int k = "nrtbf".indexOf(e);
				sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
			}
		}
		return null;
	}

	/** The integer value of the first "key":N in a JSON line, or null. */
	static Integer jsonInt(String json, String key) {
		String tag = "\"" + key + "\":";
		int i = json.indexOf(tag);
		if (i < 0)
			return null;
		int start = i + tag.length(), end = start;
		while (end < json.length() && (Character.isDigit(json.charAt(end)) || (end == start && json.charAt(end) == '-')))
			end++;
		return end > start ? Integer.valueOf(json.substring(start, end)) : null;
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void quietClose(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 0;
		boolean usb = false, refuse = false;
		long heartbeat = 2000;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--usb": usb = true; port = Integer.parseInt(args[++i]); break;
				case "--refuse": refuse = true; break;
				case "--heartbeat": heartbeat = Long.parseLong(args[++i]); break;
				default:
					System.err.println("usage: PcReceiver [--port N] [--usb N] [--refuse] [--heartbeat MS]");
					System.exit(2);
			}
		}
		PcReceiver pc = new PcReceiver(port, usb, refuse, heartbeat).start();
		System.out.println("code: " + pc.getCode());
		System.out.println("code:" + pc.getCode());
		System.out.println("fcode:" + pc.getFcode());
		System.out.println((usb ? "usb: connecting to 127.0.0.1:" : "listening on 127.0.0.1:") + pc.getPort());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			if (line.trim().length() > 0 && !pc.send(line.trim()))
				System.out.println("not connected, dropped: " + line.trim());
		}
		// stdin closed: keep serving until the process is stopped
		Thread.currentThread().join();
	}
}
