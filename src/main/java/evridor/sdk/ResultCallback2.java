/*
 * Listener that receives a metadata source reply together with its status.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public abstract interface ResultCallback2 extends RequestListener
{
  public abstract void onResult(MetadataSourceReply response, ResultStatus status);
}
