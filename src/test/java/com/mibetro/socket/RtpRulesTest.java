/*
 * Exercises the player's transport classes over loopback sockets and in-memory input: hand-built
 * RTP packets over UDP and over TCP with '$' framing, FU-A fragments fed to the H.264 handler,
 * RTSP URL parsing, an RTSP exchange with a scripted server thread, an RTCP compound packet and
 * the decoder itself. In the socket tests the code under test and the test share a lock object and
 * a LinkedList. waitUntil polls that list under the lock until the expected packets arrive or ten
 * seconds pass.
 */
package com.mibetro.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.ui.VideoPlayer;
import com.mibetro.ui.VideoPlayerTest;
import com.mibetro.util.RTPPacket;
import com.mibetro.util.RtcpPacketManage;
import com.mibetro.util.RtspUrl;
import com.minovo.H264VideoCodec.ZteH264Decode;
import com.minovo.record.Record3GP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import mediastub.H264Clip;
import mediastub.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the player's transport rests on: RTP headers, the TCP '$' framing, FU-A reassembly, RTSP URLs and replies, RTCP, the decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtpRulesTest {

	/**
	 * Builds a 12-byte RTP header plus payload. 0x80 is version 2 with no padding, extension or
	 * CSRCs; byte 1 carries the marker bit above the 7-bit payload type; sequence number,
	 * timestamp and SSRC follow big-endian. For seq 0xABCD, p[2] is 0xAB and p[3] is 0xCD, because
	 * each cast keeps only the low byte.
	 */
	static byte[] rtp(int pt, boolean marker, int seq, long ts, long ssrc, int... payload) {
		byte[] p = new byte[12 + payload.length];
		p[0] = (byte) 0x80;
		p[1] = (byte) ((marker ? 0x80 : 0) | pt);
		p[2] = (byte) (seq >> 8);
		p[3] = (byte) seq;
		for (int i = 0; i < 4; i++) {
			p[4 + i] = (byte) (ts >> (24 - 8 * i));
			p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
		for (int i = 0; i < payload.length; i++)
			p[12 + i] = (byte) payload[i];
		return p;
	}

	/**
	 * Checks cond while holding lock's monitor, the same object handed to the code under test, and
	 * sleeps 20 ms outside the lock between checks. After 10 s it fails with AssertionError.
	 */
	static void waitUntil(Object lock, java.util.function.BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			synchronized (lock) {
				if (cond.getAsBoolean())
					return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void udpPacketsAreParsedIntoRtpPacketsLowestSequenceLast() throws Exception {
		LinkedList<RTPPacket> list = new LinkedList<RTPPacket>();
		byte[] lock = new byte[1];
		VideoUDPSocket s = new VideoUDPSocket(list, lock, "127.0.0.1", 9, null);
		s.registerListener(() -> { });
		// Port 0 binds any free port; the test reads it back from dataSocket to address its
		// packets.
		assertTrue(s.createSocket(0, 5000));
		s.startThread();
		List<RTPPacket> got;
		try (DatagramSocket out = new DatagramSocket()) {
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			int port = s.dataSocket.getLocalPort();
			// The three valid packets are sent as ABCD, ABCB, ABCC and must come out as ABCD,
			// ABCC, ABCB, that is placed by sequence number, highest first, not by arrival. The
			// 8-byte datagram must not appear at all.
			for (byte[] d : new byte[][] { rtp(96, true, 0xABCD, 0xF0000001L, 0x89ABCDEFL, 0x65, 1, 2),
					new byte[8], // shorter than a header: dropped
					rtp(96, false, 0xABCB, 0xF0000001L, 0x89ABCDEFL, 0x41),
					rtp(96, false, 0xABCC, 0xF0000001L, 0x89ABCDEFL, 0x41) })
				out.send(new DatagramPacket(d, d.length, lo, port));
			waitUntil(lock, () -> list.size() == 3);
			got = new ArrayList<RTPPacket>(list);
		} finally {
			s.close();
		}
		RTPPacket p = got.get(0);
		assertEquals(0xABCD, p.getSequenceNumber());
		assertEquals(96, p.getPayloadType());
		assertEquals(0xF0000001L, p.getTimeStamp());
		assertArrayEquals(new byte[] { 0x65, 1, 2 }, p.getData());
		// the decoder takes removeLast(): the lowest sequence number first
		assertEquals(0xABCC, got.get(1).getSequenceNumber());
		assertEquals(0xABCB, got.get(2).getSequenceNumber());
	}

	@Test
	public void tcpMediaConnectionSendsInfoAndReadsDollarFrames() throws Exception {
		LinkedList<RTPPacket> video = new LinkedList<RTPPacket>();
		LinkedList<RTPPacket> audio = new LinkedList<RTPPacket>();
		byte[] lock = new byte[1];
		VideoTCPSocket v = new VideoTCPSocket(video, audio, lock, null);
		v.registerListener(() -> { });
		RTPPacket v1, a1;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			assertTrue(v.createSocket("127.0.0.1", ss.getLocalPort(), 5000));
			// setUpRTPConn writes a request before any media flows. The server side reads its head
			// up to the blank line, then exactly Content-Length bytes of XML carrying the call id.
			assertTrue(v.setUpRTPConn("4711"));
			try (Socket c = ss.accept()) {
				InputStream in = c.getInputStream();
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				while (!head.toString("UTF-8").endsWith("\r\n\r\n"))
					head.write(in.read());
				String h = head.toString("UTF-8");
				assertTrue(h, h.startsWith("INFO zxvnms SIP/2.0\r\n"));
				int len = Integer.parseInt(h.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
				byte[] body = in.readNBytes(len);
				assertEquals(len, body.length);
				String xml = new String(body, StandardCharsets.UTF_8);
				assertTrue(xml, xml.contains("<callid>4711</callid>") && xml.endsWith("</Message>\r\n\r\n"));

				v.startThread();
				OutputStream out = c.getOutputStream();
				byte[] a = rtp(96, false, 7, 0x80000000L, 1, 0x65, 9, 9, 9);
				byte[] b = rtp(97, true, 3, 160, 2, 0xF0, 0x3C);
				// Each interleaved frame is '$', a channel byte and a 16-bit big-endian length,
				// followed by the RTP packet. Both packets are under 256 bytes, so only the low
				// length byte is set.
				byte[] frames = new byte[(4 + a.length) + (4 + b.length)];
				frames[0] = '$';
				frames[3] = (byte) a.length;
				System.arraycopy(a, 0, frames, 4, a.length);
				int o = 4 + a.length;
				frames[o] = '$';
				// Channel 2 must land in the audio list; the first frame keeps channel 0 and must
				// land in the video list.
				frames[o + 1] = 2;
				frames[o + 3] = (byte) b.length;
				System.arraycopy(b, 0, frames, o + 4, b.length);
				// split inside a header and inside a packet: reads gather what TCP hands over piecemeal
				out.write(frames, 0, 2);
				out.flush();
				Thread.sleep(100);
				// o + 6 lies two bytes into the second RTP packet, because o is its '$' and o + 4
				// its first RTP byte.
				out.write(frames, 2, o + 6 - 2);
				out.flush();
				Thread.sleep(100);
				out.write(frames, o + 6, frames.length - o - 6);
				out.flush();
				waitUntil(lock, () -> video.size() == 1 && audio.size() == 1);
				v1 = video.get(0);
				a1 = audio.get(0);
			}
		} finally {
			v.close();
		}
		assertEquals(7, v1.getSequenceNumber());
		assertEquals(0x80000000L, v1.getTimeStamp());
		assertArrayEquals(new byte[] { 0x65, 9, 9, 9 }, v1.getData());
		assertEquals(97, a1.getPayloadType());
		assertArrayEquals(new byte[] { (byte) 0xF0, 0x3C }, a1.getData());
	}

	/** Sends a NAL unit as FU-A fragments of at most 500 bytes; skip = a fragment left out (-1 none). */
	private static int sendFuA(RTPHandleH264 h, byte[] nal, int seq, long ts, int skip) {
		int n = 0;
		// pos starts at 1 because the NAL header byte is not sent; the receiver rebuilds it from
		// the two FU bytes. A 1201-byte NAL leaves 1200 bytes to send, which go out as fragments
		// of 500, 500 and 200 with n 0, 1 and 2.
		for (int pos = 1; pos < nal.length; pos += 500, n++) {
			int len = Math.min(500, nal.length - pos);
			byte[] frag = new byte[2 + len];
			// The FU indicator carries the NAL's F and NRI bits with type 28. The FU header sets
			// 0x80 on the first fragment and 0x40 on the last, plus the NAL's own 5-bit type.
			frag[0] = (byte) ((nal[0] & 0xE0) | 28);
			frag[1] = (byte) ((pos == 1 ? 0x80 : 0) | (pos + len == nal.length ? 0x40 : 0) | (nal[0] & 0x1F));
			System.arraycopy(nal, pos, frag, 2, len);
			if (n != skip)
				h.analyzeRtpData(frag, seq, ts, 96);
			// seq advances even for a skipped fragment, so the loss shows as a gap in sequence
			// numbers. The return value is the next unused number.
			seq++;
		}
		return seq;
	}

	@Test
	public void fuAFragmentsReassembleToADecodableFrameUnlessOneIsLost() throws Exception {
		Intent intent = new Intent("com.mibetro.ui.VideoPlayer").putExtra("url", "not rtsp");
		VideoPlayer vp = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		H264Clip clip = new H264Clip(MediaServer.DEFAULT_CLIP);
		byte[] idr = clip.getPictures().get(0).slices.get(0);
		assertTrue(clip.getPictures().get(0).idr && idr.length > 1000);
		RTPHandleH264 h = new RTPHandleH264(vp);
		List<byte[]> recorded = new ArrayList<byte[]>();
		// Keeps a copy of the first length bytes of each write, so the test sees exactly what the
		// recording received.
		vp.recorder = new Record3GP() {
			@Override
			public int writeStream(byte[] data, int length, int timeStamp) {
				recorded.add(Arrays.copyOf(data, length));
				return 0;
			}
		};
		vp.isRecording = true;
		assertEquals(0, h.initializeDecoder());
		try {
			h.analyzeRtpData(clip.getSps(), 1, 9000, 96);
			h.analyzeRtpData(clip.getPps(), 2, 9000, 96);
			// Fragment 1 of the first IDR is left out at timestamp 9000. The complete copy follows
			// at 18000, starting from the sequence number after the gap.
			int seq = sendFuA(h, idr, 3, 9000, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull("a picture with a lost fragment is not decoded", VideoPlayerTest.shownBitmap(vp));
			sendFuA(h, idr, seq, 18000, -1);
			assertTrue(VideoPlayerTest.waitFor(() -> VideoPlayerTest.shownBitmap(vp) != null));
			VideoPlayerTest.assertClipPicture(VideoPlayerTest.shownBitmap(vp));
			// the recording gets that picture alone, nothing of the one cut short
			byte[] last = recorded.get(recorded.size() - 1);
			assertEquals(idr.length, last.length);
			assertArrayEquals(Arrays.copyOfRange(idr, 1, idr.length), Arrays.copyOfRange(last, 1, last.length));
		} finally {
			vp.isRecording = false;
			h.releaseDecoder();
		}
	}

	@Test
	public void rtspUrlParts() {
		// After the path, &-separated parameters give C=1 for a controllable stream and CP for the
		// control port. Without CP the control port is 5060, and without a port the RTSP port is
		// 554.
		RtspUrl u = new RtspUrl("rtsp://127.0.0.1:8554/live/1001&C=1&CP=5062");
		assertEquals("127.0.0.1", u.getHost());
		assertEquals(8554, u.getPort());
		assertTrue(u.isControlable());
		assertEquals(5062, u.getControlPort());
		assertEquals("", u.getAuCode());

		// The access code comes from A= here and from sessionid= further down; it is empty when
		// neither is given.
		u = new RtspUrl("rtsp://10.1.2.3:554/s?A=00ab12&C=0&CP=5061");
		assertEquals("00ab12", u.getAuCode());
		assertFalse(u.isControlable());
		assertEquals(5061, u.getControlPort());

		u = new RtspUrl("rtsp://10.1.2.3/stream/1");
		assertEquals(554, u.getPort());
		assertEquals(5060, u.getControlPort());
		assertFalse(u.isControlable());
		assertEquals(8554, new RtspUrl("rtsp://10.1.2.3:8554").getPort());
		assertEquals("XYZ", new RtspUrl("rtsp://10.1.2.3:554/s?sessionid=XYZ&C=1&CP=5061").getAuCode());

		for (String bad : new String[] { "http://10.1.2.3:554/s", "rtsp://camera.local:554/s",
				"rtsp://10.1.2.255:554/s", "rtsp://1.2.3.4" }) {
			try {
				new RtspUrl(bad);
				throw new AssertionError(bad + " accepted");
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
	}

	@Test
	public void setupReplyWithHeadersAroundTransportGivesSessionAndServerPorts() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String base = "rtsp://127.0.0.1:" + ss.getLocalPort() + "/live/1";
			// Answers up to four requests on one connection, echoing each CSeq. It stops early
			// when the client closes before a full head arrives.
			Thread server = new Thread(() -> {
				try (Socket c = ss.accept()) {
					InputStream in = c.getInputStream();
					for (int n = 0; n < 4; n++) {
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						for (int b = 0; !head.toString("UTF-8").endsWith("\r\n\r\n") && (b = in.read()) >= 0;)
							head.write(b);
						String req = head.toString("UTF-8");
						if (!req.endsWith("\r\n\r\n"))
							return;
						String reply = "RTSP/1.0 200 OK\r\nCSeq: " + req.replaceAll("(?s).*CSeq: (\\d+).*", "$1") + "\r\n";
						if (req.startsWith("DESCRIBE")) {
							String sdp = "v=0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=1\r\n";
							reply += "Content-Base: " + base + "\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp;
						} else if (req.startsWith("SETUP")) {
							// Session and Transport sit among other headers, so the client must
							// find them by name rather than by position. server_port 6970-6971
							// gives the RTP port, then the RTCP port.
							reply += "Session: 4711\r\nDate: Wed, 16 Dec 2026 14:00:00 GMT\r\n"
									+ "Transport: RTP/AVP;unicast;client_port=10000-10001;server_port=6970-6971\r\n"
									+ "Server: MediaServer/1.0 (Linux; x86_64)\r\n\r\n";
						} else {
							reply += "\r\n";
						}
						c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					}
				} catch (java.io.IOException e) {
					// the client went away
				}
			});
			server.setDaemon(true);
			server.start();
			RTSPSocket rtsp = new RTSPSocket(base, 0, new Handler(Looper.getMainLooper()));
			try {
				boolean connected = rtsp.connect();
				assertTrue("connect fails with " + rtsp.getERRORCODE(), connected);
				assertEquals("4711", rtsp.getSessionId());
				assertEquals(6970, rtsp.getRemoteRTPPort());
				assertEquals(6971, rtsp.getRemoteRTCPPort());
			} finally {
				rtsp.close();
			}
		}
	}

	@Test
	public void rtcpCompoundPacketGivesItsSenderReport() {
		// Length fields count 32-bit words minus one: the SR's 6 means 28 bytes and the SDES's 3
		// means 16. The parser must step by these lengths to find the sender report in the 44-byte
		// compound.
		byte[] compound = { (byte) 0x80, (byte) 200, 0, 6, 0x12, 0x34, 0x56, 0x78, // SR: 7 words, SSRC
				0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0x23, 0x28, 0, 0, 0, 50, 0, 0, 0x30, 0x39, // NTP, RTP time 9000, 50 packets, 12345 bytes
				(byte) 0x81, (byte) 202, 0, 3, 0x12, 0x34, 0x56, 0x78, 1, 3, 'c', 'a', 'm', 0, 0, 0 }; // SDES: 4 words
		RtcpPacketManage m = new RtcpPacketManage();
		m.parseRtcpData(compound);
		RtcpPacketManage.Rtcp200Packet sr = m.getRtcp200Packet();
		assertNotNull("no sender report", sr);
		assertEquals(0x12345678L, sr.getSsrc());
		assertEquals(9000, sr.getTimestamp());
		assertEquals(50, sr.getSendPacketsNum());
		assertEquals(12345, sr.getSendBytesNum());
	}

	/** Hands the decoder the clip's SPS, PPS and first picture, each behind a start code. */
	private static void putFirstPicture(ZteH264Decode d, H264Clip clip) {
		for (byte[] nal : new byte[][] { clip.getSps(), clip.getPps(), clip.getPictures().get(0).slices.get(0) }) {
			byte[] b = new byte[4 + nal.length];
			// Bytes 0 to 3 form the 00 00 00 01 start code ahead of each NAL unit.
			b[3] = 1;
			System.arraycopy(nal, 0, b, 4, nal.length);
			d.putStream(b, b.length);
		}
	}

	@Test
	public void decoderReopenedLargerDecodesAtTheNewSize() throws Exception {
		H264Clip clip = new H264Clip(MediaServer.DEFAULT_CLIP);
		ZteH264Decode d = new ZteH264Decode();
		try {
			// The same SPS, PPS and picture go to a decoder first opened at 16x16, then closed and
			// reopened at 720x576. There decodeToBitmap must return 1 and the bitmap must match
			// the clip.
			assertEquals(0, d.open(16, 16, 1));
			putFirstPicture(d, clip);
			assertTrue("176x144 has no room at 16x16", d.decodeToBitmap() != 1);
			d.close();
			assertEquals(0, d.open(720, 576, 1));
			putFirstPicture(d, clip);
			assertEquals(1, d.decodeToBitmap());
			VideoPlayerTest.assertClipPicture(d.getBitmap());
		} finally {
			d.close();
		}
	}

	@Test
	public void decodeThreadClosedWhileWaitingForPacketsEnds() throws Exception {
		LinkedList<RTPPacket> list = new LinkedList<RTPPacket>();
		// With an empty list the thread blocks. Polling until its state is WAITING makes sure
		// close is called during a real wait and must wake it.
		DecoderThread dt = new DecoderThread(null, list, new byte[1]);
		dt.registerListener(() -> { });
		Thread t = new Thread(dt);
		t.setDaemon(true);
		t.start();
		waitUntil(new Object(), () -> t.getState() == Thread.State.WAITING);
		dt.close();
		// join waits at most 5 s; a thread still alive afterwards means close did not end the
		// wait.
		t.join(5000);
		assertFalse("the decode thread still waits after close", t.isAlive());
	}
}
