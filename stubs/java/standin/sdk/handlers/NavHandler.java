// Stand-in for the SDK server's route query (target "nav": nav-query -> nav-reply), as NavRoute and RouteManeuver read it.
// The route runs from the origin through the waypoints to the destination, each leg east-west first, then north-south;
// one nav-maneuver per corner: its point, the command there (OR. at the origin, TR.R/TR.L/ST. by the turn, DT. at the
// destination), and the road leading to it from the previous one (polyline every ~50 m, distance in m, speed in m/s), as
// the engine reads a maneuver's road: it ends at the maneuver (PositionProcessor's distance to it is what is left of it).
// Distances are measured on the sphere the engine matches positions on (R, as GeoMath.losDistance and SegmentProjector): on
// a smaller one the engine finds a road longer than its maneuver's distance, and the origin lies before the route (the
// upcoming maneuver list there starts at OR.).
// Road names: each leg's road is named from its own line, "Lat <latitude>" east-west, "Lon <longitude>" north-south (4
// places); a maneuver's current-roadinfo is the road leading to it (at the origin the first road), its turn-roadinfo the
// road after it (at the destination the last road). The engine labels a route (its description) by these names.
// Traffic: the first leg is one traffic-region (location L1), slowed by the reply's traffic-flow to a third of SPEED.
// Alternatives: when want-alternate-routes asks for max-routes n > 1, each of n nav-route elements holds one route with its
// own traffic, summary, extents and id (the reply repeats the first one's id and incidents, as the engine parses the reply
// itself after the first route, into that route); route k > 0 goes first 1/k of each leg's
// north-south way, then east-west, then on. Any origin the query gives (place or gps fix, as a re-route sends) is used.
// Incidents: the API stand-in's (standin/api.json "incidents") within NEAR m of a leg, as traffic-incidents places (age 0:
// current): the point, and traffic-incident with the description, criticality 4 - severity (the app's 1 minor..4 very
// severe to the engine's 0 severe..3 low impact), type by name (else 11, misc), times now (GPS seconds, utc-offset 0).
package standin.sdk.handlers;

