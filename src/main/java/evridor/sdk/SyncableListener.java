/*
 * Event sink that receives a batch of Syncable items in one call.
 */
package evridor.sdk;

public abstract interface SyncableListener extends EventSink
{
  public abstract void onResults(Syncable[] items);
}
