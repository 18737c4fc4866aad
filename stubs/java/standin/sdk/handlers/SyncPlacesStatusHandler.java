// Stand-in for the SDK server's "sync-places-status" query: the user's current generation of each place list named
// (0 for a list never synced), from the copies that SyncPlacesHandler keeps.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.Enumeration;
import standin.sdk.SdkServer;

public class SyncPlacesStatusHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsElement reply = new TpsElement("sync-places-status-reply");
    for (Enumeration e = query.findChild("sync-places-db-status-query"); e.hasMoreElements(); ) {
      String name = AttrStrings.getString((TpsNode) e.nextElement(), "name");
      TpsElement out = new TpsElement("sync-places-db-status-reply", reply);
      AttrStrings.setString(out, "name", name);
      synchronized (session.store()) {
        TypedAttrReader.setLong(out, "generation", SyncPlacesHandler.db(session, name).generation);
      }
    }
    return reply;
  }

  public String[] templates() {
    return new String[] {"sync-places-status-reply", "sync-places-db-status-reply name generation"};
  }
}
