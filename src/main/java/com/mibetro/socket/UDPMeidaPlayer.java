/*
 * Runs one UDP playback session with a video path and, when avStream is set, an audio path; each
 * path has its own media socket, packet list, lock and decode thread. prepare creates and prepares
 * everything, binds the local RTP and RTCP ports, sends an initial packet from each media socket
 * and starts the heartbeat threads on the RTCP ports; start then launches the receive and decode
 * threads. The player is listener for every media socket and decode thread and closes itself when
 * notified, while each heartbeat socket gets its own media socket as listener. setMediaParams or
 * setVideoParams must be called before prepare.
 */
package com.mibetro.socket;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.mibetro.interfacec.MediaPlayerExceptionListener;
import com.mibetro.util.RTPPacket;

import java.util.LinkedList;

/**
 * 通过UDP方式传输码流
 * 
 */
public class UDPMeidaPlayer implements MediaPlayerExceptionListener {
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
	 * Only prepare changes this, and only to ERROR_STATE; start closes instead of starting when it
	 * holds anything but PLAY_STATE.
	 */
	private int state = PLAY_STATE;// 当前状态
	private int localAudioRTPPort = 0;
	private int localAudioRTCPPort = 0;
	private int remoteAudioRTPPort = 0;
	private int remoteAudioRTCPPort = 0;
	private int localVideoRTPPort = 0;
	private int localVideoRTCPPort = 0;
	private int remoteVideoRTPPort = 0;
	private int remoteVideoRTCPPort = 0;
	private String remoteHost = null;
	private int timeout = 30 * 1000;
	/**
	 * When false, every audio member stays null and all audio steps in prepare, start and close
	 * are skipped.
	 */
	private boolean avStream = false;

	/**
	 * Separate locks let the video and the audio socket/decoder pairs guard their own lists
	 * independently of each other.
	 */
	private byte[] videoLock = null;
	private byte[] audioLock = null;
	private LinkedList<RTPPacket> videoList = null;
	private LinkedList<RTPPacket> audioList = null;
	private Handler handler = null;
	private RTPHandleH264 rtpHandler264 = null;
	private DecoderThread videoDecodeThread = null;
	private DecoderThread audioDecodeThread = null;
	private VideoUDPSocket videoSocket = null;
	private VideoUDPSocket audioSocket = null;
	private HeartBeatUDPSocket videoHeartSocket = null;
	private HeartBeatUDPSocket audioHeartSocket = null;

	private long traficSts = 0;// 播放过程中的总流量

	public UDPMeidaPlayer(RTPHandleH264 rtpHandler264, Handler _handler) {
		this.rtpHandler264 = rtpHandler264;
		this.videoList = new LinkedList<RTPPacket>();
		this.audioList = new LinkedList<RTPPacket>();
		this.videoLock = new byte[1];
		this.audioLock = new byte[1];
		this.handler = _handler;
	}

	public void setMediaParams(String remoteHost, int localVideoRTPPort,
			int localVideoRTCPPort, int remoteVideoRTPPort,
			int remoteVideoRTCPPort, int localAudioRTPPort,
			int localAudioRTCPPort, int remoteAudioRTPPort,
			int remoteAudioRTCPPort, boolean avStream) {
		this.remoteHost = remoteHost;

		this.localVideoRTPPort = localVideoRTPPort;
		this.localVideoRTCPPort = localVideoRTCPPort;
		this.remoteVideoRTCPPort = remoteVideoRTCPPort;
		this.remoteVideoRTPPort = remoteVideoRTPPort;
		this.localAudioRTPPort = localAudioRTPPort;
		this.localAudioRTCPPort = localAudioRTCPPort;
		this.remoteAudioRTCPPort = remoteAudioRTCPPort;
		this.remoteAudioRTPPort = remoteAudioRTPPort;

		this.avStream = avStream;
	}

	public void setVideoParams(String remoteHost, int localVideoRTPPort,
			int localVideoRTCPPort, int remoteVideoRTPPort,
			int remoteVideoRTCPPort) {

		// Zero audio ports and avStream false give video-only playback; the audio ports are never
		// read in that case.
		setMediaParams(remoteHost, localVideoRTPPort, localVideoRTCPPort,
				remoteVideoRTPPort, remoteVideoRTCPPort, 0, 0, 0, 0, false);
	}

	/**
	 * 准备好套接字，解码线程，打开解码器
	 */

