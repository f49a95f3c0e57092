/*
 * Receives RTP over an established TCP stream in which every packet is framed by a 4-byte header
 * of two flag bytes and a big-endian length. receive runs on its own thread, reads each header and
 * body, parses the 12-byte RTP header into an RTPPacket and inserts it under the shared lock into
 * the video or audio list by payload type, ordered by sequence number, waking waiters. A timer
 * posts bitrate and loss to the Handler every 3 seconds. When receive ends for any reason, run
 * notifies the registered listener; setUpRTPConn sends the session's media request over the same
 * stream once connected.
 */
package com.mibetro.socket;

import android.os.Handler;
import android.util.Log;

import com.mibetro.util.Consts;
import com.mibetro.util.RTPPacket;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过TCP方式传输码流，把接收到的数据按包序存放到链表中
 * 
 */
public class VideoTCPSocket extends TCPSocket implements Runnable {
	private static final int RTP_HEADER_SIZE = 12;
	private static final int TCP_HEADER_SIZE = 4;
	/**
	 * Equals 0x2400, so a header is accepted only when its first byte is 0x24 and its second is
	 * 0x00 or, through TCPFLAG + 2, 0x02.
	 */
	private static final int TCPFLAG = (0x24 & 0xff) << 8;
	/**
	 * Cleared by close or a read failure; the receive loop checks it only between packets.
	 */
	private boolean accept = true;// 是否在接收数据
	private LinkedList<RTPPacket> videoList = null;// 视频数据链表
	private LinkedList<RTPPacket> audioList = null;// 音频数据链表
	private byte[] lock = null;// 同步线程锁
	private byte[] TcpHeader = null;//TCP头部

	// for statistic
	private boolean RTPReceived = false; // 用来判断是否接收到RTP数据包
	/**
	 * These counters are written by the receive thread and read and reset by the timer task each
	 * period.
	 */
	private int receivedPacketsNum = 0; // 接收到的RTP数据包的个数
	private int totalPacketsNum = 0; // 总共的RTP数据包的个数，根据当前包的序列号和上次的序列号计算得到
	private int receivedDataBytes = 0; // 传输的码流
	private int lastSeqNum = 0; // 记录上一个包的序列号
	private int curSeqNum = 0; // 记录当前包的序列号
	private boolean firstRTPPacket = true; // 用来记录是否是第一个包的序列号

	private Handler handler = null;// 处理计时器返回的丢包率等信息
	private Timer timer = null;
	private TimerTask task = null;
	private long traficSts = 0;

	// 由于使用同一端口播放音频和视频，判断RTP包中最后的7个比特位的负载类型是否是下面设置的负载，来区分放入视频包还是音频包
	private int audioPayload = 118;// 音频的负载类型为118
	private int videoPayload = 96;// 视频的负载类型为96

	/**
	 * 构造函数
	 * 
	 * @param videoList
	 *            存放视频数据包的链表
	 * @param audioList
	 *            存放音频数据包的链表
	 * @param lock
	 *            对链表同步的锁
	 * @param _handler
	 *            与主界面通信的handler
	 */
	public VideoTCPSocket(LinkedList<RTPPacket> videoList,
			LinkedList<RTPPacket> audioList, byte[] lock, Handler _handler) {
		this.videoList = videoList;
		this.audioList = audioList;
		this.lock = lock;
		this.handler = _handler;
	}

	@Override
	public void run() {
		try {
			receive();
		} catch (IOException e) {
			accept = false;
			e.printStackTrace();
			Log.e("Media", "tcp video audio thread receive ioexcpetion");
		} finally {
			// Runs however receive ends, including a normal return at end of stream or after
			// close, so a listener must be registered before startThread.
			listener.onMediaPlayerException();
		}
	}

	public void startThread() {
		// Does nothing once an earlier step has recorded an error code, such as a failed
		// setUpRTPConn.
		if (errorcode == 0) {
			new Thread(this).start();
		}
	}

