package evridor.sdk;

import com.jalnetec.nb.ResultListener;

public abstract interface ResultCallback2 extends ResultListener
{
  /**
   * Receives a metadata source reply together with the status of its request.
   */
  public abstract void onResult(MetadataSourceReply paramMetadataSourceReply, ResultStatus paramResultStatus);
}
