/*
 * A subclass calls createSocket first and then reads from is in receive. errorcode tells an
 * unknown host apart from other connect failures. close is synchronized and clears the streams, so
 * calling it twice does no harm.
 */
package com.mibetro.socket;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.Consts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Base for TCP stream sockets; subclasses supply receive(). errorcode stays 0 until a failure is
 * recorded.
 */
public abstract class TCPSocket implements Runnable {
	protected MediaPlayerExceptionListener listener = null;
	protected Socket socket = null;
	protected InputStream is = null;
	protected OutputStream os = null;
	/**
	 * Assigned only in createSocket's catch blocks, so after one failure the code is kept even if
	 * a later connect succeeds.
	 */
	protected int errorcode = 0;

	public TCPSocket() {
	}

	/**
	 * 创建套接字并连接服务器
	 * 
	 * @param host
	 *            服务器地址
	 * @param port
	 *            服务器端口号
	 * @param timeout
	 *            连接与读超时时间，单位：毫秒
	 * @return 是否创建成功
	 */
	public boolean createSocket(String host, int port, int timeout) {
		boolean suc = true;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			// The same timeout applies to the connect and to every later read. A read that waits
			// longer throws SocketTimeoutException, an IOException, out of receive. A timeout of 0
			// means wait forever for both.
			socket.setSoTimeout(timeout);
			is = socket.getInputStream();
			os = socket.getOutputStream();
		} catch (UnknownHostException e) {
			// UnknownHostException is an IOException, so it has to be caught before the broader
			// IOException.
			errorcode = Consts.EXCEPTION_UnknownHost;
			e.printStackTrace();
			suc = false;
		} catch (IOException e) {
			errorcode = Consts.EXCEPTION_SOCKET_CREATE;
			e.printStackTrace();
			suc = false;
		}
		return suc;
	}

	/**
	 * 循环接收数据
	 */
	public abstract void receive() throws IOException;

	/**
	 * 将TCPSocket的异常通知给其他组件
	 * 
	 * @param listener
	 */
	public void registerListener(MediaPlayerExceptionListener listener) {
		// Holds a single listener, so a second call replaces the first.
		this.listener = listener;
	}

	/**
	 * 关闭套接字
	 */
	public synchronized void close() {
		try {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		is = null;
		// The fields are cleared even when closing threw, so a later close finds nothing left to
		// close.
		os = null;
		socket = null;
	}
}
