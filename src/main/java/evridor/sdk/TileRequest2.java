/*
 * Abstract tile-source query request: start and startWithListener send a MapTileSourceQuery, and
 * create always returns a MapTileRequest bound to the given callback and context.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class TileRequest2
  implements NBRequest
{
  protected TileRequest2()
  {
  }

  public abstract void start(MapTileSourceQuery query)
    throws IllegalStateException;

  public abstract void startWithListener(MapTileSourceQuery query, InvocationContext2 invocationContext)
    throws IllegalStateException;

  public static TileRequest2 create(CommandCallback listener, NBContext navContext)
  {
    return new MapTileRequest(listener, navContext);
  }
}
