/*
 * Contract for RTP receive sockets: create on given local ports, receive, then close.
 */
package com.mibetro.socket;

public interface SocketListener {
	public void close();
	public void receive();
	public boolean createSocket(int localRTPPort);
	public boolean createSocket(int localRTPPort,int localRTPAudioPort,int localRTCPAudioPort);
	
}
