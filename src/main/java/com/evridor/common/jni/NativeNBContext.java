/*
 * Owns a handle to a native context, created and destroyed through JNI, and forwards upload
 * callbacks to one optional QALogUploadListener. The native libraries load when the class is
 * initialised, before any native method can run. The native operations take the handle explicitly,
 * read from getNativeContext, so create must succeed first. destroy releases the handle and resets
 * it to 0, after which create may be called again.
 */
package com.evridor.common.jni;

import com.evridor.common.LTKException;
import com.evridor.common.qa.QALogUploadListener;
import com.jalnetec.nb.NBException;

/**
 * JNI class to handle low level nbcontext operation
 */
public class NativeNBContext {

    /**
     * 0 means no native context exists; create and destroy both depend on this.
     */
    private long nativeContext;
    private QALogUploadListener qaLogListener;
    private native long createNativeContext(Object opt, float nbSdkVer, String slNavKeyDir);
    private native void destroyNativeContext(long nativeContextPtr);

    static {
        // Loaded in this order on first use of the class.
        System.loadLibrary("nbpal");
        System.loadLibrary("abpal");
        System.loadLibrary("nbgm");
        System.loadLibrary("coreservices");
        System.loadLibrary("nbservices");
        System.loadLibrary("abservices");
        System.loadLibrary("ltkcommon");
        System.loadLibrary("network");
    }

    public NativeNBContext() {
        nativeContext = 0;
        qaLogListener = null;
    }

    /**
     * Creates only when options are given and no context exists yet. Returns true only if the
     * native call produced a non-zero handle, so a second call without destroy returns false and
     * keeps the first handle.
     */
    public boolean create(NetworkOptions opt, float nbSdkVer, String slNavKeyDir) {
        boolean result = false;
        if (opt != null) {
            if (nativeContext == 0) {
                nativeContext = createNativeContext(opt, nbSdkVer, slNavKeyDir);
                if (nativeContext != 0)
                    result = true;
            }
        }
        return result;
    }

    public void registerQALogUploadListner(QALogUploadListener listener) {
        qaLogListener = listener;
    }

    public void destroy() {
        // Does nothing when no context exists, so repeated calls release the handle once.
        if (nativeContext != 0) {
            destroyNativeContext(nativeContext);
            nativeContext = 0;
        }
    }

    public native void updateToken(long nativeContextPtr, Object opt);
    public native void cancelUpload(long nativeContextPtr);
    public native void startLogging(long nativeContextPtr, boolean isOnlyError);
    public native void createQalog(long nativeContextPtr, Object opt);
    public native void setQaLogConfiguration(long nativeContextPtr, int logLevel, int fileSize,
            int flushCount, int flushInterval, long maxCumulativeFileSize, String qaLogDir,
            int minFreeSpaceSize, String qaLogFileName);
    public native void uploadLogFile(long nativeContextPtr);

    /**
     * Each callback does nothing until a listener is registered and passes null as its last
     * argument.
     */
    public void onRequestStart() {
        if (qaLogListener != null) {
            qaLogListener.onRequestStart(null);
        }
    }

    public void onRequestProgress(int progressPercent) {
        if (qaLogListener != null) {
            qaLogListener.onRequestProgress(progressPercent, null);
        }
    }

    public void onRequestError(int error) {
        if (qaLogListener != null) {
            // The integer error code is wrapped in an NBException, then in an LTKException, for
            // the listener.
            LTKException ltkException = new LTKException(new NBException(error));
            qaLogListener.onRequestError(ltkException, null);
        }
    }

    public void onRequestCancelled() {
        if (qaLogListener != null) {
            qaLogListener.onRequestCancelled(null);
        }
    }

    public void onRequestTimeOut() {
        if (qaLogListener != null) {
            qaLogListener.onRequestTimeOut(null);
        }
    }

    public void onUploadComplete(String data) {
        if (qaLogListener != null) {
            // Passes 0 as the second argument alongside the data.
            qaLogListener.uploadComplete(data, 0);
        }
    }

    public long getNativeContext() {
        return nativeContext;
    }
}
