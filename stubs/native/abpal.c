/*
 * Stand-in for libabpal, loaded by com.evridor.common.jni.NativeNBContext: the natives of the platform classes in
 * com.jalnetec.pal.android.ndk that the native SDK creates and calls back (no build of it is served). Nothing
 * native here waits for radio information or runs tasks on the UI thread, so PalRadio's callbacks take what they are
 * given and UIThreadAndroid finds no tasks; CustomSSLSocketFactory gets no forced trust (certificates are checked)
 * and no domain name.
 */
#include <jni.h>

#define RADIO(name) JNIEXPORT void JNICALL Java_com_jalnetec_pal_android_ndk_PalRadio_##name

RADIO(nativeGSMNetworkInfoCallback)(JNIEnv *e, jobject s, jlong mcc, jlong mnc, jlong lac, jlong cid, jint strength,
        jlong cb, jlong handler) { }
RADIO(nativeCDMANetworkInfoCallback)(JNIEnv *e, jobject s, jlong sid, jlong nid, jlong bid, jint dbm, jlong cb,
        jlong handler) { }
RADIO(nativeAllWifiNetworkInfoAddElement)(JNIEnv *e, jobject s, jstring bssid, jstring ssid, jboolean password,
        jint frequency, jint rssi, jint index, jint size) { }
RADIO(nativeWifiNetworkInfoCallback)(JNIEnv *e, jobject s, jstring mac, jint rssi, jlong cb, jlong handler) { }
RADIO(nativeSystemModeCallback)(JNIEnv *e, jobject s, jint type, jlong cb, jlong handler) { }

JNIEXPORT void JNICALL Java_com_jalnetec_pal_android_ndk_UIThreadAndroid_nativeExecuteTasks(JNIEnv *e, jobject s,
        jlong ptr) { }

JNIEXPORT jstring JNICALL Java_com_jalnetec_pal_android_ndk_CustomSSLSocketFactory_GetDomainName(JNIEnv *e, jobject s) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_jalnetec_pal_android_ndk_CustomSSLSocketFactory_GetSslTrust(JNIEnv *e, jobject s) {
    return 0;
}
