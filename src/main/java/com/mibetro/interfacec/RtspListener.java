/*
 * RTSP session callbacks: termination with a reason code, and text messages.
 */
package com.mibetro.interfacec;

/**
 * Rtsp通信
 * 
 *
 */
public interface RtspListener {

	/**
	 * Rtsp连接终止
	 * 
	 * @param why
	 */
    void rtspConnectionTerminated(int why);
    
    void rtspMessageIndication(String msg);

}
