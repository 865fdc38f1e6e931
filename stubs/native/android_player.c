/*
 * Stand-in for the native player engine library android_player, whose JNI functions
 * com.akamai.media.PlayerRenderer declares. It decodes and draws nothing. initPlayerEngine reads the
 * stream's playlists through the Java HLS stand-in (com.akamai.media.hls.HlsClient): the variants'
 * bitrates, and the duration, live state and DVR length of the variant the playlist lists first,
 * which it plays; a stream whose playlists cannot be read is an error. It plays from the given
 * position on a clock (Android's SystemClock.uptimeMillis, read through JNI) that togglePauseCommand
 * stops and starts and seek moves; at the end of a VOD it is finished. A seek completes at once; it
 * never rebuffers or switches bitrate, and the settings are accepted and change nothing. The state
 * is one engine per process: initPlayerEngine starts it afresh, with no values of an earlier
 * stream, and terminatePlayerEngine stops it.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_akamai_media_PlayerRenderer_##name
#define MAX_BITRATES 16

static volatile int paused = 0;
static volatile int fullscreen = 0;
static int started = 0;
static int error = 0;
static int live = 0;
static int duration = 0;
static int dvrLength = 0;
static int count = 0;
static int current = 0;
static int bitrates[MAX_BITRATES];
static double from = 0;  /* position (s) when the clock last started, stopped or moved */
static jlong since = 0;  /* uptime (ms) of that moment */

static jlong uptime(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "android/os/SystemClock");
    return (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "uptimeMillis", "()J"));
}

/* The position in seconds; a VOD stops at its end. */
static double position(JNIEnv *env)
{
    double pos = from + (started && !paused ? (uptime(env) - since) / 1000.0 : 0);
    return !live && pos > duration ? duration : pos;
}

static void moveTo(JNIEnv *env, double pos)
{
    from = pos;
    since = uptime(env);
}

/* Reads the playlists through HlsClient (with no segment processor); 0 when they cannot be read. */
static int readPlaylists(JNIEnv *env, jstring url)
{
    jclass cls = (*env)->FindClass(env, "com/akamai/media/hls/HlsClient");
    jclass item = (*env)->FindClass(env, "com/akamai/media/hls/VariantItem");
    jobject client = (*env)->NewObject(env, cls,
            (*env)->GetMethodID(env, cls, "<init>", "(Lcom/akamai/media/hls/MemoryBufferProcessor;)V"), NULL);
    jobjectArray variants = (*env)->CallObjectMethod(env, client, (*env)->GetMethodID(env, cls, "loadMainPlaylist",
            "(Ljava/lang/String;)[Lcom/akamai/media/hls/VariantItem;"), url);
    int i;
    live = 0;
    duration = 0;
    dvrLength = 0;
    current = 0;
    count = variants != NULL ? (*env)->GetArrayLength(env, variants) : 0;
    count = count > MAX_BITRATES ? MAX_BITRATES : count;
    for (i = 0; i < count; i++) {
        jobject variant = (*env)->GetObjectArrayElement(env, variants, i);
        bitrates[i] = (*env)->CallIntMethod(env, variant, (*env)->GetMethodID(env, item, "getBitrate", "()I"));
        (*env)->DeleteLocalRef(env, variant);
    }
    if (count == 0) {
        return 0;
    }
    current = (*env)->CallIntMethod(env, client, (*env)->GetMethodID(env, cls, "getFirstVariantIndex", "()I"));
    if (!(*env)->CallBooleanMethod(env, client, (*env)->GetMethodID(env, cls, "read", "(IZ)Z"), current, JNI_FALSE)) {
        return 0;
    }
    live = (*env)->CallBooleanMethod(env, client, (*env)->GetMethodID(env, cls, "isLive", "()Z"));
    duration = (*env)->CallIntMethod(env, client, (*env)->GetMethodID(env, cls, "getDuration", "()I"));
    dvrLength = (*env)->CallIntMethod(env, client, (*env)->GetMethodID(env, cls, "getDVRLength", "()I"));
    return 1;
}

