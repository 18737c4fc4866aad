// Stand-in for the SDK server's "profile" query: set-value pairs are kept per user, get-value pairs are answered
// from what that user set (an unset key gets an empty value); target-user and default are echoed.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import java.util.Enumeration;
import java.util.Map;
import standin.sdk.SdkServer;

public class ProfileHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    Map<String, Object> store = session.store();
    TpsElement r = new TpsElement("profile-reply");
    for (String part : new String[] {"set-value", "get-value"}) {
      TpsNode asked = AttrChild.getChild(query, part);
      if (asked == null) continue;
      TpsElement out = new TpsElement(part, r);
      for (Enumeration e = asked.findChild("pair"); e.hasMoreElements(); ) {
        TpsNode p = (TpsNode) e.nextElement();
        String key = AttrStrings.getString(p, "key");
        if (part.equals("set-value")) store.put("profile:" + key, AttrStrings.getString(p, "value"));
        TpsElement pair = new TpsElement("pair", out);
        AttrStrings.setString(pair, "key", key);
        AttrStrings.setString(pair, "value", String.valueOf(store.getOrDefault("profile:" + key, "")));
      }
    }
    if (AttrChild.hasChild(query, "default")) new TpsElement("default", r);
    TpsNode user = AttrChild.getChild(query, "target-user");
    if (user != null) AttrStrings.setString(new TpsElement("target-user", r), "user-str", AttrStrings.getString(user, "user-str"));
    return r;
  }

  public String[] templates() { return new String[] {"profile-reply", "set-value", "get-value", "pair key value", "default", "target-user user-str"}; }
}
