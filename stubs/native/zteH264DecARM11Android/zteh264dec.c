/*
 * Stand-in for the vendor's native H.264 decoder library libzteH264DecARM11Android.so, written from the
 * calls of its Java wrapper com.minovo.H264VideoCodec.ZteH264Decode (and RTPHandleH264, which drives it).
 * The decoding itself is handed to libavcodec (H.264) and libswscale (to packed RGBA, A = 255).
 *
 * The wrapper has no handle field, so the decoder state is global to the library and guarded by one
 * mutex: open may run again without a close (the old state is closed first), close may come from another
 * thread, and every call after close returns an error.
 *
 * Data flow: putDecodeData appends Annex-B data (start code + NAL units) to a pending buffer;
 * decodeFrameToRgba sends the pending buffer to the decoder as one packet and returns exactly 1 when a
 * picture was written into the given array as w*h*4 RGBA bytes. Multi-slice pictures fed one slice at a
 * time are assembled by the decoder (AV_CODEC_FLAG2_CHUNKS); a picture is given out as soon as it is
 * complete (single thread, low delay).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/frame.h>
#include <libavutil/imgutils.h>
#include <libavutil/log.h>
#include <libswscale/swscale.h>

#define JNI_FN(name) Java_com_minovo_H264VideoCodec_ZteH264Decode_##name

/* Upper bound of data waiting for one decode call; more than this means decode is not being called. */
#define MAX_PENDING (8 * 1024 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *ctx;
static AVFrame *frame;
static AVPacket *pkt;
static struct SwsContext *sws;
static uint8_t *pending;
static int pendingLen, pendingCap;
static uint8_t *rgba;
static int rgbaCap;
static int width, height;

static void close_state(void)
{
	avcodec_free_context(&ctx);
	av_frame_free(&frame);
	av_packet_free(&pkt);
	sws_freeContext(sws);
	sws = NULL;
	av_freep(&pending);
	pendingLen = pendingCap = 0;
	free(rgba);
	rgba = NULL;
	rgbaCap = 0;
	width = height = 0;
}

JNIEXPORT jint JNICALL JNI_FN(openEncode)(JNIEnv *env, jobject self, jint w, jint h, jint backgroundClear)
{
	const AVCodec *codec;
	int ret = 0;

	(void)env; (void)self; (void)w; (void)h; (void)backgroundClear;
	pthread_mutex_lock(&lock);
	close_state();
	/* Slices of a picture arrive in separate calls: the decoder's notes on the part still missing are noise. */
	if (av_log_get_level() > AV_LOG_WARNING)
		av_log_set_level(AV_LOG_WARNING);
	codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	if (codec == NULL || (ctx = avcodec_alloc_context3(codec)) == NULL) {
		ret = -1;
		goto out;
	}
	ctx->thread_count = 1;
	ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
	ctx->flags2 |= AV_CODEC_FLAG2_CHUNKS;
	frame = av_frame_alloc();
	pkt = av_packet_alloc();
	if (frame == NULL || pkt == NULL || avcodec_open2(ctx, codec, NULL) < 0)
		ret = -2;
out:
	if (ret < 0)
		close_state();
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(closeEncode)(JNIEnv *env, jobject self)
{
	int ret;

	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	ret = ctx != NULL ? 0 : -1;
	close_state();
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(putDecodeData)(JNIEnv *env, jobject self, jbyteArray data, jint size)
{
	int ret = 0;

	(void)self;
	if (data == NULL || size < 0 || size > (*env)->GetArrayLength(env, data))
		return -1;
	pthread_mutex_lock(&lock);
	if (ctx == NULL) {
		ret = -1;
		goto out;
	}
	if (pendingLen + size > MAX_PENDING) {
		pendingLen = 0;
		ret = -2;
		goto out;
	}
	if (pendingLen + size + AV_INPUT_BUFFER_PADDING_SIZE > pendingCap) {
		int cap = (pendingLen + size) * 2 + AV_INPUT_BUFFER_PADDING_SIZE;
		uint8_t *p = av_realloc(pending, cap);
		if (p == NULL) {
			ret = -3;
			goto out;
		}
		pending = p;
		pendingCap = cap;
	}
	(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)pending + pendingLen);
	pendingLen += size;
	memset(pending + pendingLen, 0, AV_INPUT_BUFFER_PADDING_SIZE);
out:
	pthread_mutex_unlock(&lock);
	return ret;
}

/* Converts the decoded frame to packed RGBA into the Java array; 1 on success. */
static int write_rgba(JNIEnv *env, jbyteArray image)
{
	int size = frame->width * frame->height * 4;
	uint8_t *dst[4];
	int stride[4];

	width = frame->width;
	height = frame->height;
	if (image == NULL || (jlong)frame->width * frame->height * 4 > (*env)->GetArrayLength(env, image))
		return -4;
	sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format,
			frame->width, frame->height, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL);
	if (sws == NULL)
		return -5;
	if (size > rgbaCap) {
		uint8_t *p = realloc(rgba, size);
		if (p == NULL)
			return -6;
		rgba = p;
		rgbaCap = size;
	}
	av_image_fill_arrays(dst, stride, rgba, AV_PIX_FMT_RGBA, frame->width, frame->height, 1);
	sws_scale(sws, (const uint8_t * const *)frame->data, frame->linesize, 0, frame->height, dst, stride);
	(*env)->SetByteArrayRegion(env, image, 0, size, (const jbyte *)rgba);
	return 1;
}

JNIEXPORT jint JNICALL JNI_FN(decodeFrameToRgba)(JNIEnv *env, jobject self, jbyteArray image)
{
	int ret = 0, got = 0;

	(void)self;
	pthread_mutex_lock(&lock);
	if (ctx == NULL) {
		ret = -1;
		goto out;
	}
	if (pendingLen == 0)
		goto out;
	pkt->data = pending;
	pkt->size = pendingLen;
	ret = avcodec_send_packet(ctx, pkt);
	pkt->data = NULL;
	pkt->size = 0;
	pendingLen = 0;
	if (ret < 0 && ret != AVERROR(EAGAIN)) {
		ret = -2;
		goto out;
	}
	ret = 0;
	/* Keep only the newest picture; all are taken so that the decoder never stalls. */
	for (;;) {
		int r = avcodec_receive_frame(ctx, frame);
		if (r < 0)
			break;
		ret = write_rgba(env, image);
		got = 1;
		av_frame_unref(frame);
	}
	if (!got)
		ret = 0;
out:
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(imageWidth)(JNIEnv *env, jobject self)
{
	int ret;

	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	ret = ctx != NULL ? width : -1;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(imageHeight)(JNIEnv *env, jobject self)
{
	int ret;

	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	ret = ctx != NULL ? height : -1;
	pthread_mutex_unlock(&lock);
	return ret;
}

/* The YUV and direct-bitmap paths are not used by the app; they report an error. */
JNIEXPORT jint JNICALL JNI_FN(decodeFrameToYuv)(JNIEnv *env, jobject self, jbyteArray image)
{
	(void)env; (void)self; (void)image;
	return -1;
}

JNIEXPORT void JNICALL JNI_FN(convertYuvToBmp)(JNIEnv *env, jobject self, jbyteArray image, jobject bitmap)
{
	(void)env; (void)self; (void)image; (void)bitmap;
}

JNIEXPORT jint JNICALL JNI_FN(decodeFrameToBmp)(JNIEnv *env, jobject self, jobject bitmap)
{
	(void)env; (void)self; (void)bitmap;
	return -1;
}
