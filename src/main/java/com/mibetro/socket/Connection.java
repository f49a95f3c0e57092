/*
 * Opens one TCP socket, shares it through a static singleton, passes its streams to the RTSPSocket
 * and starts a reader thread as soon as it is built. The reader loop collects bytes until a blank
 * line ends the header, then reads as many body bytes as the Content-Length header gives. It
 * passes the whole message as a string to rtspMessageIndication. sendData writes on the same
 * socket. close stops the loop, closes the streams and socket, and clears the singleton so the
 * next createConnection opens a new socket.
 */
package com.mibetro.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connection implements Runnable {
	private boolean keepAlive;
	private static Connection singleton = null;
	private InputStream is = null;
	private OutputStream os = null;
	private Socket sc = null;
	private RTSPSocket rtspSocket = null;

	private int soTimeout;

	private Connection(RTSPSocket rtspSocket, String ip, int port)
			throws UnknownHostException, IOException {
		keepAlive = false;
		soTimeout = 15000;
		sc = new Socket(ip, port);
		// A read that waits 15000 ms throws SocketTimeoutException, which is an IOException, so a
		// silent server also ends the reader loop.
		sc.setSoTimeout(soTimeout);
		is = sc.getInputStream();
		os = sc.getOutputStream();
		this.rtspSocket = rtspSocket;
		rtspSocket.setIs(is);
		rtspSocket.setOs(os);
		keepAlive = true;
		// The reader starts inside the constructor, so rtspMessageIndication can fire before
		// createConnection has returned.
		new Thread(this).start();
	}

	public static Connection createConnection(RTSPSocket rtspSocket, String ip,
			int port) throws IOException {
		// Only the first call uses ip and port. Later calls return the existing connection to its
		// original host until close clears the singleton.
		if (singleton == null) {
			singleton = new Connection(rtspSocket, ip, port);
		}
		return singleton;
	}

	public void run() {
		while (keepAlive) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataInputStream dis = new DataInputStream(is);
			try {
				byte b = dis.readByte();
				baos.write(b);
				// After each byte the last four bytes are checked again, so the header ends on the
				// first CRLF CRLF.
				while (!eomReached(baos.toByteArray())) {
					baos.write(dis.readByte());
				}

				// A header holding "Content-Length: 12\r\n" makes this loop read 12 more bytes.
				// With no such header the message ends at the blank line.
				int lenght = getContentLength(new String(baos.toByteArray()));
				for (int i = 0; i < lenght; i++) {
					baos.write(dis.readByte());
				}

				String response = new String(baos.toByteArray());
				rtspSocket.rtspMessageIndication(response);
			} catch (IOException ex) {
				// Any read failure, including a timeout or a closed socket, stops the loop for
				// good; no new reader is started.
				keepAlive = false;
			}
		}
	}

	/**
	 * Returns false on an IOException instead of throwing; keepAlive and the socket are left as
	 * they were.
	 */
	public boolean sendData(byte[] msg) {
		boolean success = false;
		try {
			os.write(msg);
			os.flush();
			success = true;
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * True only when the buffer ends in \r\n\r\n. A buffer of fewer than 4 bytes gives false.
	 */
	private boolean eomReached(byte[] buffer) {
		boolean eomReached = false;
		final int size = buffer.length;

		if ((size) >= 4 && buffer[size - 4] == '\r' && buffer[size - 3] == '\n'
				&& buffer[size - 2] == '\r' && buffer[size - 1] == '\n')
			eomReached = true;
		return eomReached;
	}

	public void close() {
		keepAlive = false;
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (sc != null) {
				sc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The singleton is cleared in finally, so it is reset even if a close call throws.
			singleton = null;
		}
	}

	private int getContentLength(String msg_header) {
		int length = 0;
		int start = msg_header.indexOf("Content-length");
		if (start == -1)
			start = msg_header.indexOf("Content-Length");

		if (start == -1) {
			return 0;
		}

		// Adding 2 skips the colon and one space: "Content-Length: 42\r\n" yields the substring
		// "42" up to the carriage return.
		start = msg_header.indexOf(':', start) + 2;
		int end = msg_header.indexOf('\r', start);
		String length_str = msg_header.substring(start, end);
		length = Integer.parseInt(length_str);

		return length;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}

	public OutputStream getOs() {
		return os;
	}

	public void setOs(OutputStream os) {
		this.os = os;
	}
}
