package com.mibetro.audio;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the stream's decoded audio: 16-bit PCM, 320 bytes per AMR-NB frame. MediaPlayer creates it
 * and calls init with the SDP's channels and sample rate; VideoPlayer hands it each decoded packet
 * on the UI thread, so write only queues and a thread of its own feeds the AudioTrack. After
 * release, write does nothing.
 */
public class PCMPlay implements Runnable {
	private static final String TAG = "PCMPlay";
	/** At most this many packets wait; when full, new ones are dropped so the UI thread never waits. */
	private static final int QUEUE_SIZE = 100;

	private final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(QUEUE_SIZE);
	private AudioTrack audioTrack = null;
	private Thread playThread = null;
	private volatile boolean released = false;

	public synchronized void init(int channelNum, int sampleRate) {
		if (released || audioTrack != null) {
			return;
		}
		int channelConfig = channelNum == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT), 320 * 8);
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "AudioTrack(" + channelNum + "," + sampleRate + "): " + e);
			return;
		}
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, "AudioTrack(" + channelNum + "," + sampleRate + ") not initialized");
			audioTrack.release();
			audioTrack = null;
			return;
		}
		audioTrack.play();
		playThread = new Thread(this, "PCMPlay");
		playThread.setDaemon(true);
		playThread.start();
	}

	public void write(byte[] pcm) {
		if (!released && pcm != null && pcm.length > 0) {
			queue.offer(pcm);
		}
	}

	public void run() {
		AudioTrack track = audioTrack;
		try {
			while (!released) {
				byte[] pcm = queue.take();
				track.write(pcm, 0, pcm.length);
			}
		} catch (InterruptedException e) {
			// release()
		} finally {
			track.stop();
			track.release();
		}
	}

	public synchronized void release() {
		released = true;
		queue.clear();
		if (playThread != null) {
			playThread.interrupt();
		}
	}
}
