// Stand-in for the SDK server's "message" query (server messages for the app): the messages posted here (post) after
// the query's ts; the reply's ts is the newest post time (the query's own ts when there is none), which the client
// sends back next time.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.*;
import standin.sdk.SdkServer;

public class MessageHandler implements SdkServer.Handler {
  /** Posted messages by id: id, post time, title, type, language, text, accept and decline labels. */
  final Map<String, String[]> messages = new LinkedHashMap<>();
  long clock;

  public synchronized void post(String id, String title, String type, String language, String text, String accept, String decline) {
    messages.put(id, new String[] {id, String.valueOf(++clock), title, type, language, text, accept, decline});
  }

  public synchronized void revoke(String id) { messages.remove(id); }

  synchronized long newest(long after) {
    long ts = after;
    for (String[] m : messages.values()) ts = Math.max(ts, Long.parseLong(m[1]));
    return ts;
  }

  public synchronized TpsElement reply(TpsNode query, SdkServer.Session session) {
    long since = TypedAttrReader.getLong(query, "ts");
    TpsElement reply = new TpsElement("message-reply");
    TypedAttrReader.setLong(reply, "ts", newest(since));
    for (String[] m : messages.values()) {
      if (Long.parseLong(m[1]) <= since) continue;
      TpsElement out = new TpsElement("message", reply);
      String[] names = {"id", "", "title", "type", "language", "accept-text", "center-text", "decline-text"};
      for (int i = 0; i < names.length; i++) if (i != 1) AttrStrings.setString(out, names[i], m[i]);
    }
    return reply;
  }

  public String[] templates() {
    return new String[] {"message-reply ts", "message id title type language accept-text center-text decline-text"};
  }
}
