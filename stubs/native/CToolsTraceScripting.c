/*
* Stand-in for the XDS560 trace receiver and TI's native CTools trace
* scripting library (libCToolsTraceScripting.so). It is NOT the real
* driver: a board of two receivers kept in plain static state, so that
* the Java classes of com.ti.ctoolstrace.scripting run unchanged.
*/
#include <stdio.h>
#include <string.h>
#include "com_ti_ctoolstrace_scripting_CToolsTraceServer.h"
#include "com_ti_ctoolstrace_scripting_CToolsTraceChannel.h"
#include "com_ti_ctoolstrace_scripting_CToolsTraceTrigger.h"

#define JNI(cls, name) JNICALL Java_com_ti_ctoolstrace_scripting_CToolsTrace##cls##_##name
#define RECEIVERS 2
#define MAX_NAMES 32
#define NAME_SIZE 256

/* channel states: ordinals of CToolsTraceChannelStatus.eChannelState */
enum { eUnInitialized = 1, eRecording = 6, eStoppedUserRequest = 11, eReady = 16 };

static const char *g_receivers[RECEIVERS] = { "XDS560 Trace", "ETB" };
static const char *g_columns[] = { "SI", "Trace Source", "Cycle" };

typedef struct {
	int state;
	int nSources;
	int nRecords;
	char sources[MAX_NAMES][NAME_SIZE];
} Channel;

static int g_server;
static Channel g_channels[RECEIVERS];
static long g_current;
static int g_outputColumns[3];
static int g_nOutputColumns;
static char g_triggers[MAX_NAMES][NAME_SIZE];
static int g_nTriggers;

/* throws a ScriptingException; format holds at most one %s, for arg */
static int fail(JNIEnv *env, const char *format, const char *arg) {
	char message[NAME_SIZE + 64];
	snprintf(message, sizeof message, format, arg);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "com/ti/ccstudio/scripting/environment/ScriptingException"), message);
	return 0;
}

static int noServer(JNIEnv *env) {
	return g_server ? 0 : !fail(env, "No trace server: call initialize first", "");
}

static void copyString(JNIEnv *env, jstring s, char *buffer) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buffer, NAME_SIZE, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static FILE *openFile(JNIEnv *env, jstring jPath, char *path, const char *mode) {
	copyString(env, jPath, path);
	return fopen(path, mode);
}

static jobjectArray toArray(JNIEnv *env, const char **names, int count) {
	jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, names[i]));
	return array;
}

/* the current channel, or NULL with an exception thrown */
static Channel *current(JNIEnv *env) {
	if (noServer(env))
		return NULL;
	if (g_current < 1)
		return fail(env, "No trace channel loaded", ""), NULL;
	return &g_channels[g_current - 1];
}

static int isStopped(int state) {
	return (state >= 8 && state <= eStoppedUserRequest) || state == 17;
}

JNIEXPORT void JNI(Server, createTraceServer)(JNIEnv *env, jobject self) {
	memset(g_channels, 0, sizeof g_channels);
	g_current = 0;
	g_nTriggers = 0;
	g_nOutputColumns = 3;
	for (int i = 0; i < 3; i++)
		g_outputColumns[i] = i;
	g_server = 1;
}

JNIEXPORT void JNI(Server, terminate)(JNIEnv *env, jobject self) {
	g_server = 0;
}

JNIEXPORT jobjectArray JNI(Server, getAvaiableReceivers)(JNIEnv *env, jobject self) {
	return noServer(env) ? NULL : toArray(env, g_receivers, RECEIVERS);
}

JNIEXPORT jlong JNI(Channel, getTraceChannel)(JNIEnv *env, jobject self, jstring jName) {
	char name[NAME_SIZE];
	if (noServer(env))
		return 0;
	copyString(env, jName, name);
	for (int i = 0; i < RECEIVERS; i++) {
		if (strcmp(name, g_receivers[i]) == 0) {
			memset(&g_channels[i], 0, sizeof(Channel));
			g_channels[i].state = eUnInitialized;
			return i + 1;
		}
	}
	return fail(env, "Receiver %s not found", name);
}

JNIEXPORT void JNI(Channel, loadChannelCReference)(JNIEnv *env, jobject self, jlong index) {
	if (noServer(env))
		return;
	if (index < 1 || index > RECEIVERS || !g_channels[index - 1].state)
		fail(env, "No such trace channel", "");
	else
		g_current = index;
}

JNIEXPORT jlong JNI(Channel, getReceiverStatus)(JNIEnv *env, jobject self) {
	Channel *channel = current(env);
	return channel ? channel->state : 0;
}

JNIEXPORT void JNI(Channel, importProperties)(JNIEnv *env, jobject self, jstring jFile) {
	char file[NAME_SIZE];
	Channel *channel = current(env);
	if (!channel)
		return;
	FILE *f = openFile(env, jFile, file, "r");
	if (!f) {
		fail(env, "Cannot open trace setup file %s", file);
		return;
	}
	fclose(f);
	channel->state = eReady;
}

