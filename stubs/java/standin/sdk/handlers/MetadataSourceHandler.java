// Stand-in for the SDK server's "metadata-source" query (wanted-content country/type list -> metadata-source-reply), as
// MapMetadataSource reads it: one content-source per wanted content (its country, url base of TileServer's /content/ on
// this machine), one url-args-template of the wanted type. "city models" (with the "textures" template the client pairs
// with each city) lists the cities of -Dsdk.metadata.cities ("id,name,lat1,lon1,lat2,lon2;..."), other types one
// dataset "<country>-<type>". Sizes are computed from the ids. The unified-map form (want-unified-maps, as
// UnifiedMapResponseHandler writes it and reads the reply) gets one content-source for the wanted country with a
// url-args-template per layer: the LAM (layer availability matrix, the client's base layer) and two content layers,
// one format each for every client version.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.Enumeration;
import standin.sdk.SdkServer;
import standin.sdk.TileServer;

public class MetadataSourceHandler implements SdkServer.Handler {
  static final String[] UNIFIED = {"LAM", "city models", "junctions"};

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    if (AttrChild.has(q, "want-unified-maps")) return unified(AttrChild.getChild(q, "wanted-content"));
    TpsElement reply = new TpsElement("metadata-source-reply");
    AttrStrings.setString(new TpsElement("city-summary-display", reply), "value", "1");
    String url = "http://" + System.getProperty("sdk.tiles.host", "localhost") + ":" + TileServer.shared().port() + "/content/";
    for (Enumeration e = q.findChild("wanted-content"); e != null && e.hasMoreElements(); ) {
      TpsNode w = (TpsNode) e.nextElement();
      String country = AttrStrings.getString(w, "country"), type = AttrStrings.getString(w, "type");
      TpsElement src = new TpsElement("content-source", reply);
      AttrStrings.setString(src, "gen", "1");
      AttrStrings.setString(src, "country", country);
      AttrStrings.setString(src, "projection", "mercator");
      AttrStrings.setString(new TpsElement("url", src), "value", url);
      // A city's base data ("city models") comes with its "textures" dataset of the same id: the client pairs them.
      for (String tt : type.equals("city models") ? new String[] {type, "textures"} : new String[] {type}) {
        TpsElement t = new TpsElement("url-args-template", src);
        AttrStrings.setString(t, "type", tt);
        AttrStrings.setString(t, "template", tt.replace(' ', '_') + "/$ds.$fmt");
        TypedAttrReader.setLong(t, "tile-size", 256);
        TypedAttrReader.setLong(t, "min-zoom", 1);
        TypedAttrReader.setLong(t, "max-zoom", 20);
        TypedAttrReader.setLong(t, "cache-id", 1);
        if (!type.equals("city models")) {
          dataset(t, country + "-" + tt.replace(' ', '-'), tt, -90, -180, 90, 180);
          continue;
        }
        for (String city : System.getProperty("sdk.metadata.cities", "city1,Test City,33.5,-118.0,34.5,-117.0").split(";")) {
          String[] c = city.split(",");
          dataset(t, c[0], c[1], Double.parseDouble(c[2]), Double.parseDouble(c[3]), Double.parseDouble(c[4]), Double.parseDouble(c[5]));
        }
      }
    }
    return reply;
  }

  static TpsElement unified(TpsNode wanted) throws Exception {
    TpsElement reply = new TpsElement("metadata-source-reply"), src = new TpsElement("content-source", reply);
    TypedAttrReader.setLong(reply, "ts", 1000L);
    AttrStrings.setString(src, "gen", "1");
    AttrStrings.setString(src, "country", AttrStrings.getString(wanted, "country"));
    AttrStrings.setString(src, "projection", "mercator");
    AttrStrings.setString(new TpsElement("url", src), "value",
        "http://" + System.getProperty("sdk.tiles.host", "localhost") + ":" + TileServer.shared().port() + "/unified/");
    String[] names = {"tile-size", "min-zoom", "max-zoom", "ref-tile-grid-level", "lam-index", "base-draw-order", "label-draw-order", "download-priority"};
    for (int i = 0; i < UNIFIED.length; i++) {
      TpsElement t = new TpsElement("url-args-template", src), f = new TpsElement("format", t);
      AttrStrings.setString(t, "type", UNIFIED[i]);
      AttrStrings.setString(t, "template", i + "/$vfmt/$x/$y.$fmt");
      AttrStrings.setString(t, "tile-store-template", i + "_$vfmt_$x_$y.$fmt");
      AttrStrings.setString(t, "ds-gen-id", "1");
      long[] values = {16, 1, 22, 15, i, 10 * i, 10 * i + 5, i == 0 ? 0 : 1};
      for (int k = 0; k < names.length; k++) TypedAttrReader.setLong(t, names[k], values[k]);
      AttrStrings.setString(f, "name", "bin");
      TypedAttrReader.setLong(f, "min-version", 0);
      TypedAttrReader.setLong(f, "max-version", Integer.MAX_VALUE);
    }
    return reply;
  }

  static void dataset(TpsElement t, String id, String name, double lat1, double lon1, double lat2, double lon2) {
    TpsElement m = new TpsElement("metadata", t), box = new TpsElement("box", m);
    AttrStrings.setString(m, "id", id);
    TypedAttrReader.setLong(m, "size", 1024 + Math.abs(id.hashCode() % 1024));
    AttrStrings.setString(m, "display-name", name);
    AttrStrings.setString(m, "manifest-version", "1");
    for (double[] p : new double[][] {{lat1, lon1}, {lat2, lon2}}) {
      TpsElement point = new TpsElement("point", box);
      LongAttrReader.setDouble(point, "lat", p[0]);
      LongAttrReader.setDouble(point, "lon", p[1]);
    }
  }

  public String[] templates() {
    return new String[] {"metadata-source-reply", "city-summary-display value", "content-source gen country projection", "url value",
        "url-args-template type template tile-size min-zoom max-zoom cache-id", "metadata id size display-name manifest-version", "box",
        "point lat lon", "metadata-source-reply ts", "format name min-version max-version",
        "url-args-template type template tile-store-template ds-gen-id tile-size min-zoom max-zoom ref-tile-grid-level lam-index base-draw-order label-draw-order download-priority"};
  }
}
