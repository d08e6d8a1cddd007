/*
 * Stand-in for the native Windows registry library that NTregistryPA's native methods bind to,
 * with the two of them that the code calls. It reads the folders of the Win32RegistryService
 * stand-in: the root is the system property registry.dir (default "registry"), hive N is the
 * folder N under it, key A\B is the folder N/A/B and a string value is a file holding its text.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* Puts the folder of key in hive into path, turning the key's backslashes into slashes. */
static void keyPath(JNIEnv *env, jint hive, jstring key, char *path)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring root = (*env)->CallStaticObjectMethod(env, system, getProperty,
		(*env)->NewStringUTF(env, "registry.dir"), (*env)->NewStringUTF(env, "registry"));
	const char *rootChars = (*env)->GetStringUTFChars(env, root, NULL);
	const char *keyChars = (*env)->GetStringUTFChars(env, key, NULL);
	int n = snprintf(path, PATH_MAX, "%s/%d/", rootChars, (int)hive);
	char *p;

	snprintf(path + n, PATH_MAX - n, "%s", keyChars);
	for (p = path + n; *p; p++) {
		if (*p == '\\') *p = '/';
	}
	(*env)->ReleaseStringUTFChars(env, key, keyChars);
	(*env)->ReleaseStringUTFChars(env, root, rootChars);
}

static int compareNames(const void *a, const void *b)
{
	return strcmp(*(char * const *)a, *(char * const *)b);
}

/* The names of the key's subkeys, sorted and joined by a backquote; "" when none or missing. */
JNIEXPORT jstring JNICALL Java_NTregistryPA_getRegKeyEnumerateWin(JNIEnv *env, jobject self,
	jint hkey, jstring subkey)
{
	char path[PATH_MAX], child[PATH_MAX];
	char **names = NULL;
	size_t count = 0, length = 1, i;
	struct dirent *entry;
	struct stat st;
	char *joined;
	jstring result;
	DIR *dir;

	keyPath(env, hkey, subkey, path);
	dir = opendir(path);
	while (dir != NULL && (entry = readdir(dir)) != NULL) {
		snprintf(child, sizeof child, "%s/%s", path, entry->d_name);
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0
			|| stat(child, &st) != 0 || !S_ISDIR(st.st_mode)) continue;
		names = realloc(names, (count + 1) * sizeof *names);
		names[count++] = strdup(entry->d_name);
		length += strlen(entry->d_name) + 1;
	}
	if (dir != NULL) closedir(dir);
	qsort(names, count, sizeof *names, compareNames);
	joined = calloc(length, 1);
	for (i = 0; i < count; i++) {
		if (i > 0) strcat(joined, "`");
		strcat(joined, names[i]);
		free(names[i]);
	}
	free(names);
	result = (*env)->NewStringUTF(env, joined);
	free(joined);
	return result;
}

/* The text of the value file; "" when it is missing. */
JNIEXPORT jstring JNICALL Java_NTregistryPA_getRegKeyValueWin(JNIEnv *env, jobject self,
	jint hkey, jstring subkey, jstring value)
{
	char path[PATH_MAX];
	const char *name = (*env)->GetStringUTFChars(env, value, NULL);
	long size = 0;
	char *text;
	jstring result;
	FILE *f;

	keyPath(env, hkey, subkey, path);
	strncat(path, "/", PATH_MAX - strlen(path) - 1);
	strncat(path, name, PATH_MAX - strlen(path) - 1);
	(*env)->ReleaseStringUTFChars(env, value, name);
	f = fopen(path, "rb");
	if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0) {
		rewind(f);
	} else {
		size = 0;
	}
	text = calloc(size + 1, 1);
	if (f != NULL) {
		fread(text, 1, size, f);
		fclose(f);
	}
	result = (*env)->NewStringUTF(env, text);
	free(text);
	return result;
}
