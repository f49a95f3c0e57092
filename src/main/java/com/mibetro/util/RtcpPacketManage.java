/*
 * Splits a buffer of concatenated RTCP packets into single packets and decodes sender reports
 * (packet type 200) into a Rtcp200Packet, which the caller reads back through getRtcp200Packet.
 * parseRtcpData walks the buffer using each packet's length field and passes a copy of each packet
 * to parseRtcpUnit, which skips every other packet type. A later sender report, in the same call
 * or a later one, replaces the stored one.
 */
package com.mibetro.util;

/**
 * 
 * @类名称：RtcpPacketManage
 * @类描述：Rtcp控制报文管理
 */
public class RtcpPacketManage {

	private Rtcp200Packet rtcp200Packet = null;
	private Rtcp201Packet rtcp201Packet = null;
	private Rtcp202Packet rtcp202Packet = null;
	private Rtcp203Packet rtcp203Packet = null;
	/**
	 * 
	 * @方法描述：解析RTCP数据包
	 * @param data
	 */
	public void parseRtcpData(byte[] data){
		byte tempRtcpUnit[] = null;
		int index = 0 , size = data.length;
		// Each packet needs a 4-byte header; leftover bytes that are too few for a header, or
		// fewer than the declared length, end the loop and are ignored. data must be non-null.
		while(size >= 4){
			// Bytes 2-3 hold the packet length in 32-bit words minus one; for example, 0x00 0x06
			// gives (6+1)*4 = 28 bytes.
			int length = ((((data[index + 2]&0x00ff) << 8) | (data[index + 3]&0x00ff)) + 1) * 4;
			if(length <= 0){
				break;
			}
			if(size >= length ){
				tempRtcpUnit = new byte[length];
				// Copies exactly one packet, so parseRtcpUnit sees offsets starting at 0.
				System.arraycopy(data, index, tempRtcpUnit, 0, tempRtcpUnit.length);
				parseRtcpUnit(tempRtcpUnit);
				index +=length;
				size -=length;
			}else{
				break;
			}
		}
	}
	/**
	 * 
	* 方法描述：解析RTCP协议单元，目前处理200控制报文
	* @param data
	 */
	public void parseRtcpUnit(byte[] data){
		if(data == null || data.length < 4){
			return;
		}
		// The second byte is the packet type; masking with 0xff turns the signed byte into 0-255
		// so it can equal 200.
		int packetType = data[1]&0x00ff;
		int length = ((((data[2]&0x00ff) << 8) | (data[3]&0x00ff)) + 1) * 4;
		switch(packetType){
			case 200:
				// A sender report needs at least 28 bytes (header, SSRC at 4-7 and the fields read
				// from 16-27); shorter ones are dropped without replacing the stored packet.
				if(data.length < 28){
					break;
				}
				rtcp200Packet = new Rtcp200Packet();
				// In the first byte, the top two bits are the version (0x80 gives 2), bit 0x20 is
				// padding stored unshifted as 0 or 32, and the low five bits are the count.
				rtcp200Packet.setVersion((byte)(((data[0]&0x00ff) & 0xc0) >> 6));
				rtcp200Packet.setPadding((byte)((data[0]&0x00ff) & 0x20));
				rtcp200Packet.setCount((byte)((data[0]&0x00ff) & 0x1f));
				rtcp200Packet.setPacketType(packetType);
				rtcp200Packet.setLength(length);
				// Four bytes are combined big-endian into an int that can come out negative, so
				// the &0xffffffffL mask keeps it unsigned; for example, FF 00 00 01 gives
				// 4278190081.
				rtcp200Packet.setSsrc((((data[4]&0x00ff) << 24) |  ((data[5]&0x00ff) << 16) | ((data[6]&0x00ff) << 8) | (data[7]&0x00ff))&0xffffffffL);
				rtcp200Packet.setTimestamp((((data[16]&0x00ff) << 24) |  ((data[17]&0x00ff) << 16) | ((data[18]&0x00ff) << 8) | (data[19]&0x00ff))&0xffffffffL);
				rtcp200Packet.setSendPacketsNum((((data[20]&0x00ff) << 24) |  ((data[21]&0x00ff) << 16) | ((data[22]&0x00ff) << 8) | (data[23]&0x00ff))&0xffffffffL);
				rtcp200Packet.setSendBytesNum((((data[24]&0x00ff) << 24) |  ((data[25]&0x00ff) << 16) | ((data[26]&0x00ff) << 8) | (data[27]&0x00ff))&0xffffffffL);
				break;
			default:
				break;
		}
	}

	/**
	 * The last sender report decoded, or null before any has been decoded.
	 */
	public Rtcp200Packet getRtcp200Packet() {
		return rtcp200Packet;
	}

	public Rtcp201Packet getRtcp201Packet() {
		return rtcp201Packet;
	}

	public Rtcp202Packet getRtcp202Packet() {
		return rtcp202Packet;
	}

	public Rtcp203Packet getRtcp203Packet() {
		return rtcp203Packet;
	}
	
	/**
	 * 
	 * @类名称：Rtcp200Packet
	 * @类描述：200 包，发送者的报告
	 */
	public class Rtcp200Packet{
		/**
		 * Version, padding and count come from the first header byte; the long fields hold
		 * unsigned 32-bit values.
		 */
		private byte version = 0;
		private byte padding = 0;
		private byte count = 0;
		private int packetType = 0;
		private int length = 0; 
		private long ssrc = 0;
		private long ntpTime = 0;
		private long timestamp = 0;
		private long sendPacketsNum = 0;
		private long sendBytesNum = 0;
		
		public byte getVersion() {
			return version;
		}
		public void setVersion(byte version) {
			this.version = version;
		}
		public byte getPadding() {
			return padding;
		}
		public void setPadding(byte padding) {
			this.padding = padding;
		}
		public byte getCount() {
			return count;
		}
		public void setCount(byte count) {
			this.count = count;
		}
		public int getPacketType() {
			return packetType;
		}
		public void setPacketType(int packetType) {
			this.packetType = packetType;
		}
		public int getLength() {
			return length;
		}
		public void setLength(int length) {
			this.length = length;
		}
		public long getSsrc() {
			return ssrc;
		}
		public void setSsrc(long ssrc) {
			this.ssrc = ssrc;
		}
		public long getNtpTime() {
			return ntpTime;
		}
		public void setNtpTime(long ntpTime) {
			this.ntpTime = ntpTime;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public long getSendPacketsNum() {
			return sendPacketsNum;
		}
		public void setSendPacketsNum(long sendPacketsNum) {
			this.sendPacketsNum = sendPacketsNum;
		}
		public long getSendBytesNum() {
			return sendBytesNum;
		}
		public void setSendBytesNum(long sendBytesNum) {
			this.sendBytesNum = sendBytesNum;
		}
	
	}
	/**
	 * 
	 * @类名称：Rtcp201Packet
	 * @类描述：接收者的报告
	 */
	class Rtcp201Packet{
		long bg = -3079523173761940456L;
		long ed = -3079523165129056191L;
		
		
	}
	/**
	 * 
	 * @类名称：Rtcp202Packet
	 * @类描述：源描述信息SDES
	 */
	class Rtcp202Packet{
		
	}
	/**
	 * 
	 * @类名称：Rtcp203Packet
	 * @类描述：RTP交流结束字
	 */
	class Rtcp203Packet{
		
	}
}
