// Stand-in for the SDK server's "search" query (single search): as many places as the query's iter-command asks for
// (number; one without iter-command), named after its name pair ("<name> <i>", i from 1), the i-th one i * 100 m north of
// the query's point (without a position: the middle of its box), with that distance; the iteration (state: the count given)
// is reported exhausted. A weather query (scheme "weather" or a "weather-type" pair) gets each place's current weather:
// 30 degrees at the equator, half a degree colder per degree of latitude. An event query (scheme "event") also gets,
// per place, an event "<event-type> <i>" (type: its rating pair) with event-content-id "E<i>".
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import java.util.Enumeration;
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
    boolean weather = "weather".equals(AttrStrings.read(query, "scheme", ""));
    TpsNode filter = AttrChild.getChild(query, "search-filter");
    for (Enumeration e = filter == null ? null : filter.findChild("pair"); e != null && e.hasMoreElements(); ) {
      TpsNode pair = (TpsNode) e.nextElement();
      if ("name".equals(AttrStrings.getString(pair, "key"))) name = AttrStrings.getString(pair, "value");
      weather |= "weather-type".equals(AttrStrings.getString(pair, "key"));
      if ("event-type".equals(AttrStrings.getString(pair, "key"))) eventType = AttrStrings.getString(pair, "value");
      if ("rating".equals(AttrStrings.getString(pair, "key"))) rating = AttrStrings.getString(pair, "value");
    }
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
      if ("event".equals(AttrStrings.read(query, "scheme", ""))) {
        TpsElement content = new TpsElement("proxmatch-content", reply), event = new TpsElement("event-content", content);
        AttrStrings.setString(event, "name", eventType + " " + i);
        AttrStrings.setString(event, "type", rating);
        TpsElement id = new TpsElement("pair", new TpsElement("search-filter", content));
        AttrStrings.setString(id, "key", "event-content-id");
        AttrStrings.setString(id, "value", "E" + i);
      }
      if (weather) AttrDoubles.setFloat(new TpsElement("weather-conditions", place), "temperature", (float) (30 - Math.abs(lat + i * 100 / 111320.0) / 2));
    }
    TpsElement result = new TpsElement("iter-result", reply);
    result.setAttr("state", String.valueOf(count).getBytes());
    new TpsElement("exhausted", result);
    return reply;
  }

  public String[] templates() {
    return new String[] {"search-reply", "proxmatch distance", "place name", "location", "point lat lon", "iter-result state", "exhausted", "weather-conditions temperature",
        "proxmatch-content", "event-content name type", "search-filter", "pair key value"};
  }
}
