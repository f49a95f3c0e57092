/*
 * Stand-in for the vendor's native AMR-NB codec library libAmrNbEnDecode.so, written from the calls of its
 * Java wrapper com.minovo.amrlib.AMRNBEnDecode (and RTPHandleH264, which decodes one frame per call).
 * The coding itself is handed to libopencore-amrnb.
 *
 * Frames are in storage format: one header byte (FT << 3) | (Q << 2), then the speech bits of mode FT.
 * PCM is 160 samples of 16-bit little-endian mono at 8 kHz (320 bytes) per frame.
 * The wrapper has no handle field, so the decoder and encoder states are global, each guarded by a mutex.
 * init starts afresh when already initialised; decode/encode before init (or after exit) do nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrnb/interf_enc.h>

#define JNI_FN(name) Java_com_minovo_amrlib_AMRNBEnDecode_##name

#define PCM_SAMPLES 160
#define PCM_BYTES (PCM_SAMPLES * 2)
#define MAX_FRAME 32	/* header byte + 31 speech bytes of mode 12.2 */

/* Speech bytes after the header byte, per frame type (0-7 speech modes, 8 SID, 15 no data). */
static const int frameSizes[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

static pthread_mutex_t decLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t encLock = PTHREAD_MUTEX_INITIALIZER;
static void *decoder;
static void *encoder;

JNIEXPORT void JNICALL JNI_FN(amr_1decoder_1init)(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	pthread_mutex_lock(&decLock);
	if (decoder != NULL)
		Decoder_Interface_exit(decoder);
	decoder = Decoder_Interface_init();
	pthread_mutex_unlock(&decLock);
}

JNIEXPORT void JNICALL JNI_FN(amr_1decoder_1decode)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint format)
{
	unsigned char frame[MAX_FRAME];
	short pcm[PCM_SAMPLES];
	jbyte bytes[PCM_BYTES];
	int inLen, need, i;

	(void)self;
	if (in == NULL || out == NULL || (*env)->GetArrayLength(env, out) < PCM_BYTES)
		return;
	inLen = (*env)->GetArrayLength(env, in);
	if (inLen < 1)
		return;
	/* The library reads as many bytes as the header's mode says: give it a full, zero-padded frame. */
	memset(frame, 0, sizeof(frame));
	(*env)->GetByteArrayRegion(env, in, 0, 1, (jbyte *)frame);
	need = 1 + frameSizes[(frame[0] >> 3) & 0x0f];
	if (need > inLen)
		need = inLen;
	(*env)->GetByteArrayRegion(env, in, 0, need, (jbyte *)frame);

	pthread_mutex_lock(&decLock);
	if (decoder == NULL) {
		pthread_mutex_unlock(&decLock);
		return;
	}
	Decoder_Interface_Decode(decoder, frame, pcm, format);
	pthread_mutex_unlock(&decLock);

	for (i = 0; i < PCM_SAMPLES; i++) {
		bytes[2 * i] = (jbyte)(pcm[i] & 0xff);
		bytes[2 * i + 1] = (jbyte)((pcm[i] >> 8) & 0xff);
	}
	(*env)->SetByteArrayRegion(env, out, 0, PCM_BYTES, bytes);
}

JNIEXPORT void JNICALL JNI_FN(amr_1decoder_1exit)(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	pthread_mutex_lock(&decLock);
	if (decoder != NULL)
		Decoder_Interface_exit(decoder);
	decoder = NULL;
	pthread_mutex_unlock(&decLock);
}

JNIEXPORT void JNICALL JNI_FN(amr_1encoder_1init)(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	pthread_mutex_lock(&encLock);
	if (encoder != NULL)
		Encoder_Interface_exit(encoder);
	encoder = Encoder_Interface_init(0);
	pthread_mutex_unlock(&encLock);
}

/* in: 320 bytes of 16-bit little-endian PCM; out: one storage-format frame (up to 32 bytes). */
JNIEXPORT void JNICALL JNI_FN(amr_1encoder_1encode)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint mode, jint forcespeech)
{
	unsigned char bytes[PCM_BYTES];
	unsigned char frame[MAX_FRAME + 32];
	short pcm[PCM_SAMPLES];
	int i, n;

	(void)self;
	if (in == NULL || out == NULL || mode < MR475 || mode > MR122 || (*env)->GetArrayLength(env, in) < PCM_BYTES)
		return;
	(*env)->GetByteArrayRegion(env, in, 0, PCM_BYTES, (jbyte *)bytes);
	for (i = 0; i < PCM_SAMPLES; i++)
		pcm[i] = (short)(bytes[2 * i] | (bytes[2 * i + 1] << 8));

	pthread_mutex_lock(&encLock);
	if (encoder == NULL) {
		pthread_mutex_unlock(&encLock);
		return;
	}
	n = Encoder_Interface_Encode(encoder, (enum Mode)mode, pcm, frame, forcespeech);
	pthread_mutex_unlock(&encLock);

	if (n > 0 && n <= (*env)->GetArrayLength(env, out))
		(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)frame);
}

JNIEXPORT void JNICALL JNI_FN(amr_1encoder_1_1exit)(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	pthread_mutex_lock(&encLock);
	if (encoder != NULL)
		Encoder_Interface_exit(encoder);
	encoder = NULL;
	pthread_mutex_unlock(&encLock);
}
