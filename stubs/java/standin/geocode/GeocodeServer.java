// Stand-in for the Google Geocoding REST API (IGoogleMapsService): forward and reverse geocoding over its place table standin/places.json.
package standin.geocode;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.util.*;

import static standin.api.Http.*;

/**
 * Serves geocoding answers in the Google Geocoding JSON shape from a fixed place table read once
 * when the class loads, and describe answers straight from that same table without a request.
 */
public class GeocodeServer {
  /** Rows: name, street, city, "STATE POSTCODE", country ISO 3166 alpha-2, alpha-3, latitude, longitude. */
  public static final JsonNode PLACES;
  HttpServer http;

  static {
    try { PLACES = M.readTree(GeocodeServer.class.getResourceAsStream("/standin/places.json")); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  public int start(int port) throws IOException {
    http = serve(InetAddress.getLoopbackAddress().getHostName(), port, this::answer);
    return http.getAddress().getPort();
  }

  public void stop() { http.stop(0); }

  public static void main(String[] a) throws IOException { System.out.println(new GeocodeServer().start(a.length > 0 ? Integer.parseInt(a[0]) : 0)); }

  static String f(JsonNode p, int k) { return p.get(k).asText(); }

  static String address(JsonNode p) { return f(p, 1) + ", " + f(p, 2) + ", " + f(p, 3) + ", " + f(p, 5); }

  static double dist(JsonNode p, double lat, double lon) { return miles(lat, lon, p.get(6).asDouble(), p.get(7).asDouble()); }

  /** The address of the nearest known place within 2 miles, else the coordinates. */
  public static String describe(double lat, double lon) {
    List<JsonNode> l = nearest(lat, lon);
    return !l.isEmpty() && dist(l.get(0), lat, lon) < 2 ? address(l.get(0)) : String.format(Locale.US, "%.5f, %.5f", lat, lon);
  }

  static List<JsonNode> nearest(double lat, double lon) {
    List<JsonNode> l = new ArrayList<>();
    PLACES.forEach(p -> { if (dist(p, lat, lon) < 30) l.add(p); });
    l.sort(Comparator.comparingDouble(p -> dist(p, lat, lon)));
    return l;
  }

  /** ?address=text (&region=country) or ?latlng=lat,lng; a key parameter is required (any value: the app's key string is empty). */
  Object answer(Req r) {
    ObjectNode o = M.createObjectNode();
    List<JsonNode> hits = new ArrayList<>();
    String ll = r.q.getOrDefault("latlng", ""), region = r.q.getOrDefault("region", "").toUpperCase();
    if (!r.q.containsKey("key")) return o.put("status", "REQUEST_DENIED").put("error_message", "The request needs an API key.").set("results", M.createArrayNode());
    if (ll.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) hits = nearest(Double.parseDouble(ll.split(",")[0]), Double.parseDouble(ll.split(",")[1]));
    else if (r.q.containsKey("address")) {
      String[] words = r.q.get("address").toLowerCase().split("[\\s,]+");
      Map<JsonNode, Integer> score = new HashMap<>();
      for (JsonNode p : PLACES) { // every word must match; the region breaks ties
        String text = (f(p, 0) + " " + address(p)).toLowerCase();
        int s = 0;
        for (String w : words) if (text.contains(w)) s += 2;
        if (s >= 2 * words.length) score.put(p, s + (f(p, 4).equals(region) || f(p, 5).equals(region) ? 1 : 0));
      }
      hits.addAll(score.keySet());
      hits.sort((a, b) -> score.get(b) - score.get(a));
    } else return o.put("status", "INVALID_REQUEST").set("results", M.createArrayNode());
    ArrayNode res = o.put("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK").putArray("results");
    // Unlike the Google Geocoding API, results come only from the table: at most five, reverse
    // lookups only for places within 30 miles, each typed street_address with ROOFTOP precision
    // and no viewport.
    for (JsonNode p : hits.subList(0, Math.min(5, hits.size()))) {
      ObjectNode x = res.addObject().put("formatted_address", address(p)).put("place_id", "standin-" + Math.abs(f(p, 0).hashCode()));
      ArrayNode c = x.putArray("address_components");
      String[] st = f(p, 3).split(" ", 2), v = {f(p, 0), f(p, 0), "point_of_interest", f(p, 1), f(p, 1), "route", f(p, 2), f(p, 2), "locality",
          st[0], st[0], "administrative_area_level_1", st.length > 1 ? st[1] : "", st.length > 1 ? st[1] : "", "postal_code", f(p, 5), f(p, 4), "country"};
      for (int k = 0; k < v.length; k += 3) c.addObject().put("long_name", v[k]).put("short_name", v[k + 1]).putArray("types").add(v[k + 2]);
      x.putObject("geometry").put("location_type", "ROOFTOP").putObject("location").put("lat", p.get(6).asDouble()).put("lng", p.get(7).asDouble());
      x.putArray("types").add("street_address");
    }
    return o;
  }
}
