/*
 * Test-data tool for the stand-in camera/media server (stubs/mediaserver): Debian's ffmpeg has no
 * AMR-NB encoder, so this turns 8 kHz mono s16le PCM on stdin into an AMR-NB storage-format file
 * ("#!AMR\n" + one header byte and the speech bytes per 20 ms frame) on stdout with libopencore-amrnb.
 * Build and use (the clip commands are in ../java/mediastub/MediaServer.java):
 *   gcc -O2 -o /tmp/mkamr mkamr.c -lopencore-amrnb
 *   ffmpeg -f lavfi -i sine=frequency=440:beep_factor=4:duration=2 -ar 8000 -ac 1 -f s16le - | /tmp/mkamr > tone.amr
 */
#include <stdio.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

int main(void)
{
	short pcm[160];
	unsigned char out[64];
	void *enc = Encoder_Interface_init(0);
	fwrite("#!AMR\n", 1, 6, stdout);
	for (;;) {
		size_t n = fread(pcm, sizeof(short), 160, stdin);
		if (n == 0)
			break;
		if (n < 160)
			memset(pcm + n, 0, (160 - n) * sizeof(short));
		int len = Encoder_Interface_Encode(enc, MR122, pcm, out, 0);
		if (len > 0)
			fwrite(out, 1, (size_t)len, stdout);
	}
	Encoder_Interface_exit(enc);
	return 0;
}
