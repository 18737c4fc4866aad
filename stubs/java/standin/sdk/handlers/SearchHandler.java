// Stand-in for the SDK server's "search" query (single search): as many places as the query's iter-command asks for
// (number; one without iter-command), named after its name pair ("<name> <i>", i from 1), the i-th one i * 100 m north of
// the query's point (without a position: the middle of its box), with that distance; the iteration (state: the count given)
// is reported exhausted. A weather query (scheme "weather" or a "weather-type" pair) gets each place's current weather:
// 30 degrees at the equator, half a degree colder per degree of latitude. An event query (scheme "event") also gets,
// per place, an event "<event-type> <i>" (type: its rating pair) with event-content-id "E<i>", held in the place and listed
// beside it. A query wanting coupon content, or naming no content types, gets per place (poi-content "poi-<i>") an offer
// of vendor ENT, ticket-<i> (event query) or deal-<i>, whose transaction cookie names the place. A query with a name gets
// per place a suggestion (suggest-match) of the place's name and point; one without gets a suggestion list of the nearest
// addresses of standin/addresses.csv, named after the nearest one's city.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import java.util.*;
import standin.sdk.SdkServer;

public class SearchHandler implements SdkServer.Handler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode position = AttrChild.getChild(query, "position");
    TpsNode point = position == null ? null : AttrChild.getChild(position, "point");
    double lat = point == null ? 0 : LongAttrReader.getDouble(point, "lat"), lon = point == null ? 0 : LongAttrReader.getDouble(point, "lon");
    TpsNode box = AttrChild.getChild(query, "box");
    for (Enumeration e = point == null && box != null ? box.findChild("point") : null; e != null && e.hasMoreElements(); ) {
      TpsNode corner = (TpsNode) e.nextElement();
      lat += LongAttrReader.getDouble(corner, "lat") / 2;
      lon += LongAttrReader.getDouble(corner, "lon") / 2;
    }
    String name = "", eventType = "", rating = "";
    boolean weather = "weather".equals(AttrStrings.read(query, "scheme", "")), event = "event".equals(AttrStrings.read(query, "scheme", ""));
    TpsNode filter = AttrChild.getChild(query, "search-filter");
    for (Enumeration e = filter == null ? null : filter.findChild("pair"); e != null && e.hasMoreElements(); ) {
      TpsNode pair = (TpsNode) e.nextElement();
      if ("name".equals(AttrStrings.getString(pair, "key"))) name = AttrStrings.getString(pair, "value");
      weather |= "weather-type".equals(AttrStrings.getString(pair, "key"));
      if ("event-type".equals(AttrStrings.getString(pair, "key"))) eventType = AttrStrings.getString(pair, "value");
      if ("rating".equals(AttrStrings.getString(pair, "key"))) rating = AttrStrings.getString(pair, "value");
    }
    TpsNode types = AttrChild.getChild(query, "want-content-types");
    boolean coupons = types == null;
    for (Enumeration e = types == null ? null : types.findChild("content"); e != null && e.hasMoreElements(); )
      coupons |= "coupon".equals(AttrStrings.getString((TpsNode) e.nextElement(), "type"));
    TpsNode iter = AttrChild.getChild(query, "iter-command");
    int count = iter == null ? 1 : AttrInts.getInt(iter, "number");
    TpsElement reply = new TpsElement("search-reply");
    for (int i = 1; i <= count; i++) {
      TpsElement match = new TpsElement("proxmatch", reply);
      AttrDoubles.setFloat(match, "distance", i * 100);
      TpsElement place = new TpsElement("place", match);
      AttrStrings.setString(place, "name", name + " " + i);
      TpsElement at = new TpsElement("point", new TpsElement("location", place));
      LongAttrReader.setDouble(at, "lat", lat + i * 100 / 111320.0);
      LongAttrReader.setDouble(at, "lon", lon);
      if (!name.isEmpty())
        suggestion(reply, i * 100, name + " " + i, String.format(Locale.ROOT, "%.5f, %.5f", lat + i * 100 / 111320.0, lon), "poi");
      if (coupons) {
        TpsElement content = new TpsElement("poi-content", match), vendor = new TpsElement("vendor-content", content), offer = new TpsElement("coupon-offer", vendor);
        AttrStrings.setString(content, "id", "poi-" + i);
        AttrStrings.setString(vendor, "name", "ENT");
        AttrStrings.setString(offer, "id", (event ? "ticket-" : "deal-") + i);
        TpsElement cookie = new TpsElement("transaction-cookie", offer);
        AttrStrings.setString(cookie, "provider-id", name + " " + i);
        cookie.setAttr("state", AttrStrings.getString(offer, "id").getBytes());
      }
      if (event) {
        TpsElement content = new TpsElement("proxmatch-content", reply);
        for (TpsElement holder : new TpsElement[] {new TpsElement("event", place), content}) {
          TpsElement held = new TpsElement("event-content", holder);
          AttrStrings.setString(held, "name", eventType + " " + i);
          AttrStrings.setString(held, "type", rating);
        }
        TpsElement id = new TpsElement("pair", new TpsElement("search-filter", content));
        AttrStrings.setString(id, "key", "event-content-id");
        AttrStrings.setString(id, "value", "E" + i);
      }
      if (weather) AttrDoubles.setFloat(new TpsElement("weather-conditions", place), "temperature", (float) (30 - Math.abs(lat + i * 100 / 111320.0) / 2));
    }
    if (name.isEmpty()) {
      List<Object[]> near = new ArrayList<>(ReverseGeocodeHandler.ADDRESSES);
      double la = lat, lo = lon;
      near.sort(Comparator.comparingDouble(a -> ReverseGeocodeHandler.dist(a, la, lo)));
      TpsElement list = new TpsElement("suggest-list", reply);
      AttrStrings.setString(list, "name", near.isEmpty() ? "" : (String) near.get(0)[4]);
      for (Object[] a : near.subList(0, Math.min(count, near.size())))
        suggestion(list, (float) (Math.sqrt(ReverseGeocodeHandler.dist(a, lat, lon)) * 111320), a[2] + " " + a[3], a[4] + ", " + a[5] + " " + a[6], "address");
    }
    TpsElement result = new TpsElement("iter-result", reply);
    result.setAttr("state", String.valueOf(count).getBytes());
    new TpsElement("exhausted", result);
    return reply;
  }

  static void suggestion(TpsElement parent, float distance, String line1, String line2, String type) {
    TpsElement match = new TpsElement("suggest-match", parent), pair = new TpsElement("pair", new TpsElement("search-filter", match));
    AttrDoubles.setFloat(match, "distance", distance);
    AttrStrings.setString(match, "line1", line1);
    AttrStrings.setString(match, "line2", line2);
    AttrStrings.setString(match, "match-type", type);
    AttrStrings.setString(pair, "key", "name");
    AttrStrings.setString(pair, "value", line1);
  }

  public String[] templates() {
    return new String[] {"search-reply", "proxmatch distance", "place name", "location", "point lat lon", "iter-result state", "exhausted", "weather-conditions temperature",
        "proxmatch-content", "event-content name type", "search-filter", "pair key value", "event", "poi-content id", "vendor-content name", "coupon-offer id",
        "transaction-cookie provider-id state", "suggest-match distance line1 line2 match-type", "suggest-list name"};
  }
}
