/*
 * Stand-in for libnbservices, loaded by com.evridor.common.jni.NativeNBContext: the natives of
 * com.jalnetec.jni.NativeQALog. The native QA log is where the QA log stream's records go when it does not keep
 * them in memory; this stand-in keeps the context handle and drops the bytes it is given.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_jalnetec_jni_NativeQALog_createNativeQALog(JNIEnv *env, jobject self, jlong ptr) {
    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, c, "nativePtr", "J"), ptr);
}

JNIEXPORT void JNICALL Java_com_jalnetec_jni_NativeQALog_writeBuffer(JNIEnv *env, jobject self, jbyteArray buffer) { }
