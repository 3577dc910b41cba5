/* Stand-in for the wardrobe mount renderer liblrwardrobemount.so: nothing is drawn. tick() counts
 * its calls and publishes the count and the calling thread's name as the system properties
 * lrwardrobemount.ticks and lrwardrobemount.thread, so a run can see the renderer being driven. */
#include <jni.h>
#include <stdio.h>

static long ticks;

static void put(JNIEnv *env, const char *key, jstring value) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, key), value);
}

JNIEXPORT void JNICALL Java_local_legendsreturn_ui_MountSlot_tick(JNIEnv *env, jclass cls) {
    char count[32];
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, thread,
            (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
    jstring name = (jstring) (*env)->CallObjectMethod(env, current,
            (*env)->GetMethodID(env, thread, "getName", "()Ljava/lang/String;"));
    snprintf(count, sizeof count, "%ld", ++ticks);
    put(env, "lrwardrobemount.thread", name);
    put(env, "lrwardrobemount.ticks", (*env)->NewStringUTF(env, count));
}
