/*
 * Adapter from nb request callbacks to the public LTKListener: each life-cycle call is forwarded
 * one-for-one, dropping the nb request and passing the public request stored at construction
 * instead.
 */
package com.evridor.common.internal;

import com.evridor.common.LTKException;
import com.evridor.common.LTKListener;
import com.evridor.common.LTKRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * Base of the SDK-side listeners of public requests: forwards the life-cycle callbacks of the
 * internal request to the public listener, passing the public request.
 */
public abstract class AsyncRequestBase implements RequestListener {
    protected LTKRequest mRequest;
    /**
     * Typed Object and cast to LTKListener in every callback, so a listener lacking that interface
     * fails with ClassCastException at the first callback, not at construction.
     */
    protected Object mListener;

    public AsyncRequestBase(LTKRequest request, Object listener) {
        mRequest = request;
        mListener = listener;
    }

    public void onRequestStart(NBRequest request) {
        ((LTKListener) mListener).onRequestStart(mRequest);
    }

    public void onRequestProgress(int percentage, NBRequest request) {
        ((LTKListener) mListener).onRequestProgress(percentage, mRequest);
    }

    public void onRequestComplete(NBRequest request) {
        ((LTKListener) mListener).onRequestComplete(mRequest);
    }

    /**
     * The nb exception is wrapped in a new LTKException so the listener gets an LTK type.
     */
    public void onRequestError(NBException exception, NBRequest request) {
        ((LTKListener) mListener).onRequestError(new LTKException(exception), mRequest);
    }

    public void onRequestCancelled(NBRequest request) {
        ((LTKListener) mListener).onRequestCancelled(mRequest);
    }

    public void onRequestTimedOut(NBRequest request) {
        ((LTKListener) mListener).onRequestTimeOut(mRequest);
    }
}
