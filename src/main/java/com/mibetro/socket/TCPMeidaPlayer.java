/*
 * Runs one TCP playback session. prepare builds a media socket and a decode thread that share the
 * video list, the audio list and one lock, opens the decoder, connects, sends the session's media
 * request and starts a separate heartbeat connection to the same host and port. start then
 * launches the decode and receive threads, and close tears everything down. The player registers
 * itself as listener on both the socket and the decode thread, and closes itself when notified.
 * setMediaParams must be called before prepare, and prepare before start.
 */
package com.mibetro.socket;

import android.os.Handler;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.RTPPacket;

import java.util.LinkedList;

public class TCPMeidaPlayer implements MediaPlayerExceptionListener {
	/**
	 * 播放状态
	 */
	public static final int PLAY_STATE = 0;
	/**
	 * 暂停状态
	 */
	public static final int PAUSE_STATE = 1;
	/**
	 * 停止状态
	 */
	public static final int STOP_STATE = 2;
	/**
	 * 解码器已经准备完成状态
	 */
	public static final int PREPARE_STATE = 3;
	/**
	 * 出错状态
	 */
	public static final int ERROR_STATE = -1;

	/**
	 * Only prepare changes this, and only to ERROR_STATE; start treats any value other than
	 * PLAY_STATE as a failed prepare and closes instead of starting.
	 */
	private int state = PLAY_STATE;// 当前状态
	private String dstHost = null;
	private int dstPort = 0;
	private String sessionID = null;
	/**
	 * Thirty seconds in milliseconds, passed to both createSocket calls in prepare.
	 */
	private int timeout = 30 * 1000;
	private boolean videoAudioStream = false;
	/**
	 * One-byte array used only as the monitor guarding both packet lists; the same object is
	 * handed to the socket and to the decode thread.
	 */
	private byte[] lock = null;
	private LinkedList<RTPPacket> videoList = null;
	private LinkedList<RTPPacket> audioList = null;
	private Handler handler = null;
	private RTPHandleH264 rtpHandler264 = null;
	private TCPDecoderThread decodeThread = null;
	private VideoTCPSocket videoSocket = null;
	private HeartBeatTCPSocket heartSocket = null;

	private long traficSts = 0;// 播放过程中的总流量

	public TCPMeidaPlayer(RTPHandleH264 rtpHandler264, Handler _handler) {
		this.rtpHandler264 = rtpHandler264;
		this.videoList = new LinkedList<RTPPacket>();
		this.audioList = new LinkedList<RTPPacket>();
		this.lock = new byte[1];
		this.handler = _handler;
	}

	public void setMediaParams(String sessionID, String dstHost, int dstPort,
			boolean videoAudioStream) {
		this.sessionID = sessionID;
		this.dstHost = dstHost;
		this.dstPort = dstPort;
		this.videoAudioStream = videoAudioStream;
	}

	/**
	 * 准备好套接字，解码线程，打开解码器
	 */
	public void prepare() {
		this.videoSocket = new VideoTCPSocket(videoList, audioList, lock,
				handler);
		videoSocket.registerListener(this);
		this.heartSocket = new HeartBeatTCPSocket();

		this.decodeThread = new TCPDecoderThread(rtpHandler264, videoList,
				audioList, lock, videoAudioStream);
		// The decoder is opened before any connection is made, so a decoder failure returns
		// without opening sockets; each later failure also returns early and leaves the remaining
		// steps undone.
		if (decodeThread.prepareDecoder() != 0) {
			state = ERROR_STATE;
			return;
		}

		decodeThread.registerListener(this);

		if (!videoSocket
				.createSocket(this.dstHost, this.dstPort, this.timeout)) {
			state = ERROR_STATE;
			return;
		}
		if (!videoSocket.setUpRTPConn(this.sessionID)) {
			state = ERROR_STATE;
			return;
		}
		if (!heartSocket.createSocket(this.dstHost, this.dstPort, this.timeout)) {
			state = ERROR_STATE;
			return;
		}
		heartSocket.startThread();
	}

	/**
	 * 启动套接字线程和解码器线程
	 */
	public void start() {
		// After a failed prepare some members may be half set up, so start releases whatever
		// exists rather than starting threads; start must follow prepare because the threads are
		// created there.
		if (state != PLAY_STATE) {
			close();
			return;
		}
		decodeThread.startThread();
		videoSocket.startThread();
	}

	/**
	 * 关闭套接字，关闭解码器，停止线程
	 */
	public void close() {
		// Each member is nulled after closing, so a second close, for example through
		// onMediaPlayerException after a manual close, does nothing.
		if (heartSocket != null) {
			heartSocket.close();
			heartSocket = null;
		}
		if (videoSocket != null) {
			// The byte count is read before the socket is closed and nulled; getTraficSts returns
			// this captured value, so it stays 0 until close runs with a live socket.
			traficSts = videoSocket.getTraficSts();
			videoSocket.close();
			videoSocket = null;
		}

		if (decodeThread != null) {
			decodeThread.close();
			decodeThread = null;
		}
	}

	@Override
	public void onMediaPlayerException() {
		close();
	}

	public int getState() {
		return state;
	}

	public long getTraficSts() {
		return traficSts;
	}
}
