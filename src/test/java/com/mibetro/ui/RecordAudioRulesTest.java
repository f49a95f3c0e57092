package com.mibetro.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.mibetro.socket.RTPHandleH264;
import com.minovo.H264VideoCodec.ZteH264Decode;
import com.minovo.amrlib.AMRNBEnDecode;
import com.minovo.record.Record3GP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastub.H264Clip;
import mediastub.MediaServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the player's audio and recording: AMR-NB frame sizes per mode, the recorder waiting for SPS/PPS/IDR. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VideoPlayer vp;
	private RTPHandleH264 rtp;
	private final List<byte[]> pcm = new ArrayList<byte[]>();

	@Before
	public void setUp() {
		// The player as RTPHandleH264 sees it (its handler, its recorder fields), without its screen.
		vp = Robolectric.buildActivity(VideoPlayer.class, new Intent()).get();
		ReflectionHelpers.setStaticField(VideoPlayer.class, "imageHandler", new VideoPlayer.ImageHandler(vp) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 256)
					pcm.add((byte[]) msg.obj);
			}
		});
		rtp = new RTPHandleH264(vp);
		assertEquals(0, rtp.initializeDecoder());
	}

	/** One octet-aligned RTP payload (RFC 4867): CMR, the TOC entries, then the speech bytes; frames in storage format. */
	private static byte[] amrPayload(List<byte[]> frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xF0);
		for (int i = 0; i < frames.size(); i++)
			out.write((frames.get(i)[0] & 0x7C) | (i < frames.size() - 1 ? 0x80 : 0));
		for (byte[] f : frames)
			out.write(f, 1, f.length - 1);
		return out.toByteArray();
	}

	@Test
	public void amrFrameSizesPerMode() {
		// Speech bits per mode 4.75 ... 12.2 kbit/s (3GPP TS 26.101), whole bytes per frame.
		int[] bits = { 95, 103, 118, 134, 148, 159, 204, 244 };
		AMRNBEnDecode enc = new AMRNBEnDecode();
		enc.initialize_encode();
		List<byte[]> warmUp = new ArrayList<byte[]>(), modes = new ArrayList<byte[]>();
		for (int n = 0; n < 18; n++) {
			byte[] in = new byte[320];
			for (int i = 0; i < 160; i++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 160 + i) / 8000));
				in[2 * i] = (byte) s;
				in[2 * i + 1] = (byte) (s >> 8);
			}
			int mode = n < 10 ? 7 : n - 10;
			byte[] out = new byte[32];
			enc.encode(in, out, mode, 0);
			assertEquals(mode, (out[0] >> 3) & 0x0F);
			(n < 10 ? warmUp : modes).add(Arrays.copyOf(out, 1 + (bits[mode] + 7) / 8));
		}
		modes.add(new byte[] { 15 << 3 | 4 }); // NO_DATA: a TOC entry without speech bytes

		rtp.analyzeAmrnbData(amrPayload(warmUp), 1, 0);
		rtp.analyzeAmrnbData(amrPayload(modes), 2, 1600);
		shadowOf(Looper.getMainLooper()).idle();

		// Each frame, cut out of the packets by its mode's size, decodes as the same frame given alone.
		AMRNBEnDecode ref = new AMRNBEnDecode();
		ref.initialize_decode();
		List<byte[]> all = new ArrayList<byte[]>(warmUp);
		all.addAll(modes);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (byte[] f : all) {
			byte[] out = new byte[320];
			ref.decode(f, out, 0);
			expected.write(out, 0, 320);
		}
		assertEquals(2, pcm.size());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		got.write(pcm.get(0), 0, pcm.get(0).length);
		got.write(pcm.get(1), 0, pcm.get(1).length);
		assertEquals(19 * 320, got.size());
		assertArrayEquals(expected.toByteArray(), got.toByteArray());
	}

	@Test
	public void recorderWaitsForSpsPpsIdr() throws Exception {
		H264Clip clip = new H264Clip(MediaServer.DEFAULT_CLIP);
		List<H264Clip.Picture> pics = clip.getPictures();
		assertEquals(20, pics.size());
		assertTrue(pics.get(0).idr && pics.get(10).idr && !pics.get(5).idr);
		int seq = 1;
		long origin = 0xFFFFFFFFL - 5 * 9000; // the 32-bit RTP clock wraps while recording
		for (int i = 0; i < pics.size(); i++) {
			if (i == 5) { // recording starts in the middle of a group of pictures
				vp.recorder = new Record3GP();
				vp.recorder.create(10);
				vp.recorder.setFilePath(tmp.getRoot() + "/");
				vp.recorder.setFileName("r.3gp");
				vp.recorder.startRecord();
				vp.isRecording = true;
			}
			long ts = (origin + i * 9000L) & 0xFFFFFFFFL;
			List<byte[]> nals = new ArrayList<byte[]>();
			if (pics.get(i).idr) {
				nals.add(clip.getSps());
				nals.add(clip.getPps());
			}
			nals.addAll(pics.get(i).slices);
			for (byte[] nal : nals)
				rtp.analyzeH264Data(nal, seq++, ts);
		}
		vp.isRecording = false;
		vp.recorder.stopRecord();
		vp.recorder.destroy();

		// Pictures 5-9 came before any SPS/PPS/IDR of the recording: the file holds 10-19, from the IDR on.
		ThreeGpFile f = ThreeGpFile.read(new File(tmp.getRoot(), "r.3gp"));
		assertTrue(f.brand, f.brand.startsWith("3gp"));
		assertEquals(176, f.width);
		assertEquals(144, f.height);
		assertEquals(10, f.sampleSizes.size());
		assertEquals(Arrays.asList(1), f.syncSamples);
		assertEquals(Arrays.asList(9000, 9000, 9000, 9000, 9000, 9000, 9000, 9000, 9000, 9000), f.durations);

		// A decoder reads the recording's first picture.
		rtp.releaseDecoder();
		ZteH264Decode dec = new ZteH264Decode();
		assertTrue(dec.open(720, 576, 1) >= 0);
		byte[] first = f.firstPictureAnnexB();
		dec.putStream(first, first.length);
		assertEquals(1, dec.decodeToBitmap());
		assertEquals(176, dec.getBitmap().getWidth());
		dec.close();
	}
}
