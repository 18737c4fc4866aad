/*
 * Declares the callback that reports a share's ErrorDetails array with the request that ran it.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public abstract interface ShareListener
        extends RequestListener
{
    public abstract void onShareResults(ErrorDetails[] errors, ShareRequestBase request);
}
