// Stand-in for the SDK server's "message-status" query: of the message ids the client holds, those the server no
// longer has (revoked), and a "pending" child when a message newer than the query's ts waits. The messages are those
// of the MessageHandler given (none with the no-argument constructor).
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.Enumeration;
import standin.sdk.SdkServer;

public class MessageStatusHandler implements SdkServer.Handler {
  final MessageHandler messages;

  public MessageStatusHandler() { this(new MessageHandler()); }

  public MessageStatusHandler(MessageHandler messages) { this.messages = messages; }

  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsElement reply = new TpsElement("message-status-reply");
    synchronized (messages) {
      long since = TypedAttrReader.getLong(query, "ts");
      if (messages.newest(since) > since) new TpsElement("pending", reply);
      for (Enumeration e = query.findChild("message-id"); e.hasMoreElements(); ) {
        String id = AttrStrings.getString((TpsNode) e.nextElement(), "id");
        if (!messages.messages.containsKey(id)) AttrStrings.setString(new TpsElement("message-id", reply), "id", id);
      }
    }
    return reply;
  }

  public String[] templates() {
    return new String[] {"message-status-reply", "pending", "message-id id"};
  }
}
