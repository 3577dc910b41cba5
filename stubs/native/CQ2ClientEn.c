/* Stand-in for the game's native library libCQ2ClientEn.so: empty, so System.loadLibrary succeeds. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
