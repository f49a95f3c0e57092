/*
 * Stand-in for the camera/media server (the real one can't be had): the H.264 source. It reads an
 * Annex-B elementary stream, splits it into NAL units, groups the slices into pictures (access units)
 * and keeps the clip's SPS and PPS, which the streamer sends before every IDR picture. The frame rate
 * and picture size are read from the SPS when it carries them.
 */
package mediastub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class H264Clip {

	/** One picture: its slice NAL units (no start codes), in stream order. */
	public static final class Picture {
		public final List<byte[]> slices = new ArrayList<>();
		public boolean idr;
	}

	private final List<Picture> pictures = new ArrayList<>();
	private byte[] sps;
	private byte[] pps;
	private double frameRate = 0;
	private int width;
	private int height;

	public H264Clip(Path file) throws IOException {
		byte[] data = Files.readAllBytes(file);
		Picture current = null;
		for (byte[] nal : splitNals(data)) {
			int type = nal[0] & 0x1F;
			if (type == 7) {
				if (sps == null) {
					sps = nal;
					readSps(nal);
				}
				current = null;
			} else if (type == 8) {
				if (pps == null)
					pps = nal;
				current = null;
			} else if (type == 9 || type == 6) {
				// access unit delimiter or SEI: starts a new picture, not sent
				current = null;
			} else if (type >= 1 && type <= 5) {
				// first_mb_in_slice == 0 (ue(v) "1") starts a new picture
				boolean firstSlice = nal.length > 1 && (nal[1] & 0x80) != 0;
				if (current == null || (firstSlice && !current.slices.isEmpty())) {
					current = new Picture();
					pictures.add(current);
				}
				current.slices.add(nal);
				if (type == 5)
					current.idr = true;
			}
		}
		// Playback starts at an IDR picture.
		while (!pictures.isEmpty() && !pictures.get(0).idr)
			pictures.remove(0);
		if (pictures.isEmpty() || sps == null || pps == null)
			throw new IOException(file + ": no SPS, PPS and IDR picture in this H.264 Annex-B clip");
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	public byte[] getSps() {
		return sps;
	}

	public byte[] getPps() {
		return pps;
	}

	/** Frames per second from the SPS timing info, or 0 when it has none. */
	public double getFrameRate() {
		return frameRate;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	static List<byte[]> splitNals(byte[] d) {
		List<byte[]> out = new ArrayList<>();
		int start = -1;
		int i = 0;
		while (i + 2 < d.length) {
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
				if (start >= 0)
					addNal(out, d, start, i);
				i += 3;
				start = i;
			} else {
				i++;
			}
		}
		if (start >= 0)
			addNal(out, d, start, d.length);
		return out;
	}

	private static void addNal(List<byte[]> out, byte[] d, int from, int to) {
		// trailing zero bytes belong to the next start code (00 00 00 01) or are padding
		while (to > from && d[to - 1] == 0)
			to--;
		if (to > from) {
			byte[] nal = new byte[to - from];
			System.arraycopy(d, from, nal, 0, nal.length);
			out.add(nal);
		}
	}

	/** Reads picture size and VUI timing from the SPS (H.264 7.3.2.1.1, E.1.1). */
	private void readSps(byte[] nal) {
		try {
			Bits b = new Bits(unescape(nal), 1);
			int profile = b.u(8);
			b.u(16); // constraint flags, level
			b.ue(); // seq_parameter_set_id
			int chroma = 1;
			if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
					|| profile == 83 || profile == 86 || profile == 118 || profile == 128
					|| profile == 138 || profile == 139 || profile == 134 || profile == 135) {
				chroma = b.ue();
				if (chroma == 3)
					b.u(1);
				b.ue();
				b.ue();
				b.u(1);
				if (b.u(1) == 1) {
					for (int i = 0; i < (chroma == 3 ? 12 : 8); i++) {
						if (b.u(1) == 1) {
							int size = i < 6 ? 16 : 64, last = 8, next = 8;
							for (int j = 0; j < size; j++) {
								if (next != 0)
									next = (last + b.se() + 256) % 256;
								last = next == 0 ? last : next;
							}
						}
					}
				}
			}
			b.ue(); // log2_max_frame_num_minus4
			int pocType = b.ue();
			if (pocType == 0) {
				b.ue();
			} else if (pocType == 1) {
				b.u(1);
				b.se();
				b.se();
				int n = b.ue();
				for (int i = 0; i < n; i++)
					b.se();
			}
			b.ue(); // max_num_ref_frames
			b.u(1);
			int wMbs = b.ue() + 1;
			int hMaps = b.ue() + 1;
			int frameMbsOnly = b.u(1);
			if (frameMbsOnly == 0)
				b.u(1);
			b.u(1);
			int cl = 0, cr = 0, ct = 0, cb = 0;
			if (b.u(1) == 1) {
				cl = b.ue();
				cr = b.ue();
				ct = b.ue();
				cb = b.ue();
			}
			int cropX = chroma == 1 || chroma == 2 ? 2 : 1;
			int cropY = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
			width = wMbs * 16 - cropX * (cl + cr);
			height = (2 - frameMbsOnly) * hMaps * 16 - cropY * (ct + cb);
			if (b.u(1) == 1) { // vui_parameters_present_flag
				if (b.u(1) == 1 && b.u(8) == 255)
					b.u(32);
				if (b.u(1) == 1)
					b.u(1);
				if (b.u(1) == 1) {
					b.u(4);
					if (b.u(1) == 1)
						b.u(24);
				}
				if (b.u(1) == 1) {
					b.ue();
					b.ue();
				}
				if (b.u(1) == 1) {
					long units = b.u(32) & 0xFFFFFFFFL;
					long scale = b.u(32) & 0xFFFFFFFFL;
					if (units > 0 && scale > 0)
						frameRate = scale / (2.0 * units);
				}
			}
		} catch (RuntimeException e) {
			// an SPS this reader does not follow: the command line's or the default rate is used
		}
	}

	private static byte[] unescape(byte[] nal) {
		byte[] out = new byte[nal.length];
		int n = 0, zeros = 0;
		for (byte v : nal) {
			if (zeros >= 2 && v == 3) {
				zeros = 0;
				continue;
			}
			zeros = v == 0 ? zeros + 1 : 0;
			out[n++] = v;
		}
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	private static final class Bits {
		private final byte[] d;
		private int pos;

		Bits(byte[] d, int startByte) {
			this.d = d;
			this.pos = startByte * 8;
		}

		int u(int n) {
			int v = 0;
			for (int i = 0; i < n; i++) {
				if (pos >= d.length * 8)
					throw new IllegalStateException("SPS ends early");
				v = (v << 1) | ((d[pos >> 3] >> (7 - (pos & 7))) & 1);
				pos++;
			}
			return v;
		}

		int ue() {
			int zeros = 0;
			while (u(1) == 0)
				zeros++;
			return (1 << zeros) - 1 + (zeros == 0 ? 0 : u(zeros));
		}

		int se() {
			int k = ue();
			return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
		}
	}
}
