/*
 * Connects a QALogUploadListener to the platform's QA log upload service and relays each service
 * callback to that listener through MainThreadPoster. The constructor opens the connection only
 * when both arguments are non-null and the context has an internal implementation; otherwise
 * uploadService stays null, the query methods return false and start does nothing. Each callback
 * wraps the listener call in a Runnable, copying any int or string arguments into fields of a
 * local class. Every listener method that takes a request argument receives null.
 */
package com.evridor.common.qa;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.internal.MainThreadPoster;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.NBException;

import evridor.sdk.RequestListener3;
import evridor.sdk.ServiceStatus;

public class ServiceQALogUploadManager implements RequestListener3 {
    private ServiceStatus uploadService;
    private QALogUploadListener listener;

    /**
     * Both fields stay null if either argument is null or if the context has no internal
     * implementation. The manager registers itself as the connection's listener.
     */
    public ServiceQALogUploadManager(QALogUploadListener listener, LTKContext context) {

        if (context == null || listener == null) {
            return;
        }

        NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();
        if (contextImpl != null) {
            uploadService = contextImpl.getPlatformServices().createConnection(this);
            this.listener = listener;
        }
    }

    /**
     * Reports the service connection's state, not the contents of any log. Returns false when no
     * connection was created.
     */
    public boolean haveQALog() {
        if (uploadService != null) {
            return uploadService.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Delegates to the service. Returns false when no connection was created.
     */
    public boolean isServiceAvailable() {
        if (uploadService != null) {
            return uploadService.isServiceAvailable();
        } else {
            return false;
        }
    }

    @Override
    public void onRequestCancelled() {
        Runnable runnable = new Runnable() {
            public void run() {
                listener.onRequestCancelled(null);
            }
        };
        MainThreadPoster.getInstance().post(runnable);
    }

    @Override
    public void onRequestComplete() {
        Runnable runnable = new Runnable() {
            public void run() {
                listener.onRequestComplete(null);
            }
        };
        MainThreadPoster.getInstance().post(runnable);

    }

    @Override
    public void onRequestError(int requestErrorCode) {
        class ErrorRunnable implements Runnable {
            private int mErrorCode;

            public ErrorRunnable(int errorCode) {
                mErrorCode = errorCode;
            }

            public void run() {
                // The raw service error code is wrapped in an NBException inside an LTKException
                // before it reaches the listener.
                listener.onRequestError(new LTKException(new NBException(mErrorCode)), null);
            }
        }
        ;
        ErrorRunnable errorRunnable = new ErrorRunnable(requestErrorCode);
        MainThreadPoster.getInstance().post(errorRunnable);

    }

    @Override
    public void onRequestProgress(int percentComplete) {
        class ProgressRunnable implements Runnable {
            private int progress;

            public ProgressRunnable(int percentComplete) {
                progress = percentComplete;
            }

            public void run() {
                // Progress is passed as received from the service; the value is not checked
                // against a 0 to 100 range.
                listener.onRequestProgress(progress, null);
            }
        }
        ;
        ProgressRunnable progressRunnable = new ProgressRunnable(percentComplete);
        MainThreadPoster.getInstance().post(progressRunnable);
    }

    @Override
    public void onRequestStart() {
        Runnable runnable = new Runnable() {
            public void run() {
                listener.onRequestStart(null);
            }
        };
        MainThreadPoster.getInstance().post(runnable);
    }

    @Override
    public void onRequestTimedOut() {
        Runnable runnable = new Runnable() {
            public void run() {
                listener.onRequestTimeOut(null);
            }
        };
        MainThreadPoster.getInstance().post(runnable);
    }

    /**
     * Queries the service's enabled state and discards the result. Without a connection it does
     * nothing.
     */
    public void start() {
        if (uploadService != null) {
            uploadService.isEnabled();
        }
    }

    @Override
    public void uploadComplete(String filename, int success) {
        class UploadCompleteRunnable implements Runnable {
            private String logName;
            /**
             * Holds the service's success value, which is passed to the listener unchanged.
             */
            private int mLength;

            public UploadCompleteRunnable(String filename, int success) {
                logName = filename;
                mLength = success;
            }

            public void run() {
                listener.uploadComplete(logName, mLength);
            }
        }
        ;
        UploadCompleteRunnable uploadRunnable = new UploadCompleteRunnable(filename, success);
        MainThreadPoster.getInstance().post(uploadRunnable);
    }
}
