/*
 * Stand-in for the native media player library androidsdk-native, whose JNI functions
 * com.akamai.media.NativeMediaPlayerHelper declares (the OMX decoding engine). It decodes nothing:
 * buffers handed to enqueueBuffer are counted in the queue and nothing drains them, the time
 * position stays 0 and the engine never rebuffers or finishes, so it calls none of the helper's
 * callbacks (onVideoPropertiesChange ... onPlaybackFinished). The segment in play is the first one
 * queued since the last clear, at offset 0. The state is one engine per process.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_akamai_media_NativeMediaPlayerHelper_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int queued = 0;
static int lastBitrate = 0;
static char *firstPath = NULL;

static void clear(void)
{
    pthread_mutex_lock(&lock);
    queued = 0;
    free(firstPath);
    firstPath = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setSurface)(JNIEnv *env, jobject thiz, jobject s) {}
JNIEXPORT jboolean FN(initNativeEngine)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
JNIEXPORT jboolean FN(createStreamingMediaPlayer)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
JNIEXPORT void FN(setPlayingPauseState)(JNIEnv *env, jobject thiz, jboolean playing) {}
JNIEXPORT void FN(shutdownNativeMediaEngine)(JNIEnv *env, jobject thiz) { clear(); }
JNIEXPORT void FN(releasePlayer)(JNIEnv *env, jobject thiz) { clear(); }

/* The helper passes the bitrate index in the parameter named height. */
JNIEXPORT jboolean FN(enqueueBuffer)(JNIEnv *env, jobject thiz, jstring path, jbyteArray data,
        jboolean isDiscontinuity, jboolean isNewBW, jint height, jboolean isLiveOrVOD, jint duration)
{
    const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&lock);
    queued++;
    lastBitrate = height;
    if (firstPath == NULL && p != NULL) {
        firstPath = strdup(p);
    }
    pthread_mutex_unlock(&lock);
    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return JNI_TRUE;
}

JNIEXPORT jlong FN(getTimePosition)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(getBufferInQueue)(JNIEnv *env, jobject thiz) { return queued; }
JNIEXPORT void FN(clearBuffer)(JNIEnv *env, jobject thiz) { clear(); }

/* No callbacks are made, so there is nothing to look up. */
JNIEXPORT void FN(initEventCallbacks)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jint FN(getBitrateOfLastSegmentPushed)(JNIEnv *env, jobject thiz) { return lastBitrate; }

/* Writes PlayingSegmentInfo.path and .offset; 0 when a segment is queued, else -1 and no write. */
JNIEXPORT jint FN(getCurrentPosition)(JNIEnv *env, jobject thiz, jobject segInfo)
{
    jstring path = NULL;
    jclass cls = (*env)->GetObjectClass(env, segInfo);
    pthread_mutex_lock(&lock);
    if (firstPath != NULL) {
        path = (*env)->NewStringUTF(env, firstPath);
    }
    pthread_mutex_unlock(&lock);
    if (path == NULL) {
        return -1;
    }
    (*env)->SetObjectField(env, segInfo, (*env)->GetFieldID(env, cls, "path", "Ljava/lang/String;"), path);
    (*env)->SetIntField(env, segInfo, (*env)->GetFieldID(env, cls, "offset", "I"), 0);
    return 0;
}
