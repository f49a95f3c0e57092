/*
 * Runs a consumer thread that feeds RTP packets from a list shared with a producer into
 * RTPHandleH264. Under the shared lock it waits until the list holds at least MINNUM packets, then
 * removes one. It passes that packet's data, sequence number, timestamp and payload type to
 * analyzeRtpData outside the lock. The wait ends only on a notify of lock, either from the
 * producer or from close, which clears the decode flag.
 */
package com.mibetro.socket;

import android.util.Log;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.RTPPacket;

import java.util.LinkedList;

public class DecoderThread implements Runnable {
	private MediaPlayerExceptionListener listener = null;
	private volatile boolean decode = true;
	/**
	 * Ten packets must be queued before any is taken, which keeps a backlog in hand.
	 */
	private int MINNUM = 10;
	private int MAXNUM = 300;
	private LinkedList<RTPPacket> list = null;
	private byte[] lock = null;
	private RTPHandleH264 rtpHandler264 = null;
	private String threadName = "VideoDecodeThread";

	public DecoderThread(RTPHandleH264 rtpHandler264,
			LinkedList<RTPPacket> list, byte[] lock) {
		this.rtpHandler264 = rtpHandler264;
		this.list = list;
		this.lock = lock;
	}

	public int prepareDecoder() {
		if (rtpHandler264 != null) {
			return rtpHandler264.initializeDecoder();
		} else {
			return -1;
		}
	}

	private void releaseDecoder() {
		if (rtpHandler264 != null) {
			rtpHandler264.releaseDecoder();
		}
	}

	public void registerListener(MediaPlayerExceptionListener listener) {
		this.listener = listener;
	}

	public void run() {
		decode();
	}

	public void startThread() {
		new Thread(this, threadName).start();
	}

	private void decode() {
		try {

			while (decode) {
				RTPPacket packet = null;
				synchronized (lock) {

					// The condition is checked again after each wake, so a spurious wake or a
					// notify with too few packets goes back to waiting.
					while (decode && list.size() < MINNUM) {
						lock.wait();
					}
					if (!decode)
						break;
					// Takes the packet at the list's tail while still holding the lock.
					packet = list.removeLast();

				}
				if (packet != null) {
					rtpHandler264.analyzeRtpData(packet.getData(),
							packet.getSequenceNumber(), packet.getTimeStamp(),
							packet.getPayloadType());
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("Media", threadName + " decode InterruptedException");

		} catch (Exception e) {
			e.printStackTrace();
			// Returning here still runs the finally block below.
			return;
		} finally {
			// A thread ended by close() leaves the decoder alone: the player's next stream shares it.
			if (decode) {
				releaseDecoder();
				// A listener must be registered before the thread ends on an error, because it is
				// called with no null check.
				listener.onMediaPlayerException();
			}
		}
	}

	public synchronized void close() {

		decode = false;
		synchronized (lock) {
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
