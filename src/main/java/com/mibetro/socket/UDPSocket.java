/*
 * Base for the UDP sockets: createSocket binds a DatagramSocket on a local port with a receive
 * timeout, subclasses implement receive, and send and close work on that shared socket. Failures
 * are recorded in errorcode or printed rather than thrown, so callers check the boolean result or
 * getErrorcode.
 */
package com.mibetro.socket;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.Consts;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public abstract class UDPSocket implements Runnable {
	protected MediaPlayerExceptionListener listener = null;
	protected DatagramSocket dataSocket = null;
	protected int errorcode = 0;
	/**
	 * Largest size for one RTP datagram, available to subclasses for their receive buffers.
	 */
	protected int MAXRTPSIZE = 1500;

	public UDPSocket() {
	}

	/**
	 * 创建套接字
	 * 
	 * @param localPort
	 *            本地端口号
	 * @param timeout
	 *            超时时间，单位：毫秒
	 * @return 是否创建成功
	 */
	public boolean createSocket(int localPort, int timeout) {
		boolean suc = true;
		try {
			// Binding fails with SocketException, for example when the port is already in use; the
			// method then records EXCEPTION_SOCKET_CREATE and returns false. The timeout makes
			// later blocking receives throw after that many milliseconds instead of waiting
			// forever.
			dataSocket = new DatagramSocket(localPort);
			dataSocket.setSoTimeout(timeout);
		} catch (SocketException e) {
			errorcode = Consts.EXCEPTION_SOCKET_CREATE;
			e.printStackTrace();
			suc = false;
		}
		return suc;
	}

	/**
	 * 循环接收数据，根据情况将数据添加进链表或释放线程锁，启动相应的计时器对应丢包率和码率
	 */
	public abstract void receive() throws IOException;

	/**
	 * 将UDPSocket的异常通知给其他组件
	 * 
	 * @param listener
	 */
	public void registerListener(MediaPlayerExceptionListener listener) {
		this.listener = listener;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            数据
	 * @param remoteIp
	 *            远端ip地址
	 * @param remotePort
	 *            远端端口号
	 */
	public void send(byte[] data, String remoteIp, int remotePort) {
		try {
			// The host name is resolved on every call; before createSocket or after close the
			// packet is built but not sent, and errors are only printed.
			InetAddress inetAddr = InetAddress.getByName(remoteIp);
			DatagramPacket packet = new DatagramPacket(data, data.length,
					inetAddr, remotePort);
			if (dataSocket != null) {
				dataSocket.send(packet);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭套接字
	 */
	public synchronized void close() {
		// Nulling the field makes repeated close calls and later sends no-ops.
		if (dataSocket != null) {
			dataSocket.close();
			dataSocket = null;
		}
	}

	public int getErrorcode() {
		return errorcode;
	}
}
