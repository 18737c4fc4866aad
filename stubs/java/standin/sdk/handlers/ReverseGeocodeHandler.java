// Stand-in for the SDK server's "reverse-geocode" query: of the addresses added here (add), the one nearest to the
// query's point, as a location with its address and point; with none added the reply has no location.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.sdk.SdkServer;

public class ReverseGeocodeHandler implements SdkServer.Handler {
  /** Latitude, longitude, then street number, street, city, state, postal code. */
  final List<Object[]> addresses = new CopyOnWriteArrayList<>();

  public void add(double lat, double lon, String number, String street, String city, String state, String postal) {
    addresses.add(new Object[] {lat, lon, number, street, city, state, postal});
  }

  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode point = AttrChild.getChild(AttrChild.getChild(query, "position"), "point");
    double lat = LongAttrReader.getDouble(point, "lat"), lon = LongAttrReader.getDouble(point, "lon");
    Object[] best = null;
    for (Object[] a : addresses)
      if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) best = a;
    TpsElement reply = new TpsElement("reverse-geocode-reply");
    if (best == null) return reply;
    TpsElement location = new TpsElement("location", reply);
    TpsElement address = new TpsElement("address", location);
    String[] names = {"type", "sa", "str", "xstr", "city", "county", "state", "postal", "country", "airport"};
    String[] values = {"street", (String) best[2], (String) best[3], "", (String) best[4], "", (String) best[5], (String) best[6], "", ""};
    for (int i = 0; i < names.length; i++) AttrStrings.setString(address, names[i], values[i]);
    TpsElement at = new TpsElement("point", location);
    LongAttrReader.setDouble(at, "lat", (Double) best[0]);
    LongAttrReader.setDouble(at, "lon", (Double) best[1]);
    return reply;
  }

  private static double dist(Object[] a, double lat, double lon) {
    double dy = (Double) a[0] - lat, dx = ((Double) a[1] - lon) * Math.cos(Math.toRadians(lat));
    return dx * dx + dy * dy;
  }

  public String[] templates() {
    return new String[] {"reverse-geocode-reply", "location", "address type sa str xstr city county state postal country airport", "point lat lon"};
  }
}
