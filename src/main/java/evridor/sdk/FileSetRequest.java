/*
 * Request for a set of fileset files. After the base handling, its status callbacks go to a
 * RequestListener with the FilesetManagerImpl as the source. Cancel, error and timeout also mark
 * that manager's request as aborted, while progress is only forwarded.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;

public abstract class FileSetRequest extends AbstractRequest
{
  protected com.jalnetec.nb.RequestListener listener;
  protected FilesetManagerImpl requestCallback;
  protected com.jalnetec.ab.fileset.FilesetFile[] fileSets;

  protected FileSetRequest(com.jalnetec.nb.RequestListener aListener, com.jalnetec.ab.fileset.FilesetFile[] files, FilesetManagerImpl requestCallback)
  {
    this.listener = aListener;
    this.fileSets = files;
    this.requestCallback = requestCallback;
  }

  @Override
  public void populateQuery(TpsElement query)
  {
    // Adds one fileset-request element per file, named after that file. An empty array adds none,
    // and fileSets must not be null.
    for (int i = 0; i < this.fileSets.length; i++) {
      TpsElement fileRequest = new TpsElement("fileset-request");
      com.jalnetec.tps.attrio.AttrStrings.setString(fileRequest, "name", this.fileSets[i].getName());
      query.addChild(fileRequest);
    }
  }

  @Override
  public void onRequestCancelled(LocationRequestCallback aCallback)
  {
    // super runs first, so the base state is updated before the listener and the manager hear of
    // the cancel.
    super.onRequestCancelled(aCallback);
    this.listener.onRequestCancelled(this.requestCallback);
    this.requestCallback.markRequestAborted();
  }

  @Override
  public void onRequestProgress(LocationRequestCallback aRequestCallback, int completedUnits)
  {
    super.onRequestProgress(aRequestCallback, completedUnits);
    listener.onRequestProgress(completedUnits, requestCallback);
  }

  @Override
  public void onRequestError(LocationRequestCallback aRequestCallback, NBException err)
  {
    // The listener is told of the error before the manager is marked aborted.
    super.onRequestError(aRequestCallback, err);
    this.listener.onRequestError(err, this.requestCallback);
    this.requestCallback.markRequestAborted();
  }

  @Override
  public void onRequestTimedOut(LocationRequestCallback aRequestCallback)
  {
    super.onRequestTimedOut(aRequestCallback);
    this.listener.onRequestTimedOut(this.requestCallback);
    this.requestCallback.markRequestAborted();
  }

}