JNIEXPORT void JNI(Channel, addTraceSources)(JNIEnv *env, jobject self, jobjectArray names) {
	Channel *channel = current(env);
	if (!channel)
		return;
	int count = (*env)->GetArrayLength(env, names);
	if (count == 0 || channel->nSources + count > MAX_NAMES) {
		fail(env, count ? "Too many trace sources" : "No trace sources given", "");
		return;
	}
	for (int i = 0; i < count; i++)
		copyString(env, (*env)->GetObjectArrayElement(env, names, i), channel->sources[channel->nSources++]);
}

JNIEXPORT void JNI(Channel, startRecording)(JNIEnv *env, jobject self) {
	Channel *channel = current(env);
	if (!channel)
		return;
	if (channel->state != eReady && !isStopped(channel->state)) {
		fail(env, "Channel is not ready to record", "");
		return;
	}
	channel->nRecords = 0;
	channel->state = eRecording;
}

JNIEXPORT void JNI(Channel, stopRecording)(JNIEnv *env, jobject self) {
	Channel *channel = current(env);
	if (!channel)
		return;
	if (channel->state != eRecording) {
		fail(env, "Channel is not recording", "");
		return;
	}
	channel->nRecords = channel->nSources;
	channel->state = eStoppedUserRequest;
}

JNIEXPORT jobjectArray JNI(Channel, getColumnNames)(JNIEnv *env, jobject self, jboolean excludeSi) {
	return noServer(env) ? NULL : toArray(env, g_columns + excludeSi, 3 - excludeSi);
}

JNIEXPORT void JNI(Channel, setTextOutputColumns)(JNIEnv *env, jobject self, jobjectArray names) {
	int columns[3], count = (*env)->GetArrayLength(env, names);
	char name[NAME_SIZE];
	if (noServer(env))
		return;
	if (count > 3) {
		fail(env, "Too many columns", "");
		return;
	}
	for (int i = 0; i < count; i++) {
		copyString(env, (*env)->GetObjectArrayElement(env, names, i), name);
		for (columns[i] = 0; columns[i] < 3 && strcmp(name, g_columns[columns[i]]); columns[i]++)
			;
		if (columns[i] == 3) {
			fail(env, "Column %s not found", name);
			return;
		}
	}
	memcpy(g_outputColumns, columns, sizeof columns);
	g_nOutputColumns = count;
}

/* one text line: the chosen columns of record i, or their names when i < 0 */
static void writeLine(FILE *f, Channel *channel, int i) {
	for (int c = 0; c < g_nOutputColumns; c++) {
		int column = g_outputColumns[c];
		fputs(c ? "," : "", f);
		if (i < 0 || column == 1)
			fputs(i < 0 ? g_columns[column] : channel->sources[i], f);
		else
			fprintf(f, "%d", i);
	}
	fputc('\n', f);
}

JNIEXPORT void JNI(Channel, getTraceData)(JNIEnv *env, jobject self, jstring jPath, jint systemIndex, jstring jFormatId, jboolean binary) {
	char path[NAME_SIZE], formatId[NAME_SIZE];
	Channel *channel = current(env);
	if (!channel)
		return;
	if (!isStopped(channel->state) || !channel->nRecords) {
		fail(env, "No trace data: the channel is not stopped with data", "");
		return;
	}
	copyString(env, jFormatId, formatId);
	FILE *f = openFile(env, jPath, path, binary ? "wb" : "w");
	if (!f) {
		fail(env, "Cannot write trace data to %s", path);
		return;
	}
	if (!binary && formatId[0])
		fprintf(f, "%s\n", formatId);
	if (!binary)
		writeLine(f, channel, -1);
	for (int i = 0; i < channel->nRecords; i++) {
		/* a record's SI and Cycle: its source's position and its number */
		int record[2] = { i, i };
		if (binary)
			fwrite(record, sizeof record, 1, f);
		else if (!formatId[0] || i == systemIndex)
			writeLine(f, channel, i);
	}
	fclose(f);
}

JNIEXPORT jlong JNI(Trigger, getTriggerInterfaceJNI)(JNIEnv *env, jobject self, jstring jName) {
	char name[NAME_SIZE];
	if (noServer(env))
		return 0;
	copyString(env, jName, name);
	if (!name[0])
		return fail(env, "Trigger name is empty", "");
	for (int i = 0; i < g_nTriggers; i++)
		if (!strcmp(name, g_triggers[i]))
			return i + 1;
	if (g_nTriggers == MAX_NAMES)
		return fail(env, "Too many triggers", "");
	strcpy(g_triggers[g_nTriggers], name);
	return ++g_nTriggers;
}

JNIEXPORT jlong JNI(Trigger, importTriggerJNI)(JNIEnv *env, jobject self, jlong index, jstring jFile) {
	char file[NAME_SIZE];
	if (noServer(env))
		return 0;
	if (index < 1 || index > g_nTriggers)
		return fail(env, "No such trigger", "");
	FILE *f = openFile(env, jFile, file, "r");
	if (!f)
		return 1;
	fclose(f);
	return 0;
}
