/*
 * Stand-in for the camera/media server (the real one can't be had): one RTSP session and its
 * streamer. It packs the clip into RTP (H.264 per RFC 6184: SPS and PPS as single-NAL packets before
 * every IDR, FU-A above MAX_PAYLOAD, one 90 kHz timestamp per picture, marker on a picture's last
 * packet; AMR-NB octet-aligned per RFC 4867) and paces it in real time, looping at the clip's end.
 * UDP: to the RTSP peer's client ports, starting when the client's hole-punch datagram reaches the
 * server RTP port (or after START_DELAY_MS, then again from the first IDR when the hole arrives).
 * TCP: as $-framed packets (channel 0 video, 2 audio) on the client's separate media connection.
 */
package mediastub;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Random;

final class Session {

	static final int VIDEO_PT = 96;
	static final int AUDIO_PT = 97;
	/** Largest H.264 payload in one packet; a larger NAL unit goes out as FU-A fragments. */
	static final int MAX_PAYLOAD = 1400;
	/** How long a UDP stream waits for the client's hole-punch datagram before it starts anyway. */
	static final long START_DELAY_MS = 1500;

	final String id;
	private final MediaServer server;
	private final InetAddress peer;
	private final Random random = new Random();

	boolean tcp;
	boolean video;
	boolean audio;
	int videoChannel = 0;
	int audioChannel = 2;
	int videoClientPort;
	int audioClientPort;
	private DatagramSocket videoRtp, videoRtcp, audioRtp, audioRtcp;

	final long videoSsrc = random.nextInt() & 0xFFFFFFFFL;
	final long audioSsrc = random.nextInt() & 0xFFFFFFFFL;
	/** Low first sequence numbers: the client's ordering does not survive the 16-bit wrap. */
	private int videoSeq = 1 + random.nextInt(1000);
	private int audioSeq = 1 + random.nextInt(1000);
	final long videoTsBase = random.nextInt(0x40000000);
	final long audioTsBase = random.nextInt(0x40000000);
	final int firstVideoSeq = videoSeq;
	final int firstAudioSeq = audioSeq;

	private Socket mediaSocket;
	private OutputStream mediaOut;
	private boolean playing;
	private boolean started;
	private volatile boolean stopped;
	private volatile boolean holeSeen;
	private volatile boolean restart;
	private Thread streamer;

	Session(MediaServer server, String id, InetAddress peer) {
		this.server = server;
		this.id = id;
		this.peer = peer;
	}

