/*
 * String keys for the three sync lists: favorites, place inbox and recents.
 */
package evridor.sdk;

public abstract interface SyncTypes
{
  public static final String SYNC_FAVORITES = "favorites";
  public static final String SYNC_PLACE_INBOX = "placeinbox";
  public static final String SYNC_RECENTS = "recents";
}
