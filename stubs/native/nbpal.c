/*
 * Stand-in for libnbpal, the native SDK context behind com.evridor.common.jni.NativeNBContext (no build of it is
 * served). A context is a block holding the NetworkOptions it was created or last updated with (host, port,
 * credential...) and the SDK version; its address is the handle the Java side passes back. build/prepare.sh compiles
 * it to BUILD_DIR/native/libnbpal.so; NativeNBContext also loads abpal (the ndk platform classes' natives), nbservices
 * (the QA log's), network (NativeNetwork's), nbgm, coreservices, abservices and ltkcommon (no natives).
 * The QA log natives hand the work to the Java SDK: the log is the SDK's QA log (evridor.sdk.NavLogger, in memory
 * unless setQaLogConfiguration names a folder), and its upload is the SDK's chunked upload over the settings of the
 * context created last (as QALogUploadRequest starts it), reporting to the registered QALogUploadListener.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject options, upload, logDir, logName;
    jfloat sdkVersion;
    jint logSize;
} NbContext;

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
    if (c->upload != NULL) (*env)->DeleteGlobalRef(env, c->upload);
    if (c->logDir != NULL) (*env)->DeleteGlobalRef(env, c->logDir);
    if (c->logName != NULL) (*env)->DeleteGlobalRef(env, c->logName);
    free(c);
}

NNC(void, updateToken)(JNIEnv *env, jobject self, jlong handle, jobject opt) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    (*env)->DeleteGlobalRef(env, c->options);
    c->options = (*env)->NewGlobalRef(env, opt);
}

static jobject ref(JNIEnv *env, jobject old, jobject value) {
    if (old != NULL) (*env)->DeleteGlobalRef(env, old);
    return value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

NNC(void, setQaLogConfiguration)(JNIEnv *env, jobject self, jlong handle, jint logLevel, jint fileSize, jint flushCount,
        jint flushInterval, jlong maxCumulativeFileSize, jstring qaLogDir, jint minFreeSpaceSize, jstring qaLogFileName) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    c->logSize = fileSize;
    c->logDir = ref(env, c->logDir, qaLogDir);
    c->logName = ref(env, c->logName, qaLogFileName);
}

/* Opens the SDK's QA log: a file in the configured folder, else 1 MB in memory. */
NNC(void, createQalog)(JNIEnv *env, jobject self, jlong handle, jobject opt) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    jclass log = (*env)->FindClass(env, "evridor/sdk/NavLogger");
    jlong size = c->logSize > 0 ? c->logSize : 1 << 20;
    (*env)->CallStaticVoidMethod(env, log, (*env)->GetStaticMethodID(env, log, "startLogging",
            "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;ZJ)V"), c->logDir != NULL ? c->logDir : (*env)->NewStringUTF(env, ""),
            c->logName != NULL ? c->logName : (*env)->NewStringUTF(env, "qalog"), size, (*env)->NewStringUTF(env, ""),
            c->logDir == NULL, size);
}

/* Errors only, or everything: the SDK's verbose switch. */
NNC(void, startLogging)(JNIEnv *env, jobject self, jlong handle, jboolean isOnlyError) {
    jclass debug = (*env)->FindClass(env, "evridor/sdk/DebugConfig");
    (*env)->SetStaticBooleanField(env, debug, (*env)->GetStaticFieldID(env, debug, "verboseEnabled", "Z"), !isOnlyError);
}

NNC(void, uploadLogFile)(JNIEnv *env, jobject self, jlong handle) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    jobject listener = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self),
            "qaLogListener", "Lcom/evridor/common/qa/QALogUploadListener;")), forwarder = NULL;
    if (listener != NULL) { /* no listener: the callbacks are dropped */
        jclass impl = (*env)->FindClass(env, "com/evridor/common/qa/QALogUploadListenerImpl");
        forwarder = (*env)->NewObject(env, impl, (*env)->GetMethodID(env, impl, "<init>",
                "(Lcom/evridor/common/LTKRequest;Lcom/evridor/common/qa/QALogUploadListener;)V"), NULL, listener);
    }
    jclass status = (*env)->FindClass(env, "evridor/sdk/UploadStatusListener");
    jobject statusListener = (*env)->NewObject(env, status, (*env)->GetMethodID(env, status, "<init>",
            "(Levridor/sdk/UploadListener;)V"), forwarder);
    jclass ctxClass = (*env)->FindClass(env, "com/evridor/common/internal/NBIContextImpl");
    jobject ctx = (*env)->CallStaticObjectMethod(env, ctxClass, (*env)->GetStaticMethodID(env, ctxClass, "getInstance",
            "()Lcom/evridor/common/internal/NBIContextImpl;"));
    if (ctx == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "Invalid Context!");
        return;
    }
    jobject nb = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, ctxClass, "getNbContext", "()Lcom/jalnetec/nb/LogBase;"));
    jobject settings = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, ctxClass, "getUploadConfig",
            "()Lcom/evridor/common/internal/ConfigStore;"));
    jclass factory = (*env)->FindClass(env, "evridor/sdk/SearchRequestFactory");
    jobject upload = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory, "createQALogUploadRequest",
            "(Levridor/sdk/UploadStatusListener;Lcom/jalnetec/nb/LogBase;Levridor/sdk/ResourceSource;)Levridor/sdk/UploadRequest;"),
            statusListener, nb, settings);
    if ((*env)->ExceptionCheck(env)) return;
    c->upload = ref(env, c->upload, upload);
    (*env)->CallVoidMethod(env, upload, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, upload), "startRequest", "()V"));
}

NNC(void, cancelUpload)(JNIEnv *env, jobject self, jlong handle) {
    NbContext *c = (NbContext *) (intptr_t) handle;
    if (c->upload != NULL)
        (*env)->CallVoidMethod(env, c->upload, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->upload), "cancelRequest", "()V"));
}