	/** Binds a pair of consecutive UDP ports for a track and returns the RTP one. */
	synchronized int bindUdp(boolean forAudio) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		for (int attempt = 0; attempt < 100; attempt++) {
			DatagramSocket rtp = new DatagramSocket(new InetSocketAddress(lo, 0));
			DatagramSocket rtcp;
			try {
				rtcp = new DatagramSocket(new InetSocketAddress(lo, rtp.getLocalPort() + 1));
			} catch (IOException e) {
				rtp.close();
				continue;
			}
			if (forAudio) {
				closeQuietly(audioRtp);
				closeQuietly(audioRtcp);
				audioRtp = rtp;
				audioRtcp = rtcp;
			} else {
				closeQuietly(videoRtp);
				closeQuietly(videoRtcp);
				videoRtp = rtp;
				videoRtcp = rtcp;
			}
			drain(rtp, !forAudio);
			drain(rtcp, false);
			return rtp.getLocalPort();
		}
		throw new IOException("no free UDP port pair");
	}

	/** Reads and drops what the client sends to a server port (hole punches, RTCP receiver reports). */
	private void drain(DatagramSocket s, boolean holePort) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (!s.isClosed()) {
				try {
					s.receive(new DatagramPacket(buf, buf.length));
				} catch (IOException e) {
					return;
				}
				if (holePort && !holeSeen) {
					holeSeen = true;
					synchronized (this) {
						if (started) {
							// it began before the client listened: start over from the first IDR
							restart = true;
						}
						notifyAll();
					}
				}
			}
		}, "mediastub-udp-" + s.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/** PLAY: starts streaming now (UDP) or as soon as the media connection is there (TCP). */
	synchronized void play() {
		playing = true;
		startIfReady();
	}

	/** The TCP media connection ("INFO ... SIP/2.0" with this session's callid) arrived. */
	synchronized void attachMedia(Socket s) throws IOException {
		closeQuietly(mediaSocket);
		mediaSocket = s;
		mediaOut = new BufferedOutputStream(s.getOutputStream(), 64 * 1024);
		startIfReady();
	}

	synchronized void mediaClosed(Socket s) {
		if (s == mediaSocket)
			stop();
	}

	private void startIfReady() {
		if (started || stopped || !playing || (tcp && mediaOut == null) || !(video || audio))
			return;
		started = true;
		streamer = new Thread(this::stream, "mediastub-stream-" + id);
		streamer.setDaemon(true);
		streamer.start();
	}

	synchronized void stop() {
		if (stopped)
			return;
		stopped = true;
		notifyAll();
		closeQuietly(videoRtp);
		closeQuietly(videoRtcp);
		closeQuietly(audioRtp);
		closeQuietly(audioRtcp);
		closeQuietly(mediaSocket);
		if (streamer != null)
			streamer.interrupt();
	}

	boolean isStopped() {
		return stopped;
	}

	private void stream() {
		try {
			if (!tcp) {
				long until = System.currentTimeMillis() + START_DELAY_MS;
				synchronized (this) {
					while (!holeSeen && !stopped && System.currentTimeMillis() < until)
						wait(Math.max(1, until - System.currentTimeMillis()));
				}
			}
			MediaServer.log("session " + id + ": streaming " + (video ? "H.264" : "") + (video && audio ? " + " : "")
					+ (audio ? "AMR-NB" : "") + (tcp ? " over the TCP media connection" : " over UDP to "
					+ peer.getHostAddress() + ":" + (video ? videoClientPort : audioClientPort)));
			List<H264Clip.Picture> pictures = server.clip.getPictures();
			List<AmrClip.Frame> frames = server.amr == null ? null : server.amr.getFrames();
			boolean sendAudio = audio && frames != null;
			double fps = server.frameRate;
			int perPacket = server.amrFramesPerPacket;
			long t0 = System.nanoTime();
			long pictureCount = 0, audioPackets = 0;
			int pictureIndex = 0, frameIndex = 0;
			while (!stopped) {
				long nextVideo = video ? t0 + (long) (pictureCount * 1e9 / fps) : Long.MAX_VALUE;
				long nextAudio = sendAudio ? t0 + audioPackets * perPacket * 20_000_000L : Long.MAX_VALUE;
				long next = Math.min(nextVideo, nextAudio);
				long waitNs = next - System.nanoTime();
				if (waitNs > 0) {
					synchronized (this) {
						if (stopped)
							break;
						wait(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
					}
					continue;
				}
				if (nextVideo <= nextAudio) {
					if (restart) {
						restart = false;
						pictureIndex = 0;
					}
					long ts = (videoTsBase + Math.round(pictureCount * 90000 / fps)) & 0xFFFFFFFFL;
					sendPicture(pictures.get(pictureIndex), ts);
					pictureIndex = (pictureIndex + 1) % pictures.size();
					pictureCount++;
				} else {
					long ts = (audioTsBase + audioPackets * perPacket * 160) & 0xFFFFFFFFL;
					frameIndex = sendAudio(frames, frameIndex, perPacket, ts, audioPackets == 0);
					audioPackets++;
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (IOException e) {
			if (!stopped)
				MediaServer.log("session " + id + ": stream ended (" + e.getMessage() + ")");
		} finally {
			stop();
		}
	}

	private void sendPicture(H264Clip.Picture p, long ts) throws IOException {
		if (p.idr) {
			sendVideo(server.clip.getSps(), 0, server.clip.getSps().length, null, false, ts);
			sendVideo(server.clip.getPps(), 0, server.clip.getPps().length, null, false, ts);
		}
		for (int s = 0; s < p.slices.size(); s++) {
			byte[] nal = p.slices.get(s);
			boolean lastNal = s == p.slices.size() - 1;
			if (nal.length <= MAX_PAYLOAD) {
				sendVideo(nal, 0, nal.length, null, lastNal, ts);
				continue;
			}
			// FU-A: indicator keeps F and NRI with type 28, header carries S/E and the NAL type
			byte indicator = (byte) ((nal[0] & 0xE0) | 28);
			int type = nal[0] & 0x1F;
			int pos = 1;
			while (pos < nal.length) {
				int len = Math.min(MAX_PAYLOAD - 2, nal.length - pos);
				boolean first = pos == 1;
				boolean last = pos + len == nal.length;
				byte header = (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | type);
				sendVideo(nal, pos, len, new byte[] { indicator, header }, last && lastNal, ts);
				pos += len;
			}
		}
		flushMedia();
	}

	private void sendVideo(byte[] data, int off, int len, byte[] prefix, boolean marker, long ts) throws IOException {
		byte[] pkt = rtp(VIDEO_PT, marker, videoSeq, ts, videoSsrc, prefix, data, off, len);
		videoSeq = (videoSeq + 1) & 0xFFFF;
		send(false, pkt);
	}

	private int sendAudio(List<AmrClip.Frame> frames, int index, int count, long ts, boolean first) throws IOException {
		int speech = 0;
		for (int i = 0; i < count; i++)
			speech += frames.get((index + i) % frames.size()).speech.length;
		byte[] payload = new byte[1 + count + speech];
		payload[0] = (byte) 0xF0; // CMR 15: no mode request
		int pos = 1 + count;
		for (int i = 0; i < count; i++) {
			AmrClip.Frame f = frames.get((index + i) % frames.size());
			payload[1 + i] = (byte) ((i < count - 1 ? 0x80 : 0) | (f.header & 0x7C));
			System.arraycopy(f.speech, 0, payload, pos, f.speech.length);
			pos += f.speech.length;
		}
		byte[] pkt = rtp(AUDIO_PT, first, audioSeq, ts, audioSsrc, null, payload, 0, payload.length);
		audioSeq = (audioSeq + 1) & 0xFFFF;
		send(true, pkt);
		flushMedia();
		return (index + count) % frames.size();
	}

	static byte[] rtp(int pt, boolean marker, int seq, long ts, long ssrc, byte[] prefix, byte[] data, int off, int len) {
		int pre = prefix == null ? 0 : prefix.length;
		byte[] p = new byte[12 + pre + len];
		p[0] = (byte) 0x80; // version 2, no padding, extension or CSRC
		p[1] = (byte) ((marker ? 0x80 : 0) | pt);
		p[2] = (byte) (seq >> 8);
		p[3] = (byte) seq;
		p[4] = (byte) (ts >> 24);
		p[5] = (byte) (ts >> 16);
		p[6] = (byte) (ts >> 8);
		p[7] = (byte) ts;
		p[8] = (byte) (ssrc >> 24);
		p[9] = (byte) (ssrc >> 16);
		p[10] = (byte) (ssrc >> 8);
		p[11] = (byte) ssrc;
		if (pre > 0)
			System.arraycopy(prefix, 0, p, 12, pre);
		System.arraycopy(data, off, p, 12 + pre, len);
		return p;
	}

	private void send(boolean isAudio, byte[] pkt) throws IOException {
		if (tcp) {
			OutputStream out;
			synchronized (this) {
				out = mediaOut;
			}
			int ch = isAudio ? audioChannel : videoChannel;
			out.write(new byte[] { 0x24, (byte) ch, (byte) (pkt.length >> 8), (byte) pkt.length });
			out.write(pkt);
		} else {
			DatagramSocket s = isAudio ? audioRtp : videoRtp;
			int port = isAudio ? audioClientPort : videoClientPort;
			s.send(new DatagramPacket(pkt, pkt.length, peer, port));
		}
	}

	private void flushMedia() throws IOException {
		if (tcp) {
			OutputStream out;
			synchronized (this) {
				out = mediaOut;
			}
			out.flush();
		}
	}

	private static void closeQuietly(AutoCloseable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			// already closed
		}
	}
}
