/*
 * Keeps a UDP RTCP exchange alive. A Timer sends a fixed 28-byte RTCP packet to
 * remoteHost:remotePort every 3000 ms, starting after 10 ms, through the inherited dataSocket.
 * receive loops on the same socket and parses each datagram with RtcpPacketManage. It reports any
 * Rtcp200Packet to the registered RtcpNtpListener. startThread runs only when errorcode is 0, and
 * close shuts the base socket before cancelling the timer.
 */
package com.mibetro.socket;

import com.mibetro.interfacec.RtcpNtpListener;
import com.mibetro.util.Consts;
import com.mibetro.util.RtcpPacketManage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳线程管理者，可以控制心跳停止和开始。
 * 
 */
public class HeartBeatUDPSocket extends UDPSocket implements Runnable {
	private String remoteHost = null;
	private int remotePort = 0;
	private Timer timer = null;// 定时器
	private int lostPacketRatingPeroid;// RTCP发送周期
	private int lostPacketRatingDelay;// RTCP开始想服务器发送数据的延迟时间
	private RtcpNtpListener listener = null; // rtcp listener;
	private boolean accept = true;
	private RtcpPacketManage rtcpManage = null;

	public HeartBeatUDPSocket(String remoteHost, int remotePort) {
		timer = null;
		lostPacketRatingPeroid = 3000;
		lostPacketRatingDelay = 10;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		rtcpManage = new RtcpPacketManage();

	}

	public void startThread() {
		if (errorcode == 0) {
			new Thread(this).start();
		}
	}

	public void registerListener(RtcpNtpListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		openTimerTask();

	}

	private void openTimerTask() {
		timer = new Timer();
		HeartBeatTask task = new HeartBeatTask();
		timer.schedule(task, lostPacketRatingDelay, lostPacketRatingPeroid);
	}

	@Override
	public void receive() throws IOException {
		// One buffer is reused for every datagram.
		byte rtcp[] = new byte[MAXRTPSIZE];
		DatagramPacket datagramPacket = new DatagramPacket(rtcp, MAXRTPSIZE);
		while (accept) {
			int rtcpSize = 0;
			// setData resets the packet's length to the full buffer. Otherwise a short datagram
			// would cap the size of every later receive.
			datagramPacket.setData(rtcp);
			// Exceptions from receive, for example after close, leave the loop and go to the
			// caller.
			dataSocket.receive(datagramPacket);
			rtcpSize = datagramPacket.getLength();
			byte[] tmp = new byte[rtcpSize];
			// Each datagram is copied to an array of its exact size, so a 52-byte datagram gives
			// the parser 52 bytes rather than the whole buffer.
			System.arraycopy(rtcp, 0, tmp, 0, rtcpSize);
			rtcpManage.parseRtcpData(tmp);
			RtcpPacketManage.Rtcp200Packet rtcp200Packet = rtcpManage.getRtcp200Packet();
			if (rtcp200Packet != null) {
				// registerListener must run before a sender report arrives, because the listener
				// is called with no null check.
				listener.onNtpArrived(rtcp200Packet);
			}
		}
	}

	private void sendRTCPData(int port) {
		byte[] data = new byte[28];
		data[0] = (byte) 0x81;
		data[1] = (byte) 0xc9;
		data[3] = (byte) 0x07;
		data[4] = (byte) 0x80;
		data[7] = (byte) 0x29;
		data[8] = (byte) 0x03;
		data[9] = (byte) 0x90;
		data[10] = (byte) 0x2a;
		data[11] = (byte) 0xe0;
		data[13] = (byte) 0xff;
		data[14] = (byte) 0xff;
		data[15] = (byte) 0xff;
		data[17] = (byte) 0x01;
		data[18] = (byte) 0x24;
		data[19] = (byte) 0x52;
		data[23] = (byte) 0x29;
		data[24] = (byte) 0x01;
		data[25] = (byte) 0x06;
		data[26] = (byte) 0x68;
		data[27] = (byte) 0x78;
		try {
			// The host name is resolved again on every send, once every 3000 ms.
			InetAddress inetAddr = InetAddress.getByName(remoteHost);
			DatagramPacket target = new DatagramPacket(data, data.length,
					inetAddr, port);
			dataSocket.send(target);
		} catch (UnknownHostException e1) {
			// Failures are stored in errorcode, while the timer keeps sending on later ticks.
			errorcode = Consts.EXCEPTION_UnknownHost;
			e1.printStackTrace();
		} catch (IOException e) {
			errorcode = Consts.EXCEPTION_IO;
			e.printStackTrace();
		}
	}

	public synchronized void close() {
		super.close();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class HeartBeatTask extends TimerTask {
		public void run() {
			sendRTCPData(remotePort);
		}
	}
}
