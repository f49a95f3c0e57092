/*
 * Runs a consumer loop on its own thread that takes RTP packets from videoList and audioList and
 * passes each to RTPHandleH264.analyzeRtpData. The lists and the lock array are shared with the
 * thread that fills them, which must hold lock while adding and call notify on it so this loop
 * wakes. prepareDecoder initializes the handler's decoder before startThread, and close ends the
 * loop.
 */
package com.mibetro.socket;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.RTPPacket;

import java.util.HashMap;
import java.util.LinkedList;

public class TCPDecoderThread implements Runnable{
	private MediaPlayerExceptionListener listener = null;
	/**
	 * Volatile so that a false written by close on another thread is seen by the loop without
	 * holding lock.
	 */
	private volatile boolean decode = true;
	/**
	 * Minimum queue sizes before a packet is taken: 10 for video, 2 for audio.
	 */
	private int MINVIDEONUM = 10;
	private int MINAUDIONUM = 2;
	private LinkedList<RTPPacket> videoList = null;
	private LinkedList<RTPPacket> audioList = null;
	private HashMap<Integer, LinkedList<RTPPacket>> listMap = null;
	private byte[] lock = null;
	private boolean videoAudioStream = false;
	private RTPHandleH264 rtpHandler264 = null;
	private String threadName = "VideoDecodeThread";
	private boolean isVideo = true;
	
	public TCPDecoderThread(RTPHandleH264 rtpHandler264,LinkedList<RTPPacket> videoList,LinkedList<RTPPacket> audioList,
			byte[] lock, boolean videoAudioStream)
	{		
			this.rtpHandler264 = rtpHandler264;
			this.videoList=videoList;
			this.audioList=audioList;
			this.lock = lock;
			this.videoAudioStream = videoAudioStream;
		}
	
	/**
	 * Returns the handler's initializeDecoder result, or -1 when no handler was given.
	 */
	public int prepareDecoder()
	{
		if(rtpHandler264!=null)
			return rtpHandler264.initializeDecoder();
		else
			return -1;
	}
	
	private void releaseDecoder()
    {
    	if(rtpHandler264!=null)
    	   rtpHandler264.releaseDecoder();
    }
	
	public void registerListener(MediaPlayerExceptionListener listener)
	{
		this.listener = listener;
	}
	
	public void run()
	{
		decode();	
	}
	
	public void startThread()
	{
		// Each call starts a new thread named by threadName, so setThreadName has to come before
		// this.
		new Thread(this, threadName).start();
	}
	
	private void decode()
	{
		RTPPacket rtpPacket= null;
		try {
			while(decode){
				synchronized( lock )
				{
					if(!videoAudioStream){
						while( decode && videoList.size()<MINVIDEONUM ){
							//wait the queue ready:enough packets
							lock.wait();
						}
						if(!decode)
							break;
						// Takes from the tail of the list, under the same lock the producer uses.
						rtpPacket = videoList.removeLast();
					}else{
						// alternate between the video and audio queues
						isVideo = !isVideo;
						// Example: isVideo flips to true and the video list holds 5 packets (<10),
						// so the thread waits. After waking it flips to audio; if the audio list
						// then holds 3 (>=2), an audio packet is taken. Each wake-up switches the
						// queue being checked.
						while(decode && (isVideo?videoList.size()<MINVIDEONUM:audioList.size()<MINAUDIONUM)){
							lock.wait();
							isVideo = !isVideo;
						}
						if(!decode)
							break;
						if(isVideo)
							rtpPacket = videoList.removeLast();
						else
							rtpPacket = audioList.removeLast();
					}
				}
				// Decoding happens outside the synchronized block, so the producer can keep adding
				// packets while a packet is analyzed.
				if (null != rtpPacket)
				{
					rtpHandler264.analyzeRtpData(rtpPacket.getData(), 
							rtpPacket.getSequenceNumber(), rtpPacket.getTimeStamp(),rtpPacket.getPayloadType());
				}				
			}
		}catch (InterruptedException e) { 
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// Runs on every exit but one ended by close(), which leaves the decoder alone: the
        	// player's next stream shares it. So registerListener must be called before the thread starts.
        	if(decode){
        		releaseDecoder();
        		listener.onMediaPlayerException();
        	}
        }
	}
	
	/**
	 * Clears the flag and wakes a thread blocked in lock.wait, so the decode loop ends.
	 */
	public synchronized void close()
	{
		decode = false;
		synchronized( lock )
		{
			lock.notifyAll();
		}
	}
	
	public String getThreadName() {
		return threadName;
	}


	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
