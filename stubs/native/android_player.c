/*
 * Stand-in for the native player engine library android_player, whose JNI functions
 * com.akamai.media.PlayerRenderer declares. It decodes and draws nothing: the engine stays idle
 * (never playing, finished, seeking, rebuffering or in error, no stream info, no bitrates), so the
 * renderer's 400 ms poll fires no events of its own. It keeps only the state that its own commands
 * set: the pause and full-screen toggles and the position given to initPlayerEngine and seek.
 * The state is one engine per process; initPlayerEngine and terminatePlayerEngine reset the pause
 * state and the position.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_akamai_media_PlayerRenderer_##name

static volatile int paused = 0;
static volatile int fullscreen = 0;
static volatile double position = 0;

static void reset(double pos)
{
    paused = 0;
    position = pos;
}

JNIEXPORT jint FN(initPlayerEngine)(JNIEnv *env, jobject thiz, jint width, jint height, jstring url, jint pos)
{
    reset(pos);
    return 0;
}

JNIEXPORT jint FN(renderFrame)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint FN(terminatePlayerEngine)(JNIEnv *env, jobject thiz)
{
    reset(0);
    return 0;
}

JNIEXPORT void FN(onSurfaceChanged)(JNIEnv *env, jobject thiz, jint width, jint height) {}

JNIEXPORT void FN(togglePauseCommand)(JNIEnv *env, jobject thiz) { paused = !paused; }
JNIEXPORT void FN(toggleFullscreen)(JNIEnv *env, jobject thiz) { fullscreen = !fullscreen; }

/* A seek completes at once: isSeeking stays false, so the next poll reports it done. */
JNIEXPORT void FN(seek)(JNIEnv *env, jobject thiz, jint newPos, jint relPos) { position = newPos; }

/* Nothing is decoded, so there is no frame to copy: the buffer is left as it is. */
JNIEXPORT void FN(captureFrame)(JNIEnv *env, jobject thiz, jobject buffer, jint scale, jint compressLevel) {}

JNIEXPORT void FN(switchBitrateUp)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(switchBitrateDown)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(seekToLive)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(clearRenderBuffer)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jboolean FN(isFinished)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isPlaying)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isSeeking)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isError)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isAudioOnly)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isPaused)(JNIEnv *env, jobject thiz) { return paused ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean FN(isRebuffering)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isFullScreen)(JNIEnv *env, jobject thiz) { return fullscreen ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean FN(isLive)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }

/* Settings tune decoding and networking, which the stand-in does not do: they are accepted. */
JNIEXPORT void FN(setManualSwithing)(JNIEnv *env, jobject thiz, jboolean enabled) {}
JNIEXPORT void FN(setRebufferingMode)(JNIEnv *env, jobject thiz, jint rebufferMode) {}
JNIEXPORT void FN(setVideoQuality)(JNIEnv *env, jobject thiz, jint quality) {}
JNIEXPORT void FN(setAvoidAudioOnlyStreams)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void FN(setRebufferingSize)(JNIEnv *env, jobject thiz, jint sizeMs) {}
JNIEXPORT void FN(setDropFrames)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void FN(setNetSessionMode)(JNIEnv *env, jobject thiz, jint netSessionMode) {}
JNIEXPORT void FN(setUseBufferingWhenStarting)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void FN(setMaxBitrate)(JNIEnv *env, jobject thiz, jlong bitrate) {}
JNIEXPORT void FN(setBitrateToPlay)(JNIEnv *env, jobject thiz, jint bitrate) {}
JNIEXPORT void FN(setAdjustTimestamps)(JNIEnv *env, jobject thiz, jboolean adjust) {}
JNIEXPORT void FN(setDisableDynamicAudioFeature)(JNIEnv *env, jobject thiz, jboolean disable) {}
JNIEXPORT void FN(setDropWrongTimestampPacketsMode)(JNIEnv *env, jobject thiz, jint mode) {}
JNIEXPORT void FN(setDefaultAudioConfig)(JNIEnv *env, jobject thiz, jint mode, jint value) {}
JNIEXPORT void FN(setUseMultiThread)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void FN(setHLSStartingAlgorithm)(JNIEnv *env, jobject thiz, jint algorithm) {}
JNIEXPORT void FN(setAkamaiAlgorithmValue)(JNIEnv *env, jobject thiz, jint value) {}
JNIEXPORT void FN(setUserAgent)(JNIEnv *env, jobject thiz, jstring userAgent) {}

JNIEXPORT jdouble FN(getTimePosition)(JNIEnv *env, jobject thiz) { return position; }

JNIEXPORT jstring FN(getStreamsInfo)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jint FN(getVideoWidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getVideoHeight)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getDuration)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getCurrentBitrate)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jdouble FN(getBufferingPercentage)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBitratesSwitchesUp)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBitratesSwitchesDown)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getRebuffers)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jdouble FN(getRebufferingTime)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBytesLoaded)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jdouble FN(getEncodedFPS)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jstring FN(getNativeComponentVersion)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jint FN(getLastMeasuredBandwidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jlong FN(getDVRLength)(JNIEnv *env, jobject thiz) { return 0; }

/* No bitrates are known: like the other engines without a variant list, lookups answer 0. */
JNIEXPORT jint FN(getBitratesCount)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBitrateByIndex)(JNIEnv *env, jobject thiz, jint index) { return 0; }
JNIEXPORT jint FN(getIndexByBitrate)(JNIEnv *env, jobject thiz, jint bitrate) { return 0; }
