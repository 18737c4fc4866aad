// Stand-in for the SDK server's "geocode" query: of the addresses of standin/addresses.csv (as for reverse-geocode), those
// whose words hold every word of the query's address (its freeform line, address lines and fields), each as a locmatch
// with its address and point, in the slice the query asks for.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import java.util.*;
import standin.sdk.SdkServer;

public class GeocodeHandler extends ReverseGeocodeHandler {
  public TpsElement reply(TpsNode query, SdkServer.Session session) {
    TpsNode asked = AttrChild.getChild(query, "address"), slice = AttrChild.getChild(query, "sliceres");
    StringBuilder text = new StringBuilder();
    for (String f : new String[] {"freeform", "sa", "str", "xstr", "city", "state", "postal"}) text.append(' ').append(AttrStrings.read(asked, f, ""));
    List<Object[]> found = new ArrayList<>();
    for (Object[] a : ADDRESSES)
      if (words(a[2] + " " + a[3] + " " + a[4] + " " + a[5] + " " + a[6]).containsAll(words(text.toString()))) found.add(a);
    int start = Math.min(AttrInts.getInt(slice, "start"), found.size()), end = Math.min(AttrInts.getInt(slice, "end"), found.size());
    TpsElement reply = new TpsElement("geocode-reply"), range = new TpsElement("sliceres", reply);
    AttrInts.setInt(range, "start", start);
    AttrInts.setInt(range, "end", Math.max(start, end));
    AttrInts.setInt(range, "total", found.size());
    for (Object[] a : found.subList(start, Math.max(start, end))) {
      TpsElement location = new TpsElement("location", new TpsElement("locmatch", reply)), address = new TpsElement("address", location);
      String[] names = {"type", "sa", "str", "xstr", "city", "county", "state", "postal", "country", "airport"};
      String[] values = {"street", (String) a[2], (String) a[3], "", (String) a[4], "", (String) a[5], (String) a[6], "", ""};
      for (int i = 0; i < names.length; i++) AttrStrings.setString(address, names[i], values[i]);
      TpsElement at = new TpsElement("point", location);
      LongAttrReader.setDouble(at, "lat", (Double) a[0]);
      LongAttrReader.setDouble(at, "lon", (Double) a[1]);
    }
    return reply;
  }

  private static Set<String> words(String s) {
    Set<String> w = new HashSet<>(Arrays.asList(s.toLowerCase(Locale.ROOT).split("[\\s,]+")));
    w.remove("");
    return w;
  }

  public String[] templates() {
    return new String[] {"geocode-reply", "sliceres start end total", "locmatch", "location", "address type sa str xstr city county state postal country airport", "point lat lon"};
  }
}
