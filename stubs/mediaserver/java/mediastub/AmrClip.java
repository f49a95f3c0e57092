/*
 * Stand-in for the camera/media server (the real one can't be had): the AMR-NB source. It reads an
 * AMR-NB storage-format file ("#!AMR\n", then per 20 ms frame one header byte (FT<<3)|(Q<<2) and the
 * frame's speech bytes) into frames, which the streamer sends octet-aligned (RFC 4867) with RTP.
 */
package mediastub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class AmrClip {

	/** Speech bytes per frame type (FT), as the client's depacketizer counts them. */
	static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	/** One 20 ms frame: its storage header byte (FT and Q bits) and speech bytes. */
	public static final class Frame {
		public final int header;
		public final byte[] speech;

		Frame(int header, byte[] speech) {
			this.header = header;
			this.speech = speech;
		}
	}

	private static final byte[] MAGIC = "#!AMR\n".getBytes();
	private final List<Frame> frames = new ArrayList<>();

	public AmrClip(Path file) throws IOException {
		byte[] d = Files.readAllBytes(file);
		if (d.length < MAGIC.length)
			throw new IOException(file + ": not an AMR-NB file");
		for (int i = 0; i < MAGIC.length; i++)
			if (d[i] != MAGIC[i])
				throw new IOException(file + ": not an AMR-NB file (no #!AMR header)");
		int pos = MAGIC.length;
		while (pos < d.length) {
			int header = d[pos] & 0xFF;
			int size = FRAME_SIZES[(header >> 3) & 0x0F];
			if (pos + 1 + size > d.length)
				break;
			byte[] speech = new byte[size];
			System.arraycopy(d, pos + 1, speech, 0, size);
			frames.add(new Frame(header & 0x7C, speech));
			pos += 1 + size;
		}
		if (frames.isEmpty())
			throw new IOException(file + ": no AMR-NB frames");
	}

	public List<Frame> getFrames() {
		return frames;
	}
}
