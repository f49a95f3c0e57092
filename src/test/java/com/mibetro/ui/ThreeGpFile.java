/*
 * Parses an MP4-style 3GP file read whole into memory. walk() steps through big-endian,
 * size-prefixed boxes, where each 32-bit size counts its own 8-byte header. It descends into
 * container boxes and fills fields from the leaf boxes it knows, skipping the rest.
 * firstPictureAnnexB() then uses the first chunk offset and the first sample size that walk()
 * stored to rebuild the first sample.
 */
package com.mibetro.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads what the tests check of a one-track 3GP file: brand, picture size, samples, their durations, the H.264 set-up. */
final class ThreeGpFile {
	String brand;
	int width, height;
	byte[] sps, pps;
	final List<Integer> sampleSizes = new ArrayList<Integer>();
	final List<Integer> syncSamples = new ArrayList<Integer>();
	final List<Integer> durations = new ArrayList<Integer>();
	/**
	 * File offset of the first chunk, taken from stco.
	 */
	private int firstOffset;
	private byte[] d;

	static ThreeGpFile read(File f) throws IOException {
		ThreeGpFile t = new ThreeGpFile();
		t.d = Files.readAllBytes(f.toPath());
		t.walk(0, t.d.length);
		return t;
	}

	private void walk(int from, int to) {
		ByteBuffer b = ByteBuffer.wrap(d);
		// Stops once fewer than 8 bytes, a box header, remain before the limit.
		for (int p = from; p + 8 <= to;) {
			int end = p + b.getInt(p), body = p + 8;
			String type = new String(d, p + 4, 4, StandardCharsets.US_ASCII);
			if (type.matches("moov|trak|mdia|minf|stbl")) {
				walk(body, end);
			} else if (type.equals("ftyp")) {
				brand = new String(d, body, 4, StandardCharsets.US_ASCII);
			} else if (type.equals("tkhd")) {
				// tkhd ends with width and height as 16.16 fixed point; the shift keeps whole
				// pixels, so 0x00B00000 >>> 16 gives 176.
				width = b.getInt(end - 8) >>> 16;
				height = b.getInt(end - 4) >>> 16;
			} else if (type.equals("stsd")) {
				// stsd has 4 bytes of version and flags and a 4-byte entry count before its sample
				// entries.
				walk(body + 8, end);
			} else if (type.equals("avc1")) {
				// An avc1 sample entry has 78 bytes of fixed fields before its child boxes.
				walk(body + 78, end);
			} else if (type.equals("avcC")) {
				// avcC has six header bytes before the first SPS length. Only the first SPS and
				// PPS are read, and the +1 skips the PPS count byte.
				int q = body + 6;
				sps = new byte[b.getShort(q) & 0xffff];
				System.arraycopy(d, q + 2, sps, 0, sps.length);
				q += 2 + sps.length + 1;
				pps = new byte[b.getShort(q) & 0xffff];
				System.arraycopy(d, q + 2, pps, 0, pps.length);
			} else if (type.equals("stts")) {
				// Each stts entry is a sample count and a duration, expanded to one duration per
				// sample: the entry (3, 9000) adds 9000 three times.
				for (int i = 0, n = b.getInt(body + 4); i < n; i++)
					for (int k = 0; k < b.getInt(body + 8 + 8 * i); k++)
						durations.add(b.getInt(body + 12 + 8 * i));
			} else if (type.equals("stss")) {
				for (int i = 0, n = b.getInt(body + 4); i < n; i++)
					syncSamples.add(b.getInt(body + 8 + 4 * i));
			} else if (type.equals("stsz")) {
				// The sample count is at body+8, and per-sample sizes start at body+12.
				for (int i = 0, n = b.getInt(body + 8); i < n; i++)
					sampleSizes.add(b.getInt(body) != 0 ? b.getInt(body + 4) : b.getInt(body + 12 + 4 * i));
			} else if (type.equals("stco")) {
				firstOffset = b.getInt(body + 8);
			}
			p = end;
		}
	}

	/** The first sample as an Annex-B stream with the track's SPS and PPS in front, as a decoder takes it. */
	byte[] firstPictureAnnexB() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] sc = { 0, 0, 0, 1 };
		out.write(sc, 0, 4);
		out.write(sps, 0, sps.length);
		out.write(sc, 0, 4);
		out.write(pps, 0, pps.length);
		ByteBuffer b = ByteBuffer.wrap(d);
		// Samples are taken as NAL units, each with a 4-byte length prefix; every unit is copied
		// behind its own start code.
		for (int p = firstOffset, end = firstOffset + sampleSizes.get(0); p < end; p += 4 + b.getInt(p)) {
			out.write(sc, 0, 4);
			out.write(d, p + 4, b.getInt(p));
		}
		return out.toByteArray();
	}
}
