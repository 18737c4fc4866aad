// Stand-in for the SDK server's "maptile-source" query (maptile-source-query -> maptile-source-reply), as
// MapTileSourceHandler reads it: one maptile-source (gen, projection, url base of TileServer on this machine,
// host from -Dsdk.tiles.host, default localhost) with a url-args-template per layer type. The tile size follows the
// query's screen-resolution (512 from 192 dpi up, else 256); the templates use TileDownloader2's placeholders.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import standin.sdk.SdkServer;
import standin.sdk.TileServer;

public class MaptileSourceHandler implements SdkServer.Handler {
  static final String[] TYPES = {"base_map", "traffic", "route", "satellite", "hybrid", "routeselector1", "routeselector2", "routeselector3"};

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    int size = q.hasAttr("screen-resolution") && TypedAttrReader.getLong(q, "screen-resolution") >= 192 ? 512 : 256;
    TpsElement reply = new TpsElement("maptile-source-reply"), src = new TpsElement("maptile-source", reply);
    AttrStrings.setString(src, "gen", "1");
    AttrStrings.setString(src, "projection", "mercator");
    AttrStrings.setString(new TpsElement("url", src), "value",
        "http://" + System.getProperty("sdk.tiles.host", "localhost") + ":" + TileServer.shared().port() + "/tiles/");
    for (String type : TYPES) {
      TpsElement t = new TpsElement("url-args-template", src);
      AttrStrings.setString(t, "type", type);
      AttrStrings.setString(t, "template", type + "/$z/$x/$y.$fmt?size=$sz");
      TypedAttrReader.setLong(t, "min-zoom", 1);
      TypedAttrReader.setLong(t, "max-zoom", 20);
      TypedAttrReader.setLong(t, "cache-id", 1);
      TypedAttrReader.setLong(t, "tile-size", size);
    }
    return reply;
  }

  public String[] templates() {
    return new String[] {"maptile-source-reply", "maptile-source gen projection", "url value",
        "url-args-template type template min-zoom max-zoom cache-id tile-size"};
  }
}
