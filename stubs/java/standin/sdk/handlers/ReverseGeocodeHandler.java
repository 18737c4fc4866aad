// Stand-in for the SDK server's "reverse-geocode" query: of the addresses of standin/addresses.csv (read once, by load), the one
// nearest to the query's point, as a location with its address and point; with none within NEAR the reply has no location.
package standin.sdk.handlers;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import java.io.*;
import java.util.ArrayList;
import java.util.List;
import standin.sdk.SdkServer;

public class ReverseGeocodeHandler implements SdkServer.Handler {
  /** Latitude, longitude, then street number, street, city, state, postal code. */
  static final List<Object[]> ADDRESSES = load();
  /** Metres: 2 miles, as far as the geocoding stand-in (standin.geocode.GeocodeServer.describe) takes an address to be near. */
  static final double NEAR = 3219;

  /** The addresses of the data file, one a line (lines starting with # left out). */
  private static List<Object[]> load() {
    List<Object[]> all = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(ReverseGeocodeHandler.class.getResourceAsStream("/standin/addresses.csv"), UTF_8))) {
      for (String line; (line = in.readLine()) != null; ) {
        String[] f = line.split(",");
        if (!line.startsWith("#")) all.add(new Object[] {Double.valueOf(f[0]), Double.valueOf(f[1]), f[2], f[3], f[4], f[5], f[6]});
      }
    } catch (IOException e) { throw new UncheckedIOException(e); }
    return all;
  }

  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode point = AttrChild.getChild(AttrChild.getChild(query, "position"), "point");
    double lat = LongAttrReader.getDouble(point, "lat"), lon = LongAttrReader.getDouble(point, "lon");
    Object[] best = null;
    for (Object[] a : ADDRESSES)
      if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) best = a;
    TpsElement reply = new TpsElement("reverse-geocode-reply");
    if (best == null || Math.sqrt(dist(best, lat, lon)) * 111320 > NEAR) return reply;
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

  static double dist(Object[] a, double lat, double lon) {
    double dy = (Double) a[0] - lat, dx = ((Double) a[1] - lon) * Math.cos(Math.toRadians(lat));
    return dx * dx + dy * dy;
  }

  public String[] templates() {
    return new String[] {"reverse-geocode-reply", "location", "address type sa str xstr city county state postal country airport", "point lat lon"};
  }
}
