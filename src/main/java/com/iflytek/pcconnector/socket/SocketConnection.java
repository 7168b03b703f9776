/*
 * Wraps one TCP socket for line-based text exchange. The socket comes either from connecting out
 * with a three-second timeout or from accepting one client on a server socket that waits three
 * seconds. Reads and writes go through a BufferedReader and a PrintWriter on the socket's streams,
 * so listen or connect must succeed before readLine or writeLine. Errors are absorbed: readLine
 * returns null, the setup methods return false, and checkConnection probes the link with urgent
 * data.
 */
package com.iflytek.pcconnector.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class SocketConnection {

	/**
	 * This field is static, so every instance shares one server socket, and close on any instance
	 * closes it.
	 */
	private static ServerSocket serverSocket = null;
	private Socket socket = null;

	private BufferedReader reader;
	private PrintWriter writer;
	
	/**
	 * Blocks until a full line arrives, the stream ends or the timeout passes; any exception,
	 * including a timeout, yields null, just as end of stream does.
	 */
	public final String readLine() {
		String line = null;
		try {
			line = this.reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
			line = null;
		}
		return line;
	}
	
	public final void writeLine(String str) {
		// The flush is needed because a PrintWriter built on a bare stream does not flush on
		// println.
		this.writer.println(str);
		this.writer.flush();
	}

	public final boolean listen(int port) {
		boolean resultFlag = true;
		try {
			serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(3 * 1000);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			this.socket = serverSocket.accept();
			this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			this.writer = new PrintWriter(this.socket.getOutputStream());

			socket.setTcpNoDelay(true);
			// The server socket is closed after one accept, so each listen call serves one client.
			serverSocket.close();
			resultFlag = true;
		} catch (SocketTimeoutException e) {
			// On a timeout no client socket exists, so only the server socket needs closing.
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			resultFlag = false;
		} catch (IOException e) {
			e.printStackTrace();
			close();
			resultFlag = false;
		}
		return resultFlag;
	}

	public final boolean connect(String host, int port) {
		boolean resultFlag = true;
		try {
			this.socket = new Socket();
			InetSocketAddress socketAddr = new InetSocketAddress(host, port);
			// Waits at most 3000 ms for the connection to be established.
			socket.connect(socketAddr, 3000);
			
			this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
			this.writer = new PrintWriter(this.socket.getOutputStream());

			socket.setTcpNoDelay(true);
			resultFlag = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			resultFlag = false;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultFlag = false;
		} catch (IOException e) {
			e.printStackTrace();
			resultFlag = false;
		}
		return resultFlag;
	}

	public final void close() {
		// An IOException at any step skips all the remaining steps.
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}

			if (socket != null) {
				this.socket.shutdownInput();
				this.socket.shutdownOutput();
			}

			if (this.socket != null) {
				this.socket.close();
			}

			if (this.reader != null) {
				this.reader.close();
			}

			if (this.writer != null) {
				this.writer.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the socket is connected and the timeout was applied; 0 means reads wait
	 * forever. A failure closes the whole connection.
	 */
	public final boolean setTimeout(int timeout) {
		
		boolean result = false;
		if (socket != null && socket.isConnected()) {
			try {
			
				socket.setSoTimeout(timeout);
				result = true;
			
			} catch (SocketException e) {
				e.printStackTrace();
				close();
				result = false;
			}
		}
		return result;
	}

	/**
	 * @return true if the connection is lost or there is no socket
	 */
	public final boolean checkConnection() {
		
		boolean lost = true;
		try {
			if (socket != null) {
				// Sending one byte of urgent data throws when the link is broken, which marks it
				// as lost.
				socket.sendUrgentData(0xFF);
				lost = false;
			}
		} catch (Exception e) {
			lost = true;
		}
		return lost;
	}

}
