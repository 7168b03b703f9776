/*
 * Stand-in for libvadLib-v4, the voice-activity detector behind com.iflytek.vad.Vad2, which can't be had.
 *
 * An energy detector on 16-bit little-endian mono PCM at the rate given to JniInitialize (16000 or 8000).
 * The audio is cut into 10 ms frames; a frame whose RMS reaches SPEECH_RMS is loud, and three loud frames
 * in a row start the speech. It keeps the audio it is given and hands it back unchanged as wav data at each
 * fetch; it makes no feature data (those getters answer empty arrays).
 *
 * JniFixFetchData answers:
 *   0  audio was fetched, the utterance goes on;
 *   8  end of speech: speech, then the tail timeout (param 1, ms) of quiet frames, or end of input after speech;
 *   10 no speech: the head timeout (param 0, ms) passed, or the input ended, before any speech;
 *   11 nothing to fetch (also after 8 or 10 was given, until JniReset).
 * JniCalcVolum gives 0-3 from the RMS of the latest appended data. Speech positions are byte offsets
 * into the audio appended since the last reset. Other params are kept but not used.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_HANDLES 256
#define PARAM_COUNT 16
#define FRAME_MS 10
#define SPEECH_RMS 600.0
#define SPEECH_START_FRAMES 3

#define STATUS_DATA 0
#define STATUS_SPEECH_END 8
#define STATUS_NO_SPEECH 10
#define STATUS_NO_DATA 11

typedef struct {
	int used;
	int frequency;
	int frameBytes;
	int params[PARAM_COUNT];

	/* appended, not yet fetched */
	unsigned char *pending;
	size_t pendingLen, pendingCap;
	/* handed out by the last fetch */
	unsigned char *fetched;
	size_t fetchedLen, fetchedCap;

	/* part of a frame left over from the last append */
	unsigned char carry[2 * 16000 * FRAME_MS / 1000];
	int carryLen;
	long long analysedBytes;

	double lastRms;
	int loudRun;
	long long loudRunStart;
	int speech;
	int quietMs;
	long long speechStart, speechEnd;
	int speechFrames, voicedFrames, quietFrames;
	int firstOut;

	int inputEnded;
	int endStatus;		/* 8 or 10 once reached, else 0 */
	int endReported;
} Vad;

static Vad vads[MAX_HANDLES];
static Vad *current = NULL;	/* the detector the handle-less getters answer for */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Vad *lookup(jint handle)
{
	if (handle < 1 || handle > MAX_HANDLES || !vads[handle - 1].used) {
		return NULL;
	}
	return &vads[handle - 1];
}

static void clearState(Vad *v)
{
	v->pendingLen = 0;
	v->fetchedLen = 0;
	v->carryLen = 0;
	v->analysedBytes = 0;
	v->lastRms = 0;
	v->loudRun = 0;
	v->loudRunStart = 0;
	v->speech = 0;
	v->quietMs = 0;
	v->speechStart = -1;
	v->speechEnd = -1;
	v->speechFrames = 0;
	v->voicedFrames = 0;
	v->quietFrames = 0;
	v->firstOut = 0;
	v->inputEnded = 0;
	v->endStatus = 0;
	v->endReported = 0;
}

static double rmsOf(const unsigned char *data, size_t len)
{
	size_t n = len / 2, i;
	double sum = 0;
	if (n == 0) {
		return 0;
	}
	for (i = 0; i < n; i++) {
		short s = (short) (data[2 * i] | (data[2 * i + 1] << 8));
		sum += (double) s * s;
	}
	return sqrt(sum / n);
}

/* One whole frame starting at byte offset start of the stream. */
static void analyseFrame(Vad *v, const unsigned char *frame, long long start)
{
	int loud = rmsOf(frame, v->frameBytes) >= SPEECH_RMS;
	long long end = start + v->frameBytes;

	if (!v->speech) {
		if (loud) {
			if (v->loudRun++ == 0) {
				v->loudRunStart = start;
			}
			if (v->loudRun >= SPEECH_START_FRAMES) {
				v->speech = 1;
				v->speechStart = v->loudRunStart;
				v->speechEnd = end;
				v->speechFrames = v->loudRun;
				v->voicedFrames = v->loudRun;
				v->quietFrames = 0;
				v->quietMs = 0;
				/* the speech was already going when the audio began */
				v->firstOut = v->loudRunStart == 0;
			}
		} else {
			v->loudRun = 0;
		}
		if (!v->speech && v->params[0] > 0
				&& end * 1000 / (2LL * v->frequency) >= v->params[0]) {
			v->endStatus = STATUS_NO_SPEECH;
		}
		return;
	}

	if (loud) {
		v->speechFrames += v->quietFrames + 1;
		v->voicedFrames++;
		v->quietFrames = 0;
		v->quietMs = 0;
		v->speechEnd = end;
	} else {
		v->quietFrames++;
		v->quietMs += FRAME_MS;
		if (v->params[1] > 0 && v->quietMs >= v->params[1]) {
			v->endStatus = STATUS_SPEECH_END;
		}
	}
}

static void append(Vad *v, const unsigned char *data, size_t len)
{
	size_t used = 0;

	if (v->pendingLen + len > v->pendingCap) {
		size_t cap = v->pendingCap ? v->pendingCap : 8192;
		while (cap < v->pendingLen + len) {
			cap *= 2;
		}
		v->pending = realloc(v->pending, cap);
		v->pendingCap = cap;
	}
	memcpy(v->pending + v->pendingLen, data, len);
	v->pendingLen += len;
	v->lastRms = rmsOf(data, len);

	/* frames are cut from the stream, across append boundaries */
	while (used < len && !v->endStatus) {
		size_t take = v->frameBytes - v->carryLen;
		if (take > len - used) {
			take = len - used;
		}
		memcpy(v->carry + v->carryLen, data + used, take);
		v->carryLen += take;
		used += take;
		if (v->carryLen == v->frameBytes) {
			analyseFrame(v, v->carry, v->analysedBytes);
			v->analysedBytes += v->frameBytes;
			v->carryLen = 0;
		}
	}
}

