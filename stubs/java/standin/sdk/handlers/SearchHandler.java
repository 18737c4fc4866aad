// Stand-in for the SDK server's "search" query (single search): as many places as the query's iter-command asks for
// (number; one without iter-command), named after its name pair ("<name> <i>", i from 1), the i-th one i * 100 m north of
// the query's point (without a position: the middle of its box), with that distance; the iteration (state: the count given)
// is reported exhausted. A query whose filter holds a poi-id pair ("<lat>,<lon>", as the suggestions' filters carry it)
// gets that one place: named after its name pair, at that point, with its distance from the query's point. A weather
// query (scheme "weather" or a "weather-type" pair) gets each place's current weather: 30 degrees at the equator, half a
// degree colder per degree of latitude. An event or venue query (scheme "event" or "event-venue") also gets, per place, an
// event "<event-type or venue-id> <i>" (type: its rating pair) with event-content-id "E<i>", held in the place and listed
// beside it. Any other query wanting coupon content, or naming no content types, gets per place (poi-content "poi-<i>")
// an offer of vendor ENT, ticket-<i> (a theatre's showings: a theater-id pair) or deal-<i>, whose transaction cookie names
// the place (event places get none: the SDK reads them without offers). A query with a name gets per place a suggestion
// (suggest-match) of the place's name and point, whose filter holds that name and the point as poi-id; one without gets a
// suggestion list of the nearest addresses of standin/addresses.csv, named after the nearest one's city, filters alike.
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
    String name = "", eventType = "", rating = "", poi = null;
    boolean weather = "weather".equals(AttrStrings.read(query, "scheme", "")), event = AttrStrings.read(query, "scheme", "").matches("event(-venue)?"), theater = false;
    TpsNode filter = AttrChild.getChild(query, "search-filter");
    for (Enumeration e = filter == null ? null : filter.findChild("pair"); e != null && e.hasMoreElements(); ) {
      TpsNode pair = (TpsNode) e.nextElement();
      if ("name".equals(AttrStrings.getString(pair, "key"))) name = AttrStrings.getString(pair, "value");
      weather |= "weather-type".equals(AttrStrings.getString(pair, "key"));
      if (AttrStrings.getString(pair, "key").matches("event-type|venue-id")) eventType = AttrStrings.getString(pair, "value");
      if ("poi-id".equals(AttrStrings.getString(pair, "key"))) poi = AttrStrings.getString(pair, "value");
      theater |= "theater-id".equals(AttrStrings.getString(pair, "key"));
      if ("rating".equals(AttrStrings.getString(pair, "key"))) rating = AttrStrings.getString(pair, "value");
    }
    TpsNode types = AttrChild.getChild(query, "want-content-types");
    boolean coupons = types == null && !event;
    for (Enumeration e = types == null ? null : types.findChild("content"); e != null && e.hasMoreElements(); )
      coupons |= "coupon".equals(AttrStrings.getString((TpsNode) e.nextElement(), "type"));
    TpsNode iter = AttrChild.getChild(query, "iter-command");
    int count = iter == null || poi != null ? 1 : AttrInts.getInt(iter, "number");
    TpsElement reply = new TpsElement("search-reply");
    for (int i = 1; i <= count; i++) {
      double north = poi == null ? lat + i * 100 / 111320.0 : Double.parseDouble(poi.split(",")[0]), east = poi == null ? lon : Double.parseDouble(poi.split(",")[1]);
      String title = poi == null ? name + " " + i : name;
      float distance = (float) (Math.sqrt(ReverseGeocodeHandler.dist(new Object[] {north, east}, lat, lon)) * 111320);
      TpsElement match = new TpsElement("proxmatch", reply);
      AttrDoubles.setFloat(match, "distance", distance);
      TpsElement place = new TpsElement("place", match);
      AttrStrings.setString(place, "name", title);
      TpsElement at = new TpsElement("point", new TpsElement("location", place));
      LongAttrReader.setDouble(at, "lat", north);
      LongAttrReader.setDouble(at, "lon", east);
      if (!name.isEmpty())
        suggestion(reply, distance, title, String.format(Locale.ROOT, "%.5f, %.5f", north, east), "poi", north, east);
      if (coupons) {
        TpsElement content = new TpsElement("poi-content", match), vendor = new TpsElement("vendor-content", content), offer = new TpsElement("coupon-offer", vendor);
        AttrStrings.setString(content, "id", "poi-" + i);
        AttrStrings.setString(vendor, "name", "ENT");
        AttrStrings.setString(offer, "id", (theater ? "ticket-" : "deal-") + i);
        TpsElement cookie = new TpsElement("transaction-cookie", offer);
        AttrStrings.setString(cookie, "provider-id", title);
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
      if (weather) AttrDoubles.setFloat(new TpsElement("weather-conditions", place), "temperature", (float) (30 - Math.abs(north) / 2));
    }
    if (name.isEmpty()) {
      List<Object[]> near = new ArrayList<>(ReverseGeocodeHandler.ADDRESSES);
      double la = lat, lo = lon;
      near.sort(Comparator.comparingDouble(a -> ReverseGeocodeHandler.dist(a, la, lo)));
      TpsElement list = new TpsElement("suggest-list", reply);
      AttrStrings.setString(list, "name", near.isEmpty() ? "" : (String) near.get(0)[4]);
      for (Object[] a : near.subList(0, Math.min(count, near.size())))
        suggestion(list, (float) (Math.sqrt(ReverseGeocodeHandler.dist(a, lat, lon)) * 111320), a[2] + " " + a[3], a[4] + ", " + a[5] + " " + a[6], "address", (Double) a[0], (Double) a[1]);
    }
    TpsElement result = new TpsElement("iter-result", reply);
    result.setAttr("state", String.valueOf(count).getBytes());
    new TpsElement("exhausted", result);
    return reply;
  }

  static void suggestion(TpsElement parent, float distance, String line1, String line2, String type, double lat, double lon) {
    TpsElement match = new TpsElement("suggest-match", parent), filter = new TpsElement("search-filter", match), pair = new TpsElement("pair", filter), id = new TpsElement("pair", filter);
    AttrDoubles.setFloat(match, "distance", distance);
    AttrStrings.setString(match, "line1", line1);
    AttrStrings.setString(match, "line2", line2);
    AttrStrings.setString(match, "match-type", type);
    AttrStrings.setString(pair, "key", "name");
    AttrStrings.setString(pair, "value", line1);
    AttrStrings.setString(id, "key", "poi-id");
    AttrStrings.setString(id, "value", String.format(Locale.ROOT, "%.6f,%.6f", lat, lon));
  }

  public String[] templates() {
    return new String[] {"search-reply", "proxmatch distance", "place name", "location", "point lat lon", "iter-result state", "exhausted", "weather-conditions temperature",
        "proxmatch-content", "event-content name type", "search-filter", "pair key value", "event", "poi-content id", "vendor-content name", "coupon-offer id",
        "transaction-cookie provider-id state", "suggest-match distance line1 line2 match-type", "suggest-list name"};
  }
}
