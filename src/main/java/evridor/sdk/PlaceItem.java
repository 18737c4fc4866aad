/*
 * Read-only view of a place: id, name, Place2 location, rank, a MediaItem and three untyped
 * Vectors. SearchFilterHolder.PlaceInfo copies its id, name, location and rank.
 */
package evridor.sdk;

import java.util.Vector;

public abstract interface PlaceItem
{
  public abstract String getId();

  public abstract String getName();

  public abstract com.jalnetec.nb.data.Place2 getLocation();

  public abstract int getRank();

  public abstract MediaItem getInfo();

  public abstract Vector getItems();

  public abstract Vector getTags();

  public abstract Vector getExtras();
}
