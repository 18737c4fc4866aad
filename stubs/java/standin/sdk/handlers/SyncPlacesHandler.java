// Stand-in for the SDK server's "sync-places" query (favourite and recent places kept per user): each list sent
// (sync-places-db-query name generation db-id, entries id kind timestamp place + pairs) is applied to the user's copy —
// kind 1 adds under a new server id (the id-map tells the client), kind 2 replaces, any other kind deletes — the
// generation goes up when anything changed, and the reply carries each list's whole snapshot as kind-1 entries.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.*;
import standin.sdk.SdkServer;

public class SyncPlacesHandler implements SdkServer.Handler {
  /** One place list of one user: generation, id, next server id and entries by server id. */
  static class Db {
    long generation, id = 1, next = 1;
    final Map<String, TpsNode> entries = new LinkedHashMap<>();
  }

  static Db db(SdkServer.Session session, String name) {
    return (Db) session.store().computeIfAbsent("places:" + name.toLowerCase(), k -> new Db());
  }

  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsElement reply = new TpsElement("sync-places-reply");
    for (Enumeration e = query.findChild("sync-places-db-query"); e.hasMoreElements(); ) {
      TpsNode q = (TpsNode) e.nextElement();
      String name = AttrStrings.getString(q, "name");
      TpsElement out = new TpsElement("sync-places-db-reply", reply);
      synchronized (session.store()) {
        Db db = db(session, name);
        boolean changed = false;
        for (Enumeration en = q.findChild("entry"); en.hasMoreElements(); changed = true) {
          TpsNode entry = (TpsNode) en.nextElement();
          String id = AttrStrings.getString(entry, "id");
          long kind = TypedAttrReader.getLong(entry, "kind");
          if (kind == 1 && entry.hasAttr("place")) {
            String serverId = Long.toString(db.next++);
            db.entries.put(serverId, entry);
            TpsElement map = new TpsElement("id-map", out);
            AttrStrings.setString(map, "local-id", id);
            AttrStrings.setString(map, "server-id", serverId);
          } else if (kind == 2 && entry.hasAttr("place")) {
            db.entries.put(id, entry);
          } else {
            db.entries.remove(id);
          }
        }
        if (changed) db.generation++;
        AttrStrings.setString(out, "name", name);
        TypedAttrReader.setLong(out, "generation", db.generation);
        TypedAttrReader.setLong(out, "db-id", db.id);
        TypedAttrReader.setLong(out, "complete", 1);
        for (Map.Entry<String, TpsNode> s : db.entries.entrySet()) {
          TpsNode in = s.getValue();
          TpsElement entry = new TpsElement("entry", out);
          AttrStrings.setString(entry, "id", s.getKey());
          TypedAttrReader.setLong(entry, "kind", 1);
          TypedAttrReader.setLong(entry, "timestamp", TypedAttrReader.getLong(in, "timestamp"));
          entry.setAttr("place", in.getAttr("place"));
          for (Enumeration p = in.findChild("pair"); p.hasMoreElements(); ) {
            TpsNode pair = (TpsNode) p.nextElement();
            TpsElement copy = new TpsElement("pair", entry);
            AttrStrings.setString(copy, "key", AttrStrings.getString(pair, "key"));
            AttrStrings.setString(copy, "value", AttrStrings.getString(pair, "value"));
          }
        }
      }
    }
    return reply;
  }

  public String[] templates() {
    return new String[] {"sync-places-reply", "sync-places-db-reply name generation db-id complete", "id-map local-id server-id",
        "entry id kind timestamp place", "pair key value"};
  }
}
