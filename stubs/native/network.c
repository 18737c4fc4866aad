/*
 * Stand-in for libnetwork, loaded by com.evridor.common.jni.NativeNBContext: the natives of
 * com.jalnetec.jni.NativeNetwork (the native transport, used only when setting 50 is on). It has no transport of
 * its own, as the Java transport (DefaultRequest, ProxyRequest) carries the requests: a request fails at once with
 * 2004 (connection could not be opened), through the per-request onError callback.
 */
#include <jni.h>

#define NN(ret, name) JNIEXPORT ret JNICALL Java_com_jalnetec_jni_NativeNetwork_##name

static void setPtr(JNIEnv *env, jobject self, jlong ptr) {
    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, c, "nativePtr", "J"), ptr);
}

NN(void, createNativeNetwork)(JNIEnv *env, jobject self, jlong ptr) { setPtr(env, self, ptr); }

NN(void, destroyNativeNetwork)(JNIEnv *env, jobject self) { setPtr(env, self, 0); }

NN(jboolean, cancel)(JNIEnv *env, jobject self, jint id) { return JNI_FALSE; }

NN(void, cancelPendingRequests)(JNIEnv *env, jobject self) { }

NN(void, request)(JNIEnv *env, jobject self, jobject req) {
    jint id = (*env)->CallIntMethod(env, req, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, req), "getID", "()I"));
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onError", "(II)V"), id, 2004);
}