import com.evridor.map3d.internal.util.DateTimeUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;
import standin.sdk.SdkServer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NavHandler implements SdkServer.Handler {
  static final double SPEED = 13.4, STEP = 50, R = 6378155, NEAR = 100;
  static final JsonNode INCIDENTS;
  static {
    try { INCIDENTS = standin.api.Http.M.readTree(NavHandler.class.getResourceAsStream("/standin/api.json")).path("incidents"); }
    catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
  }

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    List<double[]> stops = new ArrayList<>();
    double[] dest = null;
    for (Enumeration e = q.getChildren(); e.hasMoreElements(); ) {
      TpsNode c = (TpsNode) e.nextElement();
      if (c.getName().equals("origin") || c.getName().equals("waypoint")) stops.add(point(c));
      else if (c.getName().equals("destination")) dest = point(c);
    }
    stops.add(dest);
    if (stops.size() < 2 || stops.contains(null)) throw new SdkServer.Failure(4000, "origin and destination need a point");
    TpsNode alt = AttrChild.getChild(q, "want-alternate-routes");
    int n = alt == null ? 1 : Math.max(1, AttrInts.getInt(alt, "max-routes"));
    TpsElement reply = new TpsElement("nav-reply");
    for (int k = 0; k < n; k++) route(n > 1 ? new TpsElement("nav-route", reply) : reply, corners(stops, k == 0 ? 0 : 1.0 / k), q);
    if (n > 1) { // the engine reads the reply itself into the first route too: its id and incidents
      reply.setBytesAttribute("route-id", reply.getChild(0).getAttr("route-id"));
      incidents(reply, corners(stops, 0));
    }
    return reply;
  }

  /** Route k's corners: on each leg first the share f of the north-south way, then all the east-west way, then the rest. */
  static List<double[]> corners(List<double[]> stops, double f) {
    List<double[]> corners = new ArrayList<>();
    corners.add(stops.get(0));
    for (int i = 1; i < stops.size(); i++) {
      double[] a = corners.get(corners.size() - 1), b = stops.get(i), c = {a[0] + f * (b[0] - a[0]), a[1]};
      for (double[] p : new double[][] {c, {c[0], b[1]}, b}) if (!Arrays.equals(p, corners.get(corners.size() - 1))) corners.add(p);
    }
    return corners;
  }

  /** One route's maneuvers, traffic, asked-for summary and extents and its id, put into reply. */
  static void route(TpsElement reply, List<double[]> corners, TpsNode q) {
    double total = 0;
    for (int i = 0; i < corners.size(); i++) {
      double[] p = corners.get(i), prev = i > 0 ? corners.get(i - 1) : p, next = i + 1 < corners.size() ? corners.get(i + 1) : p;
      double d = dist(prev, p), h = bearing(i > 0 ? prev : p, i > 0 ? p : next);
      String cmd = i == 0 ? "OR." : i == corners.size() - 1 ? "DT." : turn(h, bearing(p, next));
      TpsElement m = new TpsElement("nav-maneuver", reply);
      AttrStrings.setString(m, "command", cmd);
      AttrDoubles.setFloat(m, "distance", (float) d);
      AttrDoubles.setFloat(m, "speed", (float) SPEED);
      AttrDoubles.setFloat(m, "current-heading", (float) h);
      AttrDoubles.setFloat(m, "max-instruction-distance", (float) Math.min(d, 1000));
      int n = i > 0 ? Math.max(1, (int) Math.ceil(d / STEP)) : 0;
      ByteBuffer poly = ByteBuffer.allocate(16 * (n + 1));
      for (int k = 0; k <= n; k++) poly.putDouble(n == 0 ? p[0] : prev[0] + (p[0] - prev[0]) * k / n).putDouble(n == 0 ? p[1] : prev[1] + (p[1] - prev[1]) * k / n);
      m.setBytesAttribute("polyline", poly.array());
      TpsElement pt = new TpsElement("point", m);
      LongAttrReader.setDouble(pt, "lat", p[0]);
      LongAttrReader.setDouble(pt, "lon", p[1]);
      AttrStrings.setString(new TpsElement("current-roadinfo", m), "primary", name(i > 0 ? prev : next, p));
      AttrStrings.setString(new TpsElement("turn-roadinfo", m), "primary", name(next != p ? next : prev, p));
      if (i == 1) {
        TpsElement tr = new TpsElement("traffic-region", m);
        AttrStrings.setString(tr, "location", "L1");
        AttrDoubles.setFloat(tr, "start", 0);
        AttrDoubles.setFloat(tr, "length", (float) d);
        TpsElement item = new TpsElement("traffic-flow-item", new TpsElement("traffic-flow", reply));
        AttrStrings.setString(item, "location", "L1");
        AttrStrings.setString(item, "color", "R");
        LongAttrReader.setDouble(item, "speed", SPEED / 3);
        LongAttrReader.setDouble(item, "free-flow-speed", SPEED);
      }
      total += d;
    }
    incidents(reply, corners);
    if (q.findChild("want-route-summary").hasMoreElements()) {
      TpsElement sum = new TpsElement("route-summary", reply);
      TypedAttrReader.setLong(sum, "distance", Math.round(total));
      TypedAttrReader.setLong(sum, "travel-time", Math.round(total / SPEED));
    }
    if (q.findChild("want-route-extents").hasMoreElements()) { // the box's south-west and north-east corners
      TpsElement box = new TpsElement("box", new TpsElement("route-extents", reply));
      for (java.util.function.DoubleBinaryOperator f : new java.util.function.DoubleBinaryOperator[] {Math::min, Math::max}) {
        TpsElement pt = new TpsElement("point", box);
        LongAttrReader.setDouble(pt, "lat", corners.stream().mapToDouble(c -> c[0]).reduce(f).getAsDouble());
        LongAttrReader.setDouble(pt, "lon", corners.stream().mapToDouble(c -> c[1]).reduce(f).getAsDouble());
      }
    }
    reply.setBytesAttribute("route-id", Integer.toHexString(Arrays.deepToString(corners.toArray()).hashCode() ^ Double.hashCode(total)).getBytes());
  }

  /** The API stand-in's incidents within NEAR m of a leg, as places of one traffic-incidents element (none: no element). */
  static void incidents(TpsElement reply, List<double[]> corners) {
    TpsElement incidents = null;
    for (JsonNode x : INCIDENTS) {
      double[] at = {x.path("latitude").asDouble(), x.path("longitude").asDouble()};
      boolean near = false;
      for (int i = 1; i < corners.size(); i++) { // legs run east-west or north-south: the nearest point is the clamped one
        double[] a = corners.get(i - 1), b = corners.get(i);
        near |= dist(at, new double[] {Math.max(Math.min(a[0], b[0]), Math.min(at[0], Math.max(a[0], b[0]))),
            Math.max(Math.min(a[1], b[1]), Math.min(at[1], Math.max(a[1], b[1])))}) <= NEAR;
      }
      if (!near) continue;
      if (incidents == null) TypedAttrReader.setLong(incidents = new TpsElement("traffic-incidents", reply), "age", 0);
      TpsElement place = new TpsElement("place", incidents), pt = new TpsElement("point", new TpsElement("location", place));
      LongAttrReader.setDouble(pt, "lat", at[0]);
      LongAttrReader.setDouble(pt, "lon", at[1]);
      TpsElement ti = new TpsElement("traffic-incident", place);
      TypedAttrReader.setLong(ti, "type", Map.of("Accident", 1, "Hazard", 4, "Construction", 5).getOrDefault(x.path("type").asText(), 11));
      TypedAttrReader.setLong(ti, "criticality", 4 - x.path("severity").asInt(4));
      AttrStrings.setString(ti, "utc-offset", "0");
      for (String t : new String[] {"entry-time", "start-time", "end-time"}) TypedAttrReader.setLong(ti, t, DateTimeUtil.getGpsServerTimeFromJavaTime(System.currentTimeMillis()));
      AttrStrings.setString(ti, "road", "");
      AttrStrings.setString(ti, "description", x.path("description").asText());
    }
  }

  public String[] templates() {
    return new String[] {"nav-reply route-id", "nav-route route-id", "nav-maneuver command distance speed current-heading max-instruction-distance polyline",
        "point lat lon", "current-roadinfo primary", "turn-roadinfo primary", "route-summary distance travel-time", "route-extents", "box",
        "traffic-region location start length", "traffic-flow", "traffic-flow-item location color speed free-flow-speed",
        "traffic-incidents age", "place", "location", "traffic-incident type criticality utc-offset entry-time start-time end-time road description"};
  }

  /** The stop's point child, else its first gps fix (the engine lists the latest fix first, then an earlier one) (packed: latitude and longitude at bytes 4 and 8, 5.36441803e-06 per unit). */
  static double[] point(TpsNode stop) {
    double[] p = null;
    for (Enumeration e = stop.getChildren(); e.hasMoreElements(); ) {
      TpsNode c = (TpsNode) e.nextElement();
      if (c.getName().equals("point")) return new double[] {LongAttrReader.getDouble(c, "lat"), LongAttrReader.getDouble(c, "lon")};
      if (c.getName().equals("gps") && c.hasAttr("packed") && p == null) {
        ByteBuffer b = ByteBuffer.wrap(c.getAttr("packed"));
        p = new double[] {b.getInt(4) * 5.36441803e-06, b.getInt(8) * 5.36441803e-06};
      }
    }
    return p;
  }

  /** The road from a to b (a leg runs east-west or north-south): "Lat " its latitude, or "Lon " its longitude, to 4 places. */
  static String name(double[] a, double[] b) {
    return a[0] == b[0] ? String.format(Locale.ROOT, "Lat %.4f", a[0]) : String.format(Locale.ROOT, "Lon %.4f", a[1]);
  }

  static double dist(double[] a, double[] b) {
    double dl = Math.toRadians(b[0] - a[0]), dn = Math.toRadians(b[1] - a[1]);
    double h = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dn / 2), 2);
    return 2 * R * Math.asin(Math.sqrt(h));
  }

  static double bearing(double[] a, double[] b) {
    double la = Math.toRadians(a[0]), lb = Math.toRadians(b[0]), dn = Math.toRadians(b[1] - a[1]);
    return (Math.toDegrees(Math.atan2(Math.sin(dn) * Math.cos(lb), Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dn))) + 360) % 360;
  }

  static String turn(double in, double out) {
    double t = ((out - in) % 360 + 540) % 360 - 180;
    return t > 30 ? "TR.R" : t < -30 ? "TR.L" : "ST.";
  }
}
