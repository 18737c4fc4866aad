/*
 * Forwards each sync result as a request event. onSyncResult posts the request and item under id
 * 92 to the shared NBDispatcher, with this object as the listener to notify.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class AsyncRequestDispatcher extends DispatchingRequestListener implements
  SyncResultListener {

  public AsyncRequestDispatcher(IAppRequestListener appRequestListener) {
    super(appRequestListener);
  }

  @Override
  public void onSyncResult(DescribedItem describedItem, SyncResult request) {
    // 92: loyalty unenroll request
    NBDispatcher.getDispatcher().putNBRequestEvent(request, this,
      92, describedItem);
  }
}