	@Override
	public void receive() throws IOException {
		// 初始化一些统计参数和任务
		timer = new Timer();
		task = new RtpLostPacketAndRateTask();
		// First report 10 ms after receiving starts, then every 3000 ms, matching the 3-second
		// divisor in the task.
		timer.schedule(task, 10, 3000);

		while (accept) {
			//接收TCP头部数据
			TcpHeader = new byte[TCP_HEADER_SIZE];
			int recvTcpHeaderOffset = 0;
			int residueTcpHeaderLen = TCP_HEADER_SIZE;
			
			// read may return fewer bytes than asked, so the loop advances the offset until all
			// four header bytes arrive; -1 means the peer closed the stream and ends receive.
			while (residueTcpHeaderLen > 0) {
				try {
					int recvTcpHeaderSize = is.read(TcpHeader,
							recvTcpHeaderOffset, residueTcpHeaderLen);
					traficSts += recvTcpHeaderSize;

					receivedDataBytes += recvTcpHeaderSize;
					if (!RTPReceived && recvTcpHeaderSize > 0) {
						RTPReceived = true;
					}
					if (-1 == recvTcpHeaderSize) {
						errorcode = Consts.ERROR_READ_ENDOF_STREAM;
						return;
					}
					residueTcpHeaderLen -= recvTcpHeaderSize;
					recvTcpHeaderOffset += recvTcpHeaderSize;
				}catch (SocketTimeoutException e) {
					accept = false;
					e.printStackTrace();
					return;
				} catch (IOException e) {
					accept = false;
					errorcode = Consts.EXCEPTION_IO;//recive exception
					e.printStackTrace();
					return;
				} 
			}

			//接收RTP数据，头部前两个字节为标志位，后两个字节为RTP数据长度
			byte[] rtpData = null;
			// Example: header bytes 24 00 05 DC give flag 0x2400, which matches, and length 0x05DC
			// = 1500, so a 1500-byte RTP packet is read next.
			int flag = ((TcpHeader[0] & 0xff) << 8)
					| ((TcpHeader[1] & 0xff));
			int RtpLen = 0;
			if(flag == TCPFLAG || flag == TCPFLAG + 2){
				RtpLen = ((TcpHeader[2] & 0xff) << 8)
						| ((TcpHeader[3] & 0xff));
				// A length of 12 or less, or an unmatched flag, leaves rtpData null, so no body
				// bytes are read and the next four bytes are taken as a new header.
				if(RtpLen > RTP_HEADER_SIZE){
					rtpData = new byte[RtpLen];
					int recvRtpOffset = 0;
					int residueRtpLen = RtpLen;
					while(residueRtpLen > 0){
						int recvRtpSize = 0;
						try{
							recvRtpSize = is.read(rtpData, recvRtpOffset, residueRtpLen);
							receivedDataBytes += recvRtpSize;
							traficSts += recvRtpSize;
							if (-1 == recvRtpSize) {
								errorcode = Consts.ERROR_READ_ENDOF_STREAM;
								return;
							}
						}catch (SocketTimeoutException e) {
							accept = false;
							errorcode = Consts.EXCEPTION_SocketTimeout;
							e.printStackTrace();
							return;
						} catch (IOException e) {
							accept = false;
							errorcode = Consts.EXCEPTION_IO;
							e.printStackTrace();
							return;
						} 
						
						// A zero-byte read also ends receive, with its own error code, while
						// accept stays true.
						if (recvRtpSize == 0) {
							errorcode = Consts.ERROR_READ_DATANUMBER_ZERO;
							accept = true;
							return;
						}
						residueRtpLen  -= recvRtpSize;
				        recvRtpOffset += recvRtpSize;
					}
				}
			}

			if (rtpData == null) {
				TcpHeader = null;
				continue;
			}

			// 解包
			RTPPacket newPacket = packRTP(rtpData, RtpLen);
			receivedPacketsNum++;
			// The first packet seeds lastSeqNum so the first loss report counts from its sequence
			// number.
			curSeqNum = ((rtpData[2] & 0xff) << 8)
					| ((rtpData[3] & 0xff));
			if (firstRTPPacket) {
				lastSeqNum = curSeqNum;
				firstRTPPacket = false;
			}
			dataAppend(newPacket);
			TcpHeader = null;
		}
	}

