/*
 * Stand-in for libnbpal, the native SDK context behind com.evridor.common.jni.NativeNBContext (no build of it is
 * served). A context is a block holding the NetworkOptions it was created or last updated with (host, port,
 * credential...) and the SDK version; its address is the handle the Java side passes back. build/prepare.sh compiles
 * it to BUILD_DIR/native/libnbpal.so; NativeNBContext also loads abpal (the ndk platform classes' natives), nbservices
 * (the QA log's), network (NativeNetwork's), nbgm, coreservices, abservices and ltkcommon (no natives).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { jobject options; jfloat sdkVersion; } NbContext;

#define NNC(ret, name) JNIEXPORT ret JNICALL Java_com_evridor_common_jni_NativeNBContext_##name

NNC(jlong, createNativeContext)(JNIEnv *env, jobject self, jobject opt, jfloat ver, jstring keyDir) {
    NbContext *c = calloc(1, sizeof(NbContext));
    if (c == NULL) return 0;
    c->options = (*env)->NewGlobalRef(env, opt);
    c->sdkVersion = ver;
    return (jlong) (intptr_t) c;
}

NNC(void, destroyNativeContext)(JNIEnv *env, jobject self, jlong handle) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    (*env)->DeleteGlobalRef(env, c->options);
    free(c);
}

NNC(void, updateToken)(JNIEnv *env, jobject self, jlong handle, jobject opt) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    (*env)->DeleteGlobalRef(env, c->options);
    c->options = (*env)->NewGlobalRef(env, opt);
}
