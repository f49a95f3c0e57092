/*
 * Stand-in for the vendor's native recorder library librecord3GP.so, written from the calls of its Java
 * wrapper com.minovo.record.Record3GP (driven by VideoPlayer and RTPHandleH264). The file is written
 * through libavformat's 3gp muxer: one H.264 video track, time base 1/90000, no audio (the app never
 * hands the recorder any audio, so create3GP's audio type is only kept).
 *
 * Order of calls: create3GP(audioType), setPath(dir ending in "/"), setName(file name), start(),
 * inputStream(...) from the decoder thread, stop() and destroy3GP() from the UI thread. The output
 * file is path + name; it is opened when the first recordable picture arrives and finished by stop()
 * (or by destroy3GP() if stop was not called).
 *
 * inputStream gets one NAL unit per call, without start code (header byte included), the number of
 * valid bytes, and the packet's 90 kHz RTP timestamp cast to int. Input before start() is ignored.
 * Recording begins once an SPS, a PPS and then an IDR slice have arrived; SPS and PPS become the
 * track's decoder configuration. NAL units with equal timestamps form one sample (a key sample if it
 * holds an IDR slice); timestamps are rebased on the first sample's with an unsigned 32-bit
 * difference, so any origin and a wrap are fine.
 *
 * The wrapper has no handle field: the state is global and guarded by one mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/avstring.h>

#define JNI_FN(name) Java_com_minovo_record_Record3GP_##name

#define NAL_IDR 5
#define NAL_SPS 7
#define NAL_PPS 8
#define MAX_SAMPLE (8 * 1024 * 1024)
#define DEFAULT_DURATION 3600	/* 1/25 s at 90 kHz, for a last sample whose successor is unknown */

