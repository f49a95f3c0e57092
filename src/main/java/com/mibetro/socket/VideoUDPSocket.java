/*
 * Receives RTP datagrams on the inherited dataSocket in its own thread. It parses each datagram
 * into an RTPPacket and inserts it into a shared list kept in descending sequence order, waking
 * waiters on the shared lock. While receiving, a timer task runs every 3 seconds, turns the byte
 * and packet counters into a bitrate and loss string, and posts it to the Handler. The receive
 * thread writes these counters and the timer thread reads and resets them. Callers construct it,
 * optionally rename it, then call startThread; close stops the loop, cancels the timer and empties
 * the list.
 */
package com.mibetro.socket;

import android.os.Handler;
import android.util.Log;

import com.mibetro.interfacec.RtcpNtpListener;
import com.mibetro.util.Consts;
import com.mibetro.util.RTPPacket;
import com.mibetro.util.RtcpPacketManage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Udp package receiving thread; keeps the latest rtcp packet and periodically reports packet loss and bitrate
 */
public class VideoUDPSocket extends UDPSocket implements Runnable, RtcpNtpListener{

	private String remoteHost = null;
	
	private int remoteRTPPort = 0;
	
	/**
	 * Loop flag for receive; it is cleared by close or when receiving throws an IOException.
	 */
	private boolean accept = true;
	
	/**
	 * Shared with a consumer. Every insertion happens inside synchronized(lock) and ends with
	 * lock.notifyAll(), and close also clears it under the lock.
	 */
	private LinkedList<RTPPacket> list = null;
	
	private byte[] lock = null;

	private String threadName = "VideoUDPSocket";
	
	private RtcpPacketManage.Rtcp200Packet rtcp = null;
	
	//Received rtppack
	private boolean RTPReceived = false;
	
	// Number of packages received in unit time (3s)
	private int receivedPacketsNum = 0;
	
	// Number of packages sent per unit time (3s)	
	private int totalPacketsNum = 0;
	
	// Receive data bytes per unit time (3s) for code calculation
	private int receivedDataBytes = 0;
	
	/**
	 * Sequence number at the start of the current 3-second window; curSeqNum minus this is the
	 * expected packet count.
	 */
	private int lastSeqNum = 0;
	
	private int curSeqNum = 0;
	
	private boolean firstRTPPacket = true;
	
	private Handler handler = null;
	
	private Timer timer = null;
	
	private TimerTask task = null;
	
	/**
	 * Running total of received bytes since construction; unlike receivedDataBytes it is never
	 * reset.
	 */
	private long traficSts = 0;

	public VideoUDPSocket(LinkedList<RTPPacket> list, byte[] lock, String remoteHost, int remoteRTPPort, Handler handler){
		this.list = list;
		this.lock = lock;
		this.remoteHost = remoteHost;
		this.remoteRTPPort = remoteRTPPort;
		this.handler = handler;
	}

	public void run() {
		try {
			this.receive();
		} catch (IOException e) {
			Log.e("Media", threadName + " receive ioexcpetion");
			accept = false;
			e.printStackTrace();
		}finally{
			// Runs on every exit from receive, including a normal end of the loop, not only after
			// an IOException.
			listener.onMediaPlayerException();
		}
	}

	/**
	 *  Starts the receiving thread
	 */
	public void startThread(){
		// The thread starts only when the inherited errorcode is 0; otherwise nothing is received.
		if(errorcode == 0){
			new Thread(this,threadName).start();
		}
	}

	@Override
	public void receive() throws IOException {
		byte[] rtp = new byte[MAXRTPSIZE];
		DatagramPacket datagramPacket = new DatagramPacket(rtp, MAXRTPSIZE);
		// Statistics run only under the default thread name, so setThreadName turns them off if
		// called before startThread. The first report comes after 10 ms, then one every 3000 ms.
		if("VideoUDPSocket".equals(threadName)){
			timer = new Timer();
			task = new RtpLostPacketAndRateTask();
			timer.schedule(task, 10, 3000);
		}
		int rtpSize = 0;
		while(accept){
			// Resets the packet length to the full buffer; without this, each receive would be
			// capped at the previous datagram's size.
			datagramPacket.setData(rtp);
			dataSocket.receive(datagramPacket);
			rtpSize = datagramPacket.getLength();
			// Shorter datagrams cannot hold the 12-byte RTP fixed header, so they are dropped
			// without being counted.
			if(rtpSize < 12){
				continue;
			}
			// Received RTP package
			if(!RTPReceived && rtpSize > 0){
				RTPReceived = true;
			}
			traficSts += rtpSize;
			receivedDataBytes += rtpSize;
			receivedPacketsNum ++;
			// Big-endian 16-bit sequence number from header bytes 2 and 3; for example 0x01, 0x2C
			// gives 300.
			curSeqNum = ( ((rtp[2] & 0xFF)<<8) | (rtp[3] & 0xFF));
			// Seeds the window start so the first loss figure is not measured from 0.
			if(firstRTPPacket){
				lastSeqNum = curSeqNum;
				firstRTPPacket = false;
			}
			// The payload is copied out, so the rtp buffer can be reused for the next datagram.
			RTPPacket newPacket = packRTP(rtp, rtpSize);
			dataAppend(newPacket);
		}
	}

