/*
 * Single callback handed an RTCP type-200 packet when one arrives.
 */
package com.mibetro.interfacec;

import com.mibetro.util.RtcpPacketManage;

/**
 * 得到ntp包时被执行
 *
 */
public interface RtcpNtpListener {

	public void onNtpArrived(RtcpPacketManage.Rtcp200Packet ntppkt);
	
}
