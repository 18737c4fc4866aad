// Stand-in for the SDK server's "ers" query (roadside assistance): the contact added here (add) whose number prefix is
// the longest one starting the caller's number (the query's phone child), as ers-contact name + phone; without a
// match an error child (code 404) says no contact serves that number.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import standin.sdk.SdkServer;

public class ErsHandler implements SdkServer.Handler {
  /** Contacts by the number prefix they serve: name and phone number. */
  final Map<String, String[]> contacts = new ConcurrentHashMap<>();

  public void add(String prefix, String name, String number) { contacts.put(prefix, new String[] {name, number}); }

  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode phone = AttrChild.getChild(query, "phone");
    String caller = phone == null ? "" : AttrStrings.getString(phone, "number");
    String best = null;
    for (String prefix : contacts.keySet())
      if (caller.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
    TpsElement reply = new TpsElement("ers-reply");
    if (best == null) {
      TpsElement error = new TpsElement("error", reply);
      AttrStrings.setString(error, "code", "404");
      AttrStrings.setString(error, "description", "no roadside contact for " + caller);
      return reply;
    }
    TpsElement contact = new TpsElement("ers-contact", reply);
    AttrStrings.setString(contact, "name", contacts.get(best)[0]);
    AttrStrings.setString(new TpsElement("phone", contact), "number", contacts.get(best)[1]);
    return reply;
  }

  public String[] templates() {
    return new String[] {"ers-reply", "ers-contact name", "phone number", "error code description"};
  }
}
