/*
 * Stand-in for the native media player library androidsdk-native, whose JNI functions
 * com.akamai.media.NativeMediaPlayerHelper declares (the OMX decoding engine). It decodes nothing:
 * like the MediaEngine stand-in, it queues the buffers handed to enqueueBuffer, the first one being
 * the segment in play, and while it plays with a buffer queued its clock runs on from that
 * segment's position (the clock is Android's SystemClock.uptimeMillis, read through JNI). A buffer
 * has played once the clock reaches the next one's position; the last buffer of a VOD plays as long
 * as the one before it, and then the helper's onPlaybackFinished is called by the call that reads
 * the clock (getTimePosition, getBufferInQueue, getCurrentPosition). It makes no other callbacks and
 * never rebuffers. The state is one engine per process.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_akamai_media_NativeMediaPlayerHelper_##name

struct buffer {
    char *path;
    jlong position; /* ms */
    int last;
    struct buffer *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct buffer *head = NULL;
static struct buffer *tail = NULL;
static int queued = 0;
static int lastBitrate = 0;
static int playing = 0;
static jlong clockTime = 0;   /* the clock, ms */
static jlong tick = 0;   /* uptime of its last reading */
static jlong length = 0; /* how long the last buffer that played lasted, ms */

static jlong uptime(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "android/os/SystemClock");
    return (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "uptimeMillis", "()J"));
}

/* Drops the buffer in play; the lock is held. */
static void pop(void)
{
    struct buffer *b = head;
    head = b->next;
    if (head == NULL) {
        tail = NULL;
    }
    queued--;
    free(b->path);
    free(b);
}

static void clear(void)
{
    pthread_mutex_lock(&lock);
    while (head != NULL) {
        pop();
    }
    pthread_mutex_unlock(&lock);
}

/* Runs the clock on to now and drops the buffers that have played; tells the helper of a VOD's end. */
static jlong update(JNIEnv *env, jobject thiz)
{
    jlong now = uptime(env);
    jlong result;
    int finished;
    pthread_mutex_lock(&lock);
    if (playing && head != NULL) {
        clockTime += now - tick;
    }
    tick = now;
    while (head != NULL && head->next != NULL && clockTime >= head->next->position) {
        length = head->next->position - head->position;
        pop();
    }
    finished = playing && head != NULL && head->next == NULL && head->last && clockTime >= head->position + length;
    if (finished) {
        pop();
    }
    result = clockTime;
    pthread_mutex_unlock(&lock);
    if (finished) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, cls, "onPlaybackFinished", "()I"));
    }
    return result;
}

/* A new engine: nothing of the one before it stays. */
static jboolean reset(void)
{
    clear();
    pthread_mutex_lock(&lock);
    lastBitrate = 0;
    playing = 0;
    clockTime = 0;
    length = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void FN(setSurface)(JNIEnv *env, jobject thiz, jobject s) {}
JNIEXPORT jboolean FN(initNativeEngine)(JNIEnv *env, jobject thiz) { return reset(); }
JNIEXPORT jboolean FN(createStreamingMediaPlayer)(JNIEnv *env, jobject thiz) { return reset(); }

JNIEXPORT void FN(setPlayingPauseState)(JNIEnv *env, jobject thiz, jboolean state)
{
    update(env, thiz);
    pthread_mutex_lock(&lock);
    playing = state;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(shutdownNativeMediaEngine)(JNIEnv *env, jobject thiz) { clear(); }
JNIEXPORT void FN(releasePlayer)(JNIEnv *env, jobject thiz) { clear(); }

/*
 * The helper passes the bitrate index in the parameter named height, whether it is the last
 * segment of a VOD in isLiveOrVOD and the segment's position (s) in duration.
 */
JNIEXPORT jboolean FN(enqueueBuffer)(JNIEnv *env, jobject thiz, jstring path, jbyteArray data,
        jboolean isDiscontinuity, jboolean isNewBW, jint height, jboolean isLiveOrVOD, jint duration)
{
    const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    struct buffer *b = calloc(1, sizeof(struct buffer));
    b->path = p != NULL ? strdup(p) : NULL;
    b->position = duration * 1000LL;
    b->last = isLiveOrVOD;
    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    update(env, thiz);
    pthread_mutex_lock(&lock);
    if (head == NULL) {
        head = b;
        clockTime = b->position;
    } else {
        tail->next = b;
    }
    tail = b;
    queued++;
    lastBitrate = height;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jlong FN(getTimePosition)(JNIEnv *env, jobject thiz) { return update(env, thiz); }

JNIEXPORT jint FN(getBufferInQueue)(JNIEnv *env, jobject thiz)
{
    update(env, thiz);
    return queued;
}

JNIEXPORT void FN(clearBuffer)(JNIEnv *env, jobject thiz) { clear(); }

/* The callback is looked up when it is made. */
JNIEXPORT void FN(initEventCallbacks)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jint FN(getBitrateOfLastSegmentPushed)(JNIEnv *env, jobject thiz) { return lastBitrate; }

/*
 * Writes PlayingSegmentInfo.path and .offset (the seconds played of it) of the segment in play;
 * 0 when a segment is queued, else -1 and no write.
 */
JNIEXPORT jint FN(getCurrentPosition)(JNIEnv *env, jobject thiz, jobject segInfo)
{
    jstring path = NULL;
    jint offset = 0;
    jclass cls = (*env)->GetObjectClass(env, segInfo);
    update(env, thiz);
    pthread_mutex_lock(&lock);
    if (head != NULL && head->path != NULL) {
        path = (*env)->NewStringUTF(env, head->path);
        offset = (jint) ((clockTime - head->position) / 1000);
    }
    pthread_mutex_unlock(&lock);
    if (path == NULL) {
        return -1;
    }
    (*env)->SetObjectField(env, segInfo, (*env)->GetFieldID(env, cls, "path", "Ljava/lang/String;"), path);
    (*env)->SetIntField(env, segInfo, (*env)->GetFieldID(env, cls, "offset", "I"), offset);
    return 0;
}