JNIEXPORT jint FN(initPlayerEngine)(JNIEnv *env, jobject thiz, jint width, jint height, jstring url, jint pos)
{
    paused = 0;
    error = !readPlaylists(env, url);
    started = !error;
    moveTo(env, pos);
    return 0;
}

JNIEXPORT jint FN(renderFrame)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint FN(terminatePlayerEngine)(JNIEnv *env, jobject thiz)
{
    started = 0;
    paused = 0;
    moveTo(env, 0);
    return 0;
}

JNIEXPORT void FN(onSurfaceChanged)(JNIEnv *env, jobject thiz, jint width, jint height) {}

JNIEXPORT void FN(togglePauseCommand)(JNIEnv *env, jobject thiz)
{
    moveTo(env, position(env));
    paused = !paused;
}
JNIEXPORT void FN(toggleFullscreen)(JNIEnv *env, jobject thiz) { fullscreen = !fullscreen; }

/*
 * A seek completes at once: isSeeking stays false, so the next poll reports it done. A live
 * position comes negated.
 */
JNIEXPORT void FN(seek)(JNIEnv *env, jobject thiz, jint newPos, jint relPos) { moveTo(env, newPos < 0 ? -newPos : newPos); }

/* Nothing is decoded, so there is no frame to copy: the buffer is left as it is. */
JNIEXPORT void FN(captureFrame)(JNIEnv *env, jobject thiz, jobject buffer, jint scale, jint compressLevel) {}

JNIEXPORT void FN(switchBitrateUp)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(switchBitrateDown)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(seekToLive)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(clearRenderBuffer)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jboolean FN(isFinished)(JNIEnv *env, jobject thiz)
{
    return started && !live && position(env) >= duration ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(isPlaying)(JNIEnv *env, jobject thiz)
{
    return started && (live || position(env) < duration) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(isSeeking)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isError)(JNIEnv *env, jobject thiz) { return error ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean FN(isAudioOnly)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isPaused)(JNIEnv *env, jobject thiz) { return paused ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean FN(isRebuffering)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean FN(isFullScreen)(JNIEnv *env, jobject thiz) { return fullscreen ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean FN(isLive)(JNIEnv *env, jobject thiz) { return live ? JNI_TRUE : JNI_FALSE; }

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

JNIEXPORT jdouble FN(getTimePosition)(JNIEnv *env, jobject thiz) { return position(env); }

JNIEXPORT jstring FN(getStreamsInfo)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jint FN(getVideoWidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getVideoHeight)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getDuration)(JNIEnv *env, jobject thiz) { return duration; }
JNIEXPORT jint FN(getCurrentBitrate)(JNIEnv *env, jobject thiz) { return count > 0 ? bitrates[current] : 0; }
JNIEXPORT jdouble FN(getBufferingPercentage)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBitratesSwitchesUp)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBitratesSwitchesDown)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getRebuffers)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jdouble FN(getRebufferingTime)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBytesLoaded)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jdouble FN(getEncodedFPS)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jstring FN(getNativeComponentVersion)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jint FN(getLastMeasuredBandwidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jlong FN(getDVRLength)(JNIEnv *env, jobject thiz) { return dvrLength; }

/* The variants by ascending bitrate; like the other engines, lookups outside them answer 0. */
JNIEXPORT jint FN(getBitratesCount)(JNIEnv *env, jobject thiz) { return count; }

JNIEXPORT jint FN(getBitrateByIndex)(JNIEnv *env, jobject thiz, jint index)
{
    return index >= 0 && index < count ? bitrates[index] : 0;
}

/* The highest index whose bitrate is not above the given one. */
JNIEXPORT jint FN(getIndexByBitrate)(JNIEnv *env, jobject thiz, jint bitrate)
{
    int i, result = 0;
    for (i = 0; i < count; i++) {
        if (bitrate >= bitrates[i]) {
            result = i;
        }
    }
    return result;
}