	@SuppressLint("ParserError")
	public void prepare() {

		// Sockets and decoders are built and the decoders opened before any port is bound, so a
		// decoder failure returns without binding anything; each later failure returns early with
		// ERROR_STATE set.
		this.videoSocket = new VideoUDPSocket(videoList, videoLock, remoteHost,
				remoteVideoRTPPort, handler);
		videoSocket.registerListener(this);
		this.videoDecodeThread = new DecoderThread(rtpHandler264, videoList,
				videoLock);
		if (videoDecodeThread.prepareDecoder() != 0) {
			state = ERROR_STATE;
			return;
		}
		videoDecodeThread.registerListener(this);

		if (avStream) {

			this.audioSocket = new VideoUDPSocket(audioList, audioLock,
					remoteHost, remoteAudioRTPPort, handler);
			audioSocket.registerListener(this);
			this.audioDecodeThread = new DecoderThread(rtpHandler264,
					audioList, audioLock);
			if (audioDecodeThread.prepareDecoder() != 0) {
				state = ERROR_STATE;
				return;
			}
			audioDecodeThread.registerListener(this);
		}

		// The video heartbeat targets the remote video RTCP port and is given the video socket,
		// not the player, as its listener.
		videoHeartSocket = new HeartBeatUDPSocket(remoteHost, remoteVideoRTCPPort);
		videoHeartSocket.registerListener(videoSocket);
		if (!videoSocket.createSocket(localVideoRTPPort, timeout)) {
			state = ERROR_STATE;
			return;
		}
		if (avStream) {
			if (!audioSocket.createSocket(localAudioRTPPort, timeout)) {
				state = ERROR_STATE;
				return;
			}
			audioHeartSocket = new HeartBeatUDPSocket(remoteHost,
					remoteAudioRTCPPort);
			audioHeartSocket.registerListener(audioSocket);
		}
		// Local RTCP ports are bound only after the RTP ports; a video-only session binds
		// localVideoRTPPort and then localVideoRTCPPort.
		if (!videoHeartSocket.createSocket(localVideoRTCPPort, timeout)) {
			state = ERROR_STATE;
			return;
		}
		if (avStream && !audioHeartSocket.createSocket(localAudioRTCPPort, timeout)) {
			state = ERROR_STATE;
			return;
		}

		// 预先发送数据，打开网络端口以便接收服务器传送过来的数据
		videoSocket.sendRTPHoleData();
		if (avStream && audioSocket != null) {
			audioSocket.sendRTPHoleData();
		}

		// Heartbeat threads start here in prepare, while the media receive and decode threads wait
		// for start.
		videoHeartSocket.startThread();
		if (avStream && audioHeartSocket != null) {
			audioHeartSocket.startThread();
		}
	}

	/**
	 * 启动套接字线程和解码器线程
	 */
	public void start() {
		if (state != PLAY_STATE) {
			close();
			return;
		}

		videoDecodeThread.startThread();
		videoSocket.startThread();
		if (avStream) {

			// Names are set before startThread so the new audio threads carry them.
			audioSocket.setThreadName("AudioSocketThread");
			audioSocket.startThread();
			audioDecodeThread.setThreadName("AudioDecodeThread");
			audioDecodeThread.startThread();
		}
	}

	/**
	 * 关闭套接字，关闭解码器，停止线程
	 */
	public synchronized void close() {
		if (videoHeartSocket != null) {
			videoHeartSocket.close();
			videoHeartSocket = null;
		}
		if (audioHeartSocket != null) {
			audioHeartSocket.close();
			audioHeartSocket = null;
		}
		if(audioSocket != null){
			// Traffic is added rather than assigned, so audio and video bytes sum, and totals keep
			// growing across sessions on the same player unless setTraficSts resets them.
			traficSts += audioSocket.getTraficSts();
			audioSocket.close();
			audioSocket = null;
		}
		
		if(videoSocket != null){
			traficSts += videoSocket.getTraficSts();
			videoSocket.close();
			videoSocket = null;
		}
		
		if (videoDecodeThread != null) {
			videoDecodeThread.close();
			videoDecodeThread = null;
		}
		if (audioDecodeThread != null) {
			audioDecodeThread.close();
			audioDecodeThread = null;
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

	/**
	 * Lets the caller reset or seed the total that close adds to.
	 */
	public void setTraficSts(long traficSts) {
		this.traficSts = traficSts;
	}
}
