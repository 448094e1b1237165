/* Stand-in for the native audio engine ("native-audio-lib") that MashupsActivity's native methods
 * call. It plays no sound: it keeps each player's file, bpm, pitch, volume, playing state and
 * position, and reports a player's position (ms) from the time it has been playing. The syncing
 * player is one of the players, chosen by createSyncingPlayer. Built by the Maven build with gcc. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PLAYERS 128

typedef struct {
    int created;
    char *file;
    float bpm;
    int pitch;
    float volume;
    int playing;
    double position;   /* ms, at startedAt while playing */
    double startedAt;  /* monotonic ms when it last started */
} Player;

static Player players[MAX_PLAYERS];
static int syncingId = -1;
static int engineSampleRate, engineFramesPerBuffer;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double nowMs(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}

static Player *player(int id) {
    return id >= 0 && id < MAX_PLAYERS ? &players[id] : NULL;
}

static double positionOf(Player *p) {
    return p->playing ? p->position + (nowMs() - p->startedAt) : p->position;
}

static void create(JNIEnv *env, int id, jstring path, float bpm, int pitch) {
    Player *p = player(id);
    if (p == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    free(p->file);
    memset(p, 0, sizeof(Player));
    p->created = 1;
    p->file = strdup(chars);
    p->bpm = bpm;
    p->pitch = pitch;
    p->volume = 1.0f;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

static void start(int id) {
    Player *p = player(id);
    if (p == NULL) return;
    pthread_mutex_lock(&lock);
    if (!p->playing) {
        p->startedAt = nowMs();
        p->playing = 1;
    }
    pthread_mutex_unlock(&lock);
}

static void pause_(int id) {
    Player *p = player(id);
    if (p == NULL) return;
    pthread_mutex_lock(&lock);
    p->position = positionOf(p);
    p->playing = 0;
    pthread_mutex_unlock(&lock);
}

static void prepare(int id, double position, int pitch, int setPitch) {
    Player *p = player(id);
    if (p == NULL) return;
    pthread_mutex_lock(&lock);
    p->position = position;
    p->startedAt = nowMs();
    if (setPitch) p->pitch = pitch;
    pthread_mutex_unlock(&lock);
}

#define FN(name) Java_com_melvetia_mashup_ui_mashups_MashupsActivity_##name

JNIEXPORT void JNICALL FN(NativeAudioEngine)(JNIEnv *env, jobject thiz, jint sampleRate, jint framesPerBuffer) {
    engineSampleRate = sampleRate;
    engineFramesPerBuffer = framesPerBuffer;
}

JNIEXPORT void JNICALL FN(createPlayer)(JNIEnv *env, jobject thiz, jint id, jstring path, jfloat bpm, jint pitch) {
    create(env, id, path, bpm, pitch);
}

JNIEXPORT void JNICALL FN(createSyncingPlayer)(JNIEnv *env, jobject thiz, jint id, jstring path, jfloat bpm, jint pitch) {
    create(env, id, path, bpm, pitch);
    syncingId = id;
}

JNIEXPORT void JNICALL FN(destroyEngine)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PLAYERS; i++) {
        free(players[i].file);
    }
    memset(players, 0, sizeof(players));
    syncingId = -1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL FN(getCurrentTimeForPlayer)(JNIEnv *env, jobject thiz, jint id) {
    Player *p = player(id);
    if (p == NULL) return 0;
    pthread_mutex_lock(&lock);
    double position = positionOf(p);
    pthread_mutex_unlock(&lock);
    return position;
}

JNIEXPORT void JNICALL FN(pausePlayer)(JNIEnv *env, jobject thiz, jint id) {
    pause_(id);
}

JNIEXPORT void JNICALL FN(pauseSyncingPlayer)(JNIEnv *env, jobject thiz) {
    pause_(syncingId);
}

JNIEXPORT void JNICALL FN(preparePlayer)(JNIEnv *env, jobject thiz, jint id, jdouble position) {
    prepare(id, position, 0, 0);
}

JNIEXPORT void JNICALL FN(preparePlayerWithPitch)(JNIEnv *env, jobject thiz, jint id, jdouble position, jint pitch) {
    prepare(id, position, pitch, 1);
}

JNIEXPORT void JNICALL FN(prepareSyncingPlayer)(JNIEnv *env, jobject thiz, jdouble position) {
    prepare(syncingId, position, 0, 0);
}

JNIEXPORT void JNICALL FN(setPlayerVolume)(JNIEnv *env, jobject thiz, jint id, jfloat volume) {
    Player *p = player(id);
    if (p == NULL) return;
    pthread_mutex_lock(&lock);
    p->volume = volume;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(startPlayer)(JNIEnv *env, jobject thiz, jint id) {
    start(id);
}

JNIEXPORT void JNICALL FN(startSyncingPlayer)(JNIEnv *env, jobject thiz, jint id) {
    syncingId = id;
    start(id);
}
