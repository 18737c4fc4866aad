// Stand-in for the SDK server's "auth" query (feature entitlement, licence binding, opt-in): grants nothing.
// bind-license and add-feature are refused (status 1); any other auth query succeeds without a licence (status 0)
// and lists no features, so the client keeps its default feature list.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import standin.sdk.SdkServer;

public class AuthHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsElement r = new TpsElement("auth-reply");
    boolean refused = AttrChild.hasChild(query, "bind-license") || AttrChild.hasChild(query, "add-feature");
    TypedAttrReader.setLong(r, "status-code", refused ? 1 : 0);
    AttrStrings.setString(r, "transactionid", AttrStrings.read(query, "transactionid", ""));
    return r;
  }

  public String[] templates() { return new String[] {"auth-reply status-code transactionid"}; }
}
