package evridor.sdk;

import com.jalnetec.nb.NBListener;

/**
 * Two callbacks: sync results paired with their SyncRequest, and status updates per
 * ServiceRequest.
 */
public abstract interface SyncListener2
  extends NBListener
{
  public abstract void onSync(ServerPlacesSource[] paramArrayOfServerPlacesSource, SyncRequest paramSyncRequest);

  public abstract void onStatusUpdate(Syncable[] paramArrayOfSyncable, ServiceRequest paramServiceRequest);
}