	/**
	 * Sends a fixed 12-byte datagram three times to remoteHost:remoteRTPPort on the same socket.
	 * Returns true only if the host resolved and every send finished without an exception.
	 */
	protected boolean sendRTPHoleData(){
		int sendHole = 0;
		int size = 3;
		byte[] hole = new byte[]{
				(byte)(0xFF & 0x80), (byte)(0xFF & 0x60), (byte)(0xFF & 0x23), (byte)(0xFF & 0xC7),
				(byte)(0xFF & 0xCB), (byte)(0xFF & 0xB3), (byte)(0xFF & 0xC9), (byte)(0xFF & 0x98),
				(byte)(0xFF & 0x03), (byte)(0xFF & 0x90), (byte)(0xFF & 0x2A), (byte)(0xFF & 0xE0)
		};
		try {
			InetAddress inetAddr = InetAddress.getByName(remoteHost);
			DatagramPacket dp = new DatagramPacket(hole, hole.length, inetAddr, remoteRTPPort);
			for(int i = 0;i < size; i++){
				dataSocket.send(dp);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			sendHole ++;
		} catch (IOException e) {
			e.printStackTrace();
			sendHole ++;
		}
		return sendHole == 0;
 	}
	
	/**
	 * Append data to a list of worked packages
	 * @param packet
	 */
	private void dataAppend(RTPPacket packet){
		int sequenceNumber = packet.getSequenceNumber();
		// Inserts before the first element with a smaller raw sequence number, keeping the list in
		// descending order; for example 9,7,4 with a new 8 gives 9,8,7,4. An equal number goes
		// after its match, and one lower than all goes to the end.
		synchronized(lock){
			int len = list.size();
			if(len != 0){
				for(int i = 0; i < len; i++ ){
					RTPPacket itra = list.get(i);
					if(itra.getSequenceNumber() < sequenceNumber){
						if(i == 0){
							list.addFirst(packet);
							lock.notifyAll();
							return;
						}
						list.add(i, packet);
						lock.notifyAll();
						return;
					}
				}
				list.addLast(packet);
			}else{
				list.add(packet);
			}
			lock.notifyAll();
		}
	}

	/**
	 * RTP data parsing
	 */
	private RTPPacket packRTP(byte[] buffer, int size){
		int RTP_HEADER_SIZE = 12;
		int sequenceNumber = ((buffer[2] & 0xFF) << 8)|(buffer[3] & 0xFF);
		byte payloadType = (byte)((buffer[1] & 0xFF) & 0x7F);
		// Byte 1 holds the marker in its top bit and the payload type in the low 7 bits, so 0xE0
		// gives marker 1 and type 96.
		byte mark = (byte)(((buffer[1] & 0xFF) >> 7) & 0xFF & 0x01);
		// Timestamp and SSRC are big-endian 32-bit fields, masked so they read as unsigned longs.
		long timeStamp = (((buffer[4] & 0xFF) << 24)|((buffer[5] & 0xFF) << 16)|((buffer[6] & 0xFF) << 8)|(buffer[7] & 0xFF)) & 0xFFFFFFFFL;
		long SSRC = (((buffer[8] & 0xFF) << 24)|((buffer[9] & 0xFF) << 16)|((buffer[10] & 0xFF) << 8)|(buffer[11] & 0xFF)) & 0xFFFFFFFFL;
		RTPPacket packet = new RTPPacket();
		packet.setSSRC(SSRC);
		packet.setPayloadType(payloadType);
		packet.setTimeStamp(timeStamp);
		packet.setSequenceNumber(sequenceNumber);
		packet.setMarker(mark);
		// receive only passes sizes of at least 12, so a header-only datagram yields an empty
		// payload.
		byte[] payload = new byte[size - RTP_HEADER_SIZE];
		System.arraycopy(buffer, RTP_HEADER_SIZE, payload, 0, size - RTP_HEADER_SIZE);
		packet.setData(payload);
		return packet;
	}

	public synchronized void close(){
		// The flag is cleared before the socket closes so the loop does not begin another receive.
		accept = false;
		super.close();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(list != null){
			synchronized(lock){
				list.clear();
			}
		}
	}
	
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
    public void onNtpArrived(RtcpPacketManage.Rtcp200Packet rtcp) {
		// Only stores the latest sender report in rtcp.
		this.rtcp = rtcp;
	}
    
	class RtpLostPacketAndRateTask extends TimerTask{

		@Override
		public void run() {
			// Window bytes divided by 384; for example 384000 bytes gives 1000, shown as kbps.
			int codeRating = receivedDataBytes / 384;
			totalPacketsNum = curSeqNum - lastSeqNum;
			int lostPacketRating = 0;
			// For example a window from 1000 to 1100 with 95 received gives (100-95)*100/100 = 5.
			// If no new sequence number arrived, loss stays 0.
			if(totalPacketsNum != 0){
				lostPacketRating = (totalPacketsNum - receivedPacketsNum) * 100  / totalPacketsNum;
			}
			if(codeRating < 0)codeRating = 0;
			// Clamps to the range 0..100, which also bounds the result when the sequence
			// difference is negative or smaller than the received count.
			if(lostPacketRating < 0){
				lostPacketRating = 0;
			}else if(lostPacketRating > 100){
				lostPacketRating = 100;
			}
			String lostPacketAndCodeRating = new StringBuffer(" ").append(codeRating).append("kbps,").append(lostPacketRating).append("%").toString();
		// This if covers only the message, so nothing is posted before the first RTP packet, while
		// the counters below are reset on every tick.
		if(RTPReceived)
			if(handler != null){
				handler.sendMessage(handler.obtainMessage(Consts.LOST_PACKET_AND_CODE_RATING, lostPacketAndCodeRating));
			}
			receivedDataBytes = 0;
			receivedPacketsNum = 0;
			lastSeqNum = curSeqNum;
		}
	}

	public long getTraficSts() {
		return traficSts;
	}
}
