/* Stand-in for libZaldeTroNative, the vendor's native USB library behind zaldetro.Main:
 * devices are the lines of the file named by ZALDETRO_DEVICES (e.g. pid_0160;00012345),
 * re-read at each call, and each open handle talks to a simulated counter. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "simdevice.h"

#define MAXDEV 16

static struct {
	int used;
	struct simdev dev;
	unsigned char out[5];
	int n;			/* reply length, <0 for an unknown command */
} slot[MAXDEV];

/* Reads the next non-blank line, trimmed, into buf; 0 at end of file. */
static int next_line(FILE *f, char *buf, int size)
{
	int n;

	while (fgets(buf, size, f)) {
		n = strlen(buf);
		while (n > 0 && (unsigned char)buf[n - 1] <= ' ')
			buf[--n] = 0;
		if (n > 0)
			return 1;
	}
	return 0;
}

static FILE *open_list(void)
{
	char *name = getenv("ZALDETRO_DEVICES");

	return name && *name ? fopen(name, "r") : NULL;
}

static int line_serial(const char *line)
{
	const char *p = strchr(line, ';');

	return p ? (int)strtol(p + 1, NULL, 10) : -1;
}

JNIEXPORT jstring JNICALL Java_zaldetro_Main_stxFindUSBDevices(JNIEnv *env, jobject self)
{
	char all[4096], line[256];
	FILE *f = open_list();
	int n = 0, len;

	all[0] = 0;
	while (f && next_line(f, line, sizeof line)) {
		len = strlen(line);
		if (n + len + 2 > (int)sizeof all)
			break;
		if (n)
			all[n++] = ':';
		strcpy(all + n, line);
		n += len;
	}
	if (f)
		fclose(f);
	return (*env)->NewStringUTF(env, all);
}

JNIEXPORT jint JNICALL Java_zaldetro_Main_stxOpenUSB(JNIEnv *env, jobject self, jstring jpath)
{
	char line[256], *semi, *pid;
	const char *path;
	FILE *f = open_list();
	int h, found = 0;

	if (!f)
		return 0;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	while (!found && next_line(f, line, sizeof line)) {
		semi = strchr(line, ';');
		if (semi && (size_t)(semi - line) == strlen(path) && !strncmp(line, path, semi - line))
			found = 1;
	}
	fclose(f);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!found)
		return 0;
	for (h = 0; h < MAXDEV && slot[h].used; h++)
		;
	if (h == MAXDEV)
		return 0;
	pid = strstr(line, "pid_");
	slot[h].used = 1;
	slot[h].n = 0;
	sim_init(&slot[h].dev, pid ? atoi(pid + 4) : 0, line_serial(line));
	return h + 1;
}

static int bad(jint h)
{
	return h < 1 || h > MAXDEV || !slot[h - 1].used;
}

JNIEXPORT void JNICALL Java_zaldetro_Main_stxCloseUSB(JNIEnv *env, jobject self, jint h)
{
	if (!bad(h))
		slot[h - 1].used = 0;
}

JNIEXPORT jint JNICALL Java_zaldetro_Main_stxWriteUSB(JNIEnv *env, jobject self, jint h, jint cmd)
{
	if (bad(h))
		return -1;
	slot[h - 1].n = sim_byte(&slot[h - 1].dev, cmd, slot[h - 1].out);
	return 1;
}

JNIEXPORT jstring JNICALL Java_zaldetro_Main_stxReadUSB(JNIEnv *env, jobject self, jint h)
{
	char s[32];
	int i, k = 0;

	if (bad(h) || slot[h - 1].n <= 0)
		return (*env)->NewStringUTF(env, "ERROR");
	for (i = 0; i < slot[h - 1].n; i++)
		k += sprintf(s + k, i ? " %x" : "%x", slot[h - 1].out[i]);
	return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_zaldetro_Main_stxIsConnected(JNIEnv *env, jobject self, jint h,
	jint serial, jint pid)
{
	char line[256];
	FILE *f = open_list();
	int found = 0;

	while (f && !found && next_line(f, line, sizeof line))
		found = line_serial(line) == serial;
	if (f)
		fclose(f);
	return found;
}