/* Moves the pending audio to the fetched buffer (the two buffers swap). */
static void handOut(Vad *v)
{
	unsigned char *buffer = v->fetched;
	size_t cap = v->fetchedCap;
	v->fetched = v->pending;
	v->fetchedCap = v->pendingCap;
	v->fetchedLen = v->pendingLen;
	v->pending = buffer;
	v->pendingCap = cap;
	v->pendingLen = 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniInitialize(JNIEnv *env, jclass cls, jint frequency)
{
	int i;
	jint handle = 0;
	if (frequency != 16000 && frequency != 8000) {
		return 0;
	}
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_HANDLES; i++) {
		if (!vads[i].used) {
			Vad *v = &vads[i];
			memset(v, 0, sizeof(*v));
			v->used = 1;
			v->frequency = frequency;
			v->frameBytes = 2 * frequency * FRAME_MS / 1000;
			v->params[0] = 3000;
			v->params[1] = 1500;
			clearState(v);
			current = v;
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniAppendData(JNIEnv *env, jclass cls, jint handle,
		jbyteArray audio, jint len)
{
	Vad *v;
	jint ret = 0;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v == NULL || audio == NULL || len < 0) {
		ret = -1;
	} else {
		current = v;
		if (v->inputEnded || v->endReported) {
			/* the utterance is over: nothing more is taken until a reset */
			ret = 1;
		} else {
			jsize n = (*env)->GetArrayLength(env, audio);
			jbyte *bytes;
			if (len > n) {
				len = n;
			}
			bytes = (*env)->GetByteArrayElements(env, audio, NULL);
			append(v, (const unsigned char *) bytes, (size_t) len);
			(*env)->ReleaseByteArrayElements(env, audio, bytes, JNI_ABORT);
		}
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniFixFetchData(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint status;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v == NULL) {
		pthread_mutex_unlock(&lock);
		return STATUS_NO_DATA;
	}
	current = v;
	v->fetchedLen = 0;
	if (v->endReported) {
		status = STATUS_NO_DATA;
	} else {
		if (v->endStatus == 0 && v->inputEnded) {
			v->endStatus = v->speech ? STATUS_SPEECH_END : STATUS_NO_SPEECH;
		}
		if (v->endStatus != 0) {
			handOut(v);
			v->endReported = 1;
			status = v->endStatus;
		} else if (v->pendingLen == 0) {
			status = STATUS_NO_DATA;
		} else {
			handOut(v);
			status = STATUS_DATA;
		}
	}
	pthread_mutex_unlock(&lock);
	return status;
}

static jbyteArray toArray(JNIEnv *env, const unsigned char *data, size_t len)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
	if (array != NULL && len > 0) {
		(*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
	}
	return array;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_vad_Vad2_JniGetWavData(JNIEnv *env, jclass cls)
{
	jbyteArray array;
	pthread_mutex_lock(&lock);
	if (current != NULL && current->used) {
		array = toArray(env, current->fetched, current->fetchedLen);
	} else {
		array = toArray(env, NULL, 0);
	}
	pthread_mutex_unlock(&lock);
	return array;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_vad_Vad2_JniGetFeatureData(JNIEnv *env, jclass cls)
{
	return toArray(env, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_vad_Vad2_JniGetCmpFeatureData(JNIEnv *env, jclass cls)
{
	return toArray(env, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniCalcVolum(JNIEnv *env, jclass cls)
{
	double rms;
	pthread_mutex_lock(&lock);
	rms = (current != NULL && current->used) ? current->lastRms : 0;
	pthread_mutex_unlock(&lock);
	if (rms < SPEECH_RMS) {
		return 0;
	}
	if (rms < 2000) {
		return 1;
	}
	if (rms < 6000) {
		return 2;
	}
	return 3;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniEndAudioData(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint ret = -1;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		current = v;
		v->inputEnded = 1;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT void JNICALL Java_com_iflytek_vad_Vad2_JniUninitialize(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		free(v->pending);
		free(v->fetched);
		memset(v, 0, sizeof(*v));
		if (current == v) {
			current = NULL;
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_iflytek_vad_Vad2_JniReset(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		current = v;
		clearState(v);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniSetParam(JNIEnv *env, jclass cls, jint handle, jint type,
		jint value)
{
	Vad *v;
	jint ret = -1;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL && type >= 0 && type < PARAM_COUNT) {
		v->params[type] = value;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniGetLastSpeechPosStart(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint ret = -1;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		ret = (jint) v->speechStart;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniGetLastSpeechPosEnd(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint ret = -1;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		ret = (jint) v->speechEnd;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

/* Share of loud frames between the speech start and its last loud frame, 0-100. */
JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniGetLastSpeechQuality(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint ret = 0;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL && v->speechFrames > 0) {
		ret = v->voicedFrames * 100 / v->speechFrames;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

/* 1 when the speech was already going at the first frame, so its head may be cut. */
JNIEXPORT jint JNICALL Java_com_iflytek_vad_Vad2_JniGetLastSpeechFirstOut(JNIEnv *env, jclass cls, jint handle)
{
	Vad *v;
	jint ret = 0;
	pthread_mutex_lock(&lock);
	v = lookup(handle);
	if (v != NULL) {
		ret = v->firstOut;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}