	/**
	 * 发送SIP消息来设置媒体信息
	 * 
	 * @param sessionID
	 *            sip信令中的callerID
	 * @return 是否发送成功
	 */
	public boolean setUpRTPConn(String sessionID) {
		boolean success = false;
		try {
			// The request is an XML Media_Info message carrying the session ID as callid and the
			// type cu, prefixed by a SIP INFO header whose Content-Length is the XML's character
			// count; both are written as one byte array.
			String mediaInf = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
					+ "<Message Version=\"1.0\">"
					+ "<Header Destination_ID=\"\" Message_Type=\"Media_Info\" "
					+ "Sequence_Number=\"\" Session_ID=\"\" Source_ID=\"\"/>"
					+ "<parameters><callid>"
					+ sessionID
					+ "</callid><type>"
					+ "cu"
					+ "</type></parameters>" + "</Message>\r\n\r\n";
			String sipHeader = "INFO zxvnms SIP/2.0\r\nCSeq: 0\r\nCall-ID: 123\r\nContent-Length: "
					+ mediaInf.length()
					+ "\r\nFrom: zxvnms2.0\r\nTo: zxvnms3.0\r\n"
					+ "Via: SIP/2.0/TCP\r\n\r\n";
			// os is the output stream field inherited from TCPSocket; when it is null nothing is
			// sent and false is returned without an error code.
			if (this.os != null) {
				os.write((sipHeader + mediaInf).getBytes());
				os.flush();
				success = true;
			}
		} catch (UnknownHostException e) {
			errorcode = Consts.EXCEPTION_UnknownHost;
			e.printStackTrace();
		} catch (IOException e) {
			errorcode = Consts.EXCEPTION_IO;
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 添加数据到链表中的合适位置，也就是按包序排列
	 * 
	 * @param packet
	 *            待添加的数据包
	 */
	private void dataAppend(RTPPacket packet) {
		// Each list is kept in descending sequence order: the scan stops at the first same-type
		// packet with a smaller sequence number and inserts before it, otherwise the packet is
		// appended at the tail. Example: video list 10, 8, 5 and a new 9; 10 is not smaller, 8 is,
		// so 9 goes to index 1, giving 10, 9, 8, 5. An equal number lands after the existing one,
		// and any payload type other than 96 goes to the audio list.
		int sequenceNumber = packet.getSequenceNumber();
		int payloadType = packet.getPayloadType();
		synchronized (lock) {
			int len = 0;
			if(payloadType == videoPayload){
				len = videoList.size();
			}else{
				len = audioList.size();
			}
			
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					RTPPacket itra = null;
					if (payloadType == videoPayload) {
						itra = videoList.get(i);
					} else {
						itra = audioList.get(i);
					}
					if (payloadType == itra.getPayloadType()) {
						if (itra.getSequenceNumber() < sequenceNumber) {
							if (i == 0) {
								if (payloadType == videoPayload) {
									videoList.addFirst(packet);
								} else {
									audioList.addFirst(packet);
								}
								lock.notifyAll();
								return;
							} else {
								if (payloadType == videoPayload) {
									videoList.add(i, packet);
								} else {
									audioList.add(i, packet);
								}
								lock.notifyAll();
								return;
							}
						}
					}
					// Reached when no smaller sequence number was found, so the packet goes to the
					// tail; the notifyAll after the loop wakes waiters in this case.
					if (i == len - 1) {
						if (payloadType == videoPayload) {
							videoList.addLast(packet);
						} else {
							audioList.addLast(packet);
						}
						break;
					}
				}
			} else {
				if (payloadType == videoPayload) {
					videoList.add(packet);
				} else {
					audioList.add(packet);
				}
				lock.notifyAll();
			}
			lock.notifyAll();
		}
	}

