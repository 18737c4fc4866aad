// Stand-in for the SDK server's "transaction" query (taking a deal or ticket a place's vendor offers): the reply repeats
// the query's action and id, names as vendor the provider of its transaction cookie, and gives completion code 0 and
// a coupon of the query's id (UTC times).
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import standin.sdk.SdkServer;

public class TransactionHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsElement reply = new TpsElement("transaction-reply");
    AttrStrings.setString(reply, "action", AttrStrings.read(query, "action", ""));
    AttrStrings.setString(reply, "id", AttrStrings.read(query, "id", ""));
    AttrStrings.setString(reply, "vendor-name", AttrStrings.read(AttrChild.getChild(query, "transaction-cookie"), "provider-id", ""));
    AttrInts.setInt(reply, "completion-code", 0);
    TpsElement coupon = new TpsElement("coupon", reply);
    AttrStrings.setString(coupon, "id", AttrStrings.read(query, "id", ""));
    AttrStrings.setString(coupon, "utc-offset", "+0000");
    return reply;
  }

  public String[] templates() {
    return new String[] {"transaction-query action id language", "place-event-cookie provider-id state", "transaction-cookie provider-id state",
        "transaction-reply action completion-code id vendor-name", "coupon id utc-offset"};
  }
}
