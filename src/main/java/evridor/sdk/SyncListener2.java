/*
 * Request listener that receives sync results as place sources and status updates as syncables.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequestListener;

public abstract interface SyncListener2
  extends NBRequestListener
{
  public abstract void onSync(ServerPlacesSource[] sources, SyncRequest request);

  public abstract void onStatusUpdate(Syncable[] syncables, ServiceRequest request);
}