static const uint8_t startCode[4] = { 0, 0, 0, 1 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *path, *name;
static int audioType;
static int started;

static uint8_t *sps, *pps;
static int spsLen, ppsLen;

static AVFormatContext *oc;
static AVStream *st;
static uint32_t firstTs;
static int64_t lastPts = -1, lastDuration = DEFAULT_DURATION;

/* The sample being gathered (Annex-B), its timestamp and whether it holds an IDR slice. */
static uint8_t *sample;
static int sampleLen, sampleCap;
static uint32_t sampleTs;
static int sampleKey;

static int append(uint8_t **buf, int *len, int *cap, const uint8_t *data, int n)
{
	if (*len + n + AV_INPUT_BUFFER_PADDING_SIZE > *cap) {
		int c = (*len + n) * 2 + AV_INPUT_BUFFER_PADDING_SIZE;
		uint8_t *p = av_realloc(*buf, c);
		if (p == NULL)
			return -1;
		*buf = p;
		*cap = c;
	}
	memcpy(*buf + *len, data, n);
	*len += n;
	memset(*buf + *len, 0, AV_INPUT_BUFFER_PADDING_SIZE);
	return 0;
}

static void keep(uint8_t **dst, int *dstLen, const uint8_t *nal, int n)
{
	av_free(*dst);
	*dst = av_malloc(n);
	*dstLen = 0;
	if (*dst != NULL) {
		memcpy(*dst, nal, n);
		*dstLen = n;
	}
}

/* Picture size from SPS + PPS + IDR slice, through libavcodec's H.264 parser. */
static void picture_size(const uint8_t *data, int len, int *w, int *h)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	AVCodecParserContext *parser = av_parser_init(AV_CODEC_ID_H264);
	AVCodecContext *avctx = avcodec_alloc_context3(codec);
	uint8_t *out;
	int outLen;

	*w = *h = 0;
	if (parser != NULL && avctx != NULL) {
		parser->flags |= PARSER_FLAG_COMPLETE_FRAMES;
		av_parser_parse2(parser, avctx, &out, &outLen, data, len, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
		*w = parser->width;
		*h = parser->height;
	}
	av_parser_close(parser);
	avcodec_free_context(&avctx);
}

static void free_output(void)
{
	if (oc != NULL) {
		if (!(oc->oformat->flags & AVFMT_NOFILE))
			avio_closep(&oc->pb);
		avformat_free_context(oc);
	}
	oc = NULL;
	st = NULL;
}

/* Opens path + name and writes the header, with the first sample (SPS, PPS, IDR) in `first`. */
static int open_output(const uint8_t *first, int firstLen)
{
	char *file;
	AVCodecParameters *par;
	int w, h, ret;

	if (path == NULL || name == NULL)
		return -1;
	file = av_asprintf("%s%s", path, name);
	if (file == NULL)
		return -1;
	ret = avformat_alloc_output_context2(&oc, NULL, "3gp", file);
	if (ret < 0 || oc == NULL)
		goto fail;
	st = avformat_new_stream(oc, NULL);
	if (st == NULL)
		goto fail;
	st->time_base = (AVRational){ 1, 90000 };
	par = st->codecpar;
	par->codec_type = AVMEDIA_TYPE_VIDEO;
	par->codec_id = AV_CODEC_ID_H264;
	picture_size(first, firstLen, &w, &h);
	par->width = w;
	par->height = h;
	par->extradata = av_mallocz(8 + spsLen + ppsLen + AV_INPUT_BUFFER_PADDING_SIZE);
	if (par->extradata == NULL)
		goto fail;
	memcpy(par->extradata, startCode, 4);
	memcpy(par->extradata + 4, sps, spsLen);
	memcpy(par->extradata + 4 + spsLen, startCode, 4);
	memcpy(par->extradata + 8 + spsLen, pps, ppsLen);
	par->extradata_size = 8 + spsLen + ppsLen;
	if (avio_open(&oc->pb, file, AVIO_FLAG_WRITE) < 0)
		goto fail;
	if (avformat_write_header(oc, NULL) < 0)
		goto fail;
	av_free(file);
	lastPts = -1;
	lastDuration = DEFAULT_DURATION;
	return 0;
fail:
	free_output();
	av_free(file);
	return -1;
}

/* Writes the gathered sample; nextTs is the following sample's timestamp when known (hasNext). */
static int write_sample(int hasNext, uint32_t nextTs)
{
	AVPacket *pkt;
	int64_t pts, duration;
	int ret;

	if (sampleLen == 0 || oc == NULL)
		return 0;
	pts = (uint32_t)(sampleTs - firstTs);
	if (pts <= lastPts)
		pts = lastPts + 1;
	duration = hasNext ? (int64_t)(uint32_t)(nextTs - firstTs) - pts : lastDuration;
	if (duration <= 0)
		duration = 1;
	pkt = av_packet_alloc();
	if (pkt == NULL)
		return -1;
	pkt->data = sample;
	pkt->size = sampleLen;
	pkt->stream_index = st->index;
	pkt->pts = pkt->dts = pts;
	pkt->duration = duration;
	if (sampleKey)
		pkt->flags |= AV_PKT_FLAG_KEY;
	av_packet_rescale_ts(pkt, (AVRational){ 1, 90000 }, st->time_base);
	ret = av_write_frame(oc, pkt);
	av_packet_free(&pkt);
	lastPts = pts;
	lastDuration = duration;
	sampleLen = 0;
	sampleKey = 0;
	return ret < 0 ? -1 : 0;
}

/* Finishes the file if one is open; 0 when a file was written. */
static int finish(void)
{
	int ret = -1;

	if (oc != NULL) {
		write_sample(0, 0);
		ret = av_write_trailer(oc) < 0 ? -1 : 0;
		free_output();
	}
	started = 0;
	sampleLen = 0;
	sampleKey = 0;
	av_freep(&sps);
	av_freep(&pps);
	spsLen = ppsLen = 0;
	return ret;
}

static void set_string(JNIEnv *env, jstring s, char **dst)
{
	const char *chars = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;

	pthread_mutex_lock(&lock);
	free(*dst);
	*dst = chars != NULL ? strdup(chars) : NULL;
	pthread_mutex_unlock(&lock);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL JNI_FN(setPath)(JNIEnv *env, jobject self, jstring value)
{
	(void)self;
	set_string(env, value, &path);
}

JNIEXPORT void JNICALL JNI_FN(setName)(JNIEnv *env, jobject self, jstring value)
{
	(void)self;
	set_string(env, value, &name);
}

JNIEXPORT jint JNICALL JNI_FN(create3GP)(JNIEnv *env, jobject self, jint type)
{
	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	finish();
	audioType = type;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL JNI_FN(destroy3GP)(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	finish();
	av_freep(&sample);
	sampleCap = 0;
	free(path);
	free(name);
	path = name = NULL;
	audioType = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL JNI_FN(start)(JNIEnv *env, jobject self)
{
	int ret = 0;

	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	if (path == NULL || name == NULL)
		ret = -1;
	else if (!started && oc == NULL)
		started = 1;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(stop)(JNIEnv *env, jobject self)
{
	int ret;

	(void)env; (void)self;
	pthread_mutex_lock(&lock);
	ret = finish();
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL JNI_FN(inputStream)(JNIEnv *env, jobject self, jbyteArray data, jint length, jint timeStamp)
{
	uint32_t ts = (uint32_t)timeStamp;
	uint8_t *nal;
	int type, ret = 0;

	(void)self;
	if (data == NULL || length < 1 || length > (*env)->GetArrayLength(env, data))
		return -1;
	nal = malloc(length);
	if (nal == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)nal);
	type = nal[0] & 0x1f;

	pthread_mutex_lock(&lock);
	if (!started) {
		ret = -1;
		goto out;
	}
	/* Parameter sets go into the track's configuration (the first ones of the recording). */
	if (type == NAL_SPS || type == NAL_PPS) {
		if (oc == NULL) {
			if (type == NAL_SPS)
				keep(&sps, &spsLen, nal, length);
			else if (spsLen > 0)
				keep(&pps, &ppsLen, nal, length);
		}
		goto out;
	}
	if (oc == NULL) {
		/* Waiting for SPS + PPS + IDR. */
		uint8_t *first = NULL;
		int firstLen = 0, firstCap = 0;

		if (type != NAL_IDR || spsLen == 0 || ppsLen == 0)
			goto out;
		if (append(&first, &firstLen, &firstCap, startCode, 4) < 0
				|| append(&first, &firstLen, &firstCap, sps, spsLen) < 0
				|| append(&first, &firstLen, &firstCap, startCode, 4) < 0
				|| append(&first, &firstLen, &firstCap, pps, ppsLen) < 0
				|| append(&first, &firstLen, &firstCap, startCode, 4) < 0
				|| append(&first, &firstLen, &firstCap, nal, length) < 0
				|| open_output(first, firstLen) < 0) {
			av_free(first);
			ret = -2;
			goto out;
		}
		av_free(first);
		firstTs = ts;
		sampleLen = 0;
		sampleKey = 0;
	} else if (sampleLen > 0 && ts != sampleTs) {
		ret = write_sample(1, ts);
	}
	if (sampleLen + length + 4 > MAX_SAMPLE) {
		ret = -3;
		goto out;
	}
	if (append(&sample, &sampleLen, &sampleCap, startCode, 4) < 0
			|| append(&sample, &sampleLen, &sampleCap, nal, length) < 0) {
		ret = -3;
		goto out;
	}
	sampleTs = ts;
	if (type == NAL_IDR)
		sampleKey = 1;
out:
	pthread_mutex_unlock(&lock);
	free(nal);
	return ret;
}
