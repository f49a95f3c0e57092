/*
 * Holds one RTP packet's header fields and payload behind plain setters and getters with no
 * checks. The payload array reference is stored and returned as given.
 */
package com.mibetro.util;

/**
 * RTP 包：由接收套接字解析出的头部字段与负载.
 */
public class RTPPacket {
	private long SSRC;
	private byte payloadType;
	/**
	 * A long keeps a 32-bit timestamp with the top bit set, such as 0xF0000001, positive.
	 */
	private long timeStamp;
	private int sequenceNumber;
	private byte marker;
	private byte[] data;

	public void setSSRC(long sSRC) {
		SSRC = sSRC;
	}
	public int getPayloadType() {
		return payloadType;
	}
	public void setPayloadType(byte payloadType) {
		this.payloadType = payloadType;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public void setMarker(byte marker) {
		this.marker = marker;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