	/**
	 * 将接收到的数据反序列化为RTP包
	 * 
	 * @param sRtpData
	 *            byte形式的数据包
	 * @param length
	 *            数据包长度
	 * @return 反序列化好的RTP包
	 */
	private RTPPacket packRTP(byte[] sRtpData, int length) {
		// Parses the fixed 12-byte RTP header big-endian: bytes 2-3 are the sequence number, byte
		// 1 holds the marker in its top bit and the payload type in its low 7 bits, bytes 4-7 the
		// timestamp and bytes 8-11 the SSRC. Example: byte 1 = 0xE0 gives marker 1 and payload
		// type 0x60 = 96, a video packet.
		int sequenceNumber = ((sRtpData[2] & 0xff) << 8)
				| ((sRtpData[3] & 0xff));

		byte payloadType = (byte) ((sRtpData[1] & 0xff) & 0x7f);

		byte mark = (byte) (((sRtpData[1] & 0xff) >> 7) & 0x01);

		long timeStamp = (((long) (sRtpData[4] & 0xff) << 24) | ((sRtpData[5] & 0xff) << 16)
				| ((sRtpData[6] & 0xff) << 8) | (sRtpData[7] & 0xff) & 0xffffffff);

		long SSRC = (((long) (sRtpData[8] & 0xff) << 24) | ((sRtpData[9] & 0xff) << 16)
				| ((sRtpData[10] & 0xff) << 8) | (sRtpData[11] & 0xff) & 0xffffffff);
		RTPPacket packet = new RTPPacket();
		packet.setSSRC(SSRC);
		packet.setPayloadType(payloadType);
		packet.setTimeStamp(timeStamp);
		packet.setSequenceNumber(sequenceNumber);
		packet.setMarker(mark);
		// Everything after the header is payload; receive calls this only when the length exceeds
		// 12, so the payload is never empty.
		byte[] payload = new byte[length - RTP_HEADER_SIZE];
		System.arraycopy(sRtpData, RTP_HEADER_SIZE, payload, 0, length
				- RTP_HEADER_SIZE);
		
		packet.setData(payload);
		return packet;
	}

	@Override
	public synchronized void close() {
		// accept is cleared first so the loop stops after its current packet, and the lists are
		// then cleared while holding the same lock their other users take.
		accept = false;
		super.close();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		synchronized (lock) {
			if (audioList != null) {
				audioList.clear();
			}
			if (videoList != null) {
				videoList.clear();
			}
		}
	}

	class RtpLostPacketAndRateTask extends TimerTask {

		@Override
		public void run() {
			// 每过3秒钟处理一次接收到的包的个数，设定是丢失率等信息
			int codeRating = receivedDataBytes / (1024 * 3 / 8); // 速率的单位为kbps
			int lostPacketRating = 0;

			// Expected packets are the sequence span since the last period. Example: last 100,
			// current 200 and 95 received give (100 - 95) * 100 / 100 = 5% loss, reported as "
			// 3000kbps,5%" with the rate above.
			totalPacketsNum = curSeqNum - lastSeqNum;
			if (totalPacketsNum != 0) {
				lostPacketRating = (totalPacketsNum - receivedPacketsNum) * 100
						/ totalPacketsNum;
			}
			// 排除丢包恢复后的非正常大于100的丢包率和可能的异常负值
			if (codeRating < 0) {
				codeRating = 0;
			}
			if (lostPacketRating < 0) {
				lostPacketRating = 0;
			} else if (lostPacketRating > 100) {
				lostPacketRating = 100;
			}

			String lostPacketAndCodeRating = new StringBuffer(" ")
					.append(codeRating).append("kbps,").append(lostPacketRating)
					.append("%").toString();

			// Nothing is posted until some byte has arrived, so a silent connection sends no zero
			// reports.
			if (RTPReceived && handler != null) {
				handler.sendMessage(handler.obtainMessage(
						Consts.LOST_PACKET_AND_CODE_RATING,
						lostPacketAndCodeRating));
			}

			// next period init
			receivedDataBytes = 0;
			receivedPacketsNum = 0;
			lastSeqNum = curSeqNum;
		}
	}

	public long getTraficSts() {
		return traficSts;
	}
}
