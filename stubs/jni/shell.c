/*
 * Stand-in for the native engine library "Shell" (libShell.so), which is not part of this
 * repository. It exports only the natives of the classes in the build:
 *
 *   ShellUtil.nativeMakeOnceNativeCrash()            crashes the process on purpose (a write
 *                                                    through a null pointer), to try crash reports.
 *   LatinCoreUtil.nativeGetDictionaryVersion(path)   reads the version of a dictionary file.
 *
 * Dictionary file format: an 8-byte header, the ASCII magic "SDIC" followed by the version as a
 * 32-bit little-endian integer; the dictionary data follows. A file that can't be opened, is
 * shorter than the header or lacks the magic gives -1.
 *
 * On the plain JDK the library is loaded by another class loader (LibraryHolder through
 * CustomClassLoader), so JNI_OnLoad registers the natives on the classes by hand.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT void JNICALL
Java_com_soldelio_shell_ShellUtil_nativeMakeOnceNativeCrash(JNIEnv *env, jclass clazz)
{
    volatile int *address = NULL;
    *address = 1;
}

JNIEXPORT jint JNICALL
Java_com_soldelio_shell_LatinCoreUtil_nativeGetDictionaryVersion(JNIEnv *env, jclass clazz,
                                                                 jstring path)
{
    unsigned char header[8];
    const char *file_name;
    FILE *file;
    size_t read;

    if (path == NULL) {
        return -1;
    }
    file_name = (*env)->GetStringUTFChars(env, path, NULL);
    if (file_name == NULL) {
        return -1;
    }
    file = fopen(file_name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, file_name);
    if (file == NULL) {
        return -1;
    }
    read = fread(header, 1, sizeof(header), file);
    fclose(file);
    if (read != sizeof(header) || memcmp(header, "SDIC", 4) != 0) {
        return -1;
    }
    return (jint) (header[4] | (header[5] << 8) | (header[6] << 16) | ((unsigned) header[7] << 24));
}

static void register_native(JNIEnv *env, const char *class_name, JNINativeMethod *method)
{
    jclass clazz = (*env)->FindClass(env, class_name);

    if (clazz == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    if ((*env)->RegisterNatives(env, clazz, method, 1) != 0) {
        (*env)->ExceptionClear(env);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    JNINativeMethod crash = {"nativeMakeOnceNativeCrash", "()V",
                             (void *) Java_com_soldelio_shell_ShellUtil_nativeMakeOnceNativeCrash};
    JNINativeMethod version = {"nativeGetDictionaryVersion", "(Ljava/lang/String;)I",
                               (void *) Java_com_soldelio_shell_LatinCoreUtil_nativeGetDictionaryVersion};

    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    register_native(env, "com/soldelio/shell/ShellUtil", &crash);
    register_native(env, "com/soldelio/shell/LatinCoreUtil", &version);
    return JNI_VERSION_1_6;
}
