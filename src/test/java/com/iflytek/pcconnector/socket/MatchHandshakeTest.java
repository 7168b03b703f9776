package com.iflytek.pcconnector.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.pcconnector.message.PcInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The match handshake of ConnectRunnable against the test's own loopback peer. */
@RunWith(RobolectricTestRunner.class)
public class MatchHandshakeTest {

	private ServerSocket server;
	private ServiceBinder binder;
	/**
	 * Filled from the service's threads and taken by the test thread, so both are blocking queues.
	 */
	private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// The cast to ServiceBinder gives access to its service field, which the disconnect test
		// needs.
		binder = (ServiceBinder) Robolectric.buildService(SocketService.class).create().get().onBind(null);
		binder.setStatusListener(states::add);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** The peer reads the phone's first line and answers reply (none when null), then keeps the link open. */
	private void peer(String reply) {
		new Thread(() -> {
			try {
				Socket s = server.accept();
				lines.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				if (reply != null)
					new PrintWriter(s.getOutputStream(), true).println(reply);
				// Keeps the socket open for 5 s. Any exception, such as accept failing after
				// tearDown closes the server, just ends the thread.
				Thread.sleep(5000);
			} catch (Exception e) {
				// test over
			}
		}).start();
	}

	private void connect(int connectType, int... ports) {
		ArrayList<PcInfo> pcs = new ArrayList<>();
		for (int port : ports)
			pcs.add(new PcInfo("127.0.0.1", port));
		binder.connectDevices(pcs, connectType);
	}

	private int nextState() throws InterruptedException {
		Integer state = states.poll(10, TimeUnit.SECONDS);
		// Fails when no state arrives within 10 s, rather than unboxing a null.
		assertTrue(state != null);
		return state;
	}

	@Test
	public void acceptedRematchConnects() throws Exception {
		// Type 0 sends a rematch line carrying an imei, and can_connect 1 gives STATE_CONNECTED.
		peer("{\"can_connect\":1}");
		connect(0, server.getLocalPort());
		assertEquals(StatusListener.STATE_CONNECTED, nextState());
		assertTrue(lines.take().startsWith("{\"action\":\"rematch\",\"imei\":\""));
	}

	@Test
	public void refusedConnectIsMatchFailure() throws Exception {
		// Type 1 sends a connect line, and can_connect 0 gives STATE_CONNECTED_BUT_DIFFERENT.
		peer("{\"can_connect\":0}");
		connect(1, server.getLocalPort());
		assertEquals(StatusListener.STATE_CONNECTED_BUT_DIFFERENT, nextState());
		assertTrue(lines.take().startsWith("{\"action\":\"connect\""));
	}

	@Test
	public void noReplyWithinThreeSecondsIsMatchFailure() throws Exception {
		peer(null);
		long start = System.currentTimeMillis();
		connect(0, server.getLocalPort());
		assertEquals(StatusListener.STATE_CONNECTED_BUT_DIFFERENT, nextState());
		// The peer never answers, so the result comes only after the wait runs out. 2900 rather
		// than 3000 leaves some slack for the clock.
		assertTrue(System.currentTimeMillis() - start >= 2900);
	}

	@Test
	public void disconnectEndsTheLinkWithoutAStopBroadcast() throws Exception {
		peer("{\"can_connect\":1}");
		connect(0, server.getLocalPort());
		assertEquals(StatusListener.STATE_CONNECTED, nextState());
		// startReceiving starts the receive thread that disconnect must end; the join below waits
		// for that thread.
		binder.startReceiving();
		for (int i = 0; i < 100 && !binder.isConnected(); i++)
			Thread.sleep(10); // the state is reported just before the flag is set
		assertTrue(binder.isConnected());
		// disconnect clears isConnected at once. The receive thread is then joined for up to 2 s,
		// so a stop broadcast sent as the thread ends would still be in the list checked below.
		binder.disconnect();
		assertFalse(binder.isConnected());
		binder.service.receiveThread.join(2000);
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertNotEquals("com.iflytek.stopusbmodeinputactivity", sent.getAction());
	}

	@Test
	public void errorOnlyWhenEveryAddressFails() throws Exception {
		// Binding a port and closing it again gives an address that refuses connections, with no
		// need to guess a free port.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closed = gone.getLocalPort();
		gone.close();
		peer("{\"can_connect\":1}");
		// One refused address before a working one must still give only STATE_CONNECTED, and no
		// STATE_ERROR may follow within 500 ms.
		connect(0, closed, server.getLocalPort());
		assertEquals(StatusListener.STATE_CONNECTED, nextState());
		assertNull(states.poll(500, TimeUnit.MILLISECONDS));

		// With every address refused, exactly one STATE_ERROR is reported.
		connect(0, closed, closed);
		assertEquals(StatusListener.STATE_ERROR, nextState());
		assertNull(states.poll(500, TimeUnit.MILLISECONDS));
	}
}
