// Stand-in for the SDK server's "license" query (store purchase / licence registration): always refuses.
// Every licence asked for comes back with error-code -3 (denied) and no bundles; the request's ids are echoed.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import java.util.Enumeration;
import standin.sdk.SdkServer;

public class LicenseHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode request = AttrChild.getChild(query, "request"), asked = request == null ? null : AttrChild.getChild(request, "license-request");
    TpsElement response = new TpsElement("response");
    AttrStrings.setString(response, "requestid", string(request, "requestid"));
    TpsElement lr = new TpsElement("license-response", response);
    AttrStrings.setString(lr, "transactionid", string(asked, "transactionid"));
    TpsElement error = new TpsElement("error", lr);
    AttrStrings.setString(error, "code", "-3");
    AttrStrings.setString(error, "description", "licence refused");
    for (Enumeration e = asked == null ? null : asked.findChild("license"); e != null && e.hasMoreElements(); ) {
      TpsNode l = (TpsNode) e.nextElement();
      TpsElement out = new TpsElement("license", lr);
      for (String a : new String[] {"key", "productid", "licrequestid"}) AttrStrings.setString(out, a, string(l, a));
      AttrStrings.setString(new TpsElement("error-code", out), "error", "-3");
    }
    TpsElement reply = new TpsElement("license-reply");
    reply.addChild(response);
    return reply;
  }

  static String string(TpsNode n, String a) { return n == null ? "" : AttrStrings.read(n, a, ""); }

  public String[] templates() {
    return new String[] {"license-reply", "response requestid", "license-response transactionid", "error code description",
        "license key productid licrequestid", "error-code error"};
  }
}
