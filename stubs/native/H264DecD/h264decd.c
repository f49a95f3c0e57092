/*
 * Stand-in for the vendor's native library libH264DecD.so, written from the Java wrapper
 * com.minovo.H264VideoCodec.ZteH264Decode, which loads it after libzteH264DecARM11Android.so.
 * It is the companion library: the wrapper calls no function of its own, so all native methods live in
 * the stand-in for zteH264DecARM11Android; this one only has to exist and load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)vm; (void)reserved;
	return JNI_VERSION_1_6;
}
