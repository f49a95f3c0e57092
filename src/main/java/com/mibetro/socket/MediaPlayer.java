/*
 * Runs one playback session in a fixed order. prepare builds an RTSPSocket from the url, connects
 * it, passes the video payload type to the handler and marks audio when the format is AMR.
 * openAudioChannel then sets up PCMPlay from the negotiated channel count and sample rate. start
 * builds a UDP or TCP media player according to linkMode and hands it the negotiated ports or
 * session. close tears down RTSP, the transport and audio, then adds the transport's byte count to
 * a stored total. A failed prepare sets stopPlay, which turns openAudioChannel and start into
 * no-ops.
 */
package com.mibetro.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.mibetro.audio.PCMPlay;

import java.io.IOException;

public class MediaPlayer {
	private boolean stopPlay = false;
	private String url = null;
	private RTPHandleH264 rtpHandler264 = null;

	private Handler handler = null;
	private Context context = null;

	private PCMPlay audioPlayer = null;
	private UDPMeidaPlayer udpPlayer = null;
	private TCPMeidaPlayer tcpPlayer = null;

	private RTSPSocket rtspSocket = null;
	private boolean videoAudioStream = false;
	private final int UDPMODE = 0;
	private final int TCPMODE = 1;
	/**
	 * 0 selects UDP and 1 selects TCP. Any other value makes start do nothing.
	 */
	private int linkMode = UDPMODE;
	private long traficSts = 0;

	public MediaPlayer(int linkMode, String url, RTPHandleH264 rtpHandler264,
			Handler handler, Context context) {
		this.linkMode = linkMode;
		this.url = url;
		this.rtpHandler264 = rtpHandler264;
		this.handler = handler;
		this.context = context;
	}

	public void prepare() throws IOException, Exception {
		try {
			rtspSocket = new RTSPSocket(url, linkMode, handler);
		} catch (IllegalArgumentException e) {
			stopPlay = true;
			return;
		}
		boolean connect = rtspSocket.connect();
		if (!connect) {
			stopPlay = true;
		} else {
			rtpHandler264.setVideoInfo(rtspSocket.getVideoPayloadType());
			// Calling equals on the constant also copes with a null audio format.
			if ("AMR".equals(rtspSocket.getAudioFromat())) {
				videoAudioStream = true;
			}
		}
	}

	public void openAudioChannel() {
		// Audio is set up only when prepare found an AMR stream and did not fail.
		if (videoAudioStream && (!stopPlay)) {
			audioPlayer = new PCMPlay();
			audioPlayer.init(rtspSocket.getChannelNum(),
					rtspSocket.getAudioSampleRate());
			rtpHandler264.setAudioInfo(rtspSocket.getAudioPayloadType());
		}
	}

	public void closeAudioChannel() {
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		audioPlayer = null;
	}

	public void start() {
		if (!stopPlay) {
			switch (linkMode) {
			case UDPMODE:
				udpPlayer = new UDPMeidaPlayer(rtpHandler264, handler);
				// The UDP player gets separate local and remote RTP/RTCP ports for video and for
				// audio, as negotiated by RTSP.
				udpPlayer.setMediaParams(rtspSocket.getHost(),
						rtspSocket.getLocalRTPPort(),
						rtspSocket.getLocalRTCPPort(),
						rtspSocket.getRemoteRTPPort(),
						rtspSocket.getRemoteRTCPPort(),
						rtspSocket.getLocalRTPAudioPort(),
						rtspSocket.getLocalRTCPAudioPort(),
						rtspSocket.getRemoteRTPAudioPort(),
						rtspSocket.getRemoteRTCPAudioPort(), videoAudioStream);
				udpPlayer.prepare();
				udpPlayer.start();
				break;
			case TCPMODE:
				tcpPlayer = new TCPMeidaPlayer(rtpHandler264, handler);
				// In TCP mode the media travel over the RTSP host and port, identified by the
				// session id.
				tcpPlayer.setMediaParams(rtspSocket.getSessionId(),
						rtspSocket.getHost(), rtspSocket.getPort(),
						videoAudioStream);
				tcpPlayer.prepare();
				tcpPlayer.start();
				break;

			}
		}
	}

	/**
	 * Does nothing; playback can only be stopped by close.
	 */
	public void pause() {
	}

	public void close() {
		if (rtspSocket != null) {
			rtspSocket.close();
			rtspSocket = null;
		}
		if (udpPlayer != null) {
			udpPlayer.close();
			// The byte count is read after the transport closes, so it covers the whole session.
			traficSts = udpPlayer.getTraficSts();
			udpPlayer = null;
		}
		if (tcpPlayer != null) {
			tcpPlayer.close();
			traficSts = tcpPlayer.getTraficSts();
			tcpPlayer = null;
		}
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		// The total is written even when no transport was created.
		writetraficSts(traficSts);
	}

	private void writetraficSts(long traficSts) {

		// Read-modify-write of "uidRxBytes" in the private "uiState" preferences. A stored 1000
		// plus a traficSts of 250 becomes 1250, and commit writes it synchronously.
		SharedPreferences read = context.getSharedPreferences(
				"uiState", Context.MODE_PRIVATE);
		long preRx = read.getLong("uidRxBytes", 0);
		SharedPreferences.Editor edit = read.edit();
		edit.putLong("uidRxBytes", preRx + traficSts);
		Log.i("MAIN", "preRx:" + preRx + "traficSts:" + traficSts);
		edit.commit();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public PCMPlay getAudioPlayer() {
		return audioPlayer;
	}

	public long getTraficSts() {
		return traficSts;
	}

}
