// Stand-in for the TrafficCarma REST API server (ITrafficCarmaService): state in memory, seeded from standin/api.json.
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static standin.api.Http.*;

public class ApiServer {
  static final Set<String> OWN = Set.of("id", "client_id", "client_secret", "points", "temporary", "accepted_terms");
  static final List<String> DIRS = List.of("NORTHBOUND", "SOUTHBOUND", "EASTBOUND", "WESTBOUND", "INNERLOOP", "OUTERLOOP");
  final JsonNode seed;
  final Map<Integer, ObjectNode> users = new ConcurrentHashMap<>(), incidents = new ConcurrentHashMap<>(),
      places = new ConcurrentHashMap<>(), states = new ConcurrentHashMap<>(), routes = new TreeMap<>();
  final Map<String, Integer> clients = new ConcurrentHashMap<>(), refresh = new ConcurrentHashMap<>();
  final Map<String, long[]> tokens = new ConcurrentHashMap<>(); // access token -> {user, expiry}
  final Map<Integer, byte[]> media = new ConcurrentHashMap<>();
  final AtomicInteger seq = new AtomicInteger(1000);
  final long ttl;
  /** Token expiry and the hour of the traffic model follow this clock; tests may set a fixed or offset one. */
  public java.time.Clock clock = java.time.Clock.systemDefaultZone();
  HttpServer http;

  public ApiServer() throws IOException { this(ApiServer.class.getResourceAsStream("/standin/api.json")); }

  public ApiServer(InputStream data) throws IOException {
    seed = M.readTree(data);
    ttl = seed.path("token_ttl").asLong(3600) * 1000;
    Signals.codes = seed.path("itis");
    seed.path("users").forEach(u -> addUser(u.deepCopy()));
    seed.path("incidents").forEach(x -> incidents.put(i(x, "id"), x.deepCopy()));
    for (JsonNode r : seed.path("key_routes")) { // each seeded route also runs the other way
      ObjectNode b = r.deepCopy();
      b.put("id", i(r, "id") + 1).put("direction", DIRS.get(DIRS.indexOf(t(r, "direction")) ^ 1));
      ArrayNode segs = b.putArray("segments");
      for (JsonNode s : r.get("segments")) {
        ObjectNode x = s.<ObjectNode>deepCopy().put("id", i(s, "id") + 1).put("from", t(s, "to")).put("to", t(s, "from"));
        List<JsonNode> pts = new ArrayList<>();
        s.get("points").forEach(pts::add);
        Collections.reverse(pts);
        x.putArray("points").addAll(pts);
        segs.insert(0, x);
      }
      routes.put(i(r, "id"), r.deepCopy());
      routes.put(i(b, "id"), b);
    }
  }

  ObjectNode addUser(ObjectNode u) {
    if (!u.has("id")) u.put("id", seq.incrementAndGet());
    u.put("client_id", UUID.randomUUID().toString()).put("client_secret", UUID.randomUUID().toString());
    users.put(i(u, "id"), u);
    clients.put(t(u, "client_id"), i(u, "id"));
    return u;
  }

  public int start(int port) throws IOException { return start(InetAddress.getLoopbackAddress().getHostName(), port); }

  public int start(String host, int port) throws IOException {
    http = serve(host, port, this::route);
    return http.getAddress().getPort();
  }

  public void stop() { http.stop(0); }

  /** Starts the API and, given their ports, the SPaT feed, geocoding and link service stand-ins: args apiPort [spatPort [geocodePort [branchPort]]] (0 = free). */
  public static void main(String[] a) throws Exception {
    ApiServer api = new ApiServer();
    System.out.println("api " + api.start(a.length > 0 ? Integer.parseInt(a[0]) : 0));
    if (a.length > 1) System.out.println("spat " + new standin.spat.SpatServer(api::tokenValid).start(Integer.parseInt(a[1])));
    if (a.length > 2) System.out.println("geocode " + new standin.geocode.GeocodeServer().start(Integer.parseInt(a[2])));
    if (a.length > 3) System.out.println("branch " + new standin.branch.BranchServer().start(Integer.parseInt(a[3])));
  }

  // ---- accounts and OAuth tokens ----
  static String bare(String bearer) { return bearer.replaceFirst("^Bearer\\s+", "").trim(); }

  public boolean tokenValid(String bearer) {
    long[] t = bearer == null ? null : tokens.get(bare(bearer));
    return t != null && t[1] > clock.millis();
  }

  ObjectNode me(Req r) {
    String a = r.h("Authorization");
    if (!tokenValid(a)) throw new Fail(401, a == null || a.isBlank() ? "Missing access token" : "Access token is invalid or expired");
    return users.get((int) tokens.get(bare(a))[0]);
  }

  ObjectNode issue(int user) {
    String at = UUID.randomUUID().toString().replace("-", ""), rt = UUID.randomUUID().toString().replace("-", "");
    tokens.values().removeIf(t -> t[1] < clock.millis());
    tokens.put(at, new long[]{user, clock.millis() + ttl});
    refresh.put(rt, user);
    return o().put("access_token", at).put("refresh_token", rt).put("token_type", "Bearer").put("expires_in", ttl / 1000);
  }

  public ObjectNode user(String email) {
    return users.values().stream().filter(u -> t(u, "email").equalsIgnoreCase(email) || t(u, "username").equalsIgnoreCase(email)).findFirst().orElse(null);
  }

  static ObjectNode client(ObjectNode u) {
    return o().put("client_id", t(u, "client_id")).put("client_secret", t(u, "client_secret")).put("email", t(u, "email")).put("username", t(u, "username"));
  }

  ObjectNode account(ObjectNode u, ObjectNode p, boolean create) {
    String email = p.path("email").asText(t(u, "email")), pw = p.path("password").asText(null);
    if (create && (t(p, "username").isBlank() || pw == null)) throw new Fail(422, "Username and password are required");
    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "A valid email address is required");
    if (pw != null && pw.length() < 6) throw new Fail(422, "The password must be at least 6 characters");
    ObjectNode other = user(email);
    if (other != null && other != u) throw new Fail(422, "That email address is already taken");
    p.fields().forEachRemaining(e -> { if (!e.getValue().isNull() && !OWN.contains(e.getKey())) u.set(e.getKey(), e.getValue()); });
    if (p.has("email")) u.put("temporary", false);
    return u;
  }

  ObjectNode terms(int partner) {
    JsonNode best = null;
    for (JsonNode t : seed.path("terms")) if (i(t, "partner_id") == partner && (best == null || i(t, "id") > i(best, "id"))) best = t;
    if (best == null) throw new Fail(404, "No terms and conditions for partner " + partner);
    return best.<ObjectNode>deepCopy().put("accepted", false);
  }

  static ObjectNode accept(ObjectNode u, ObjectNode t) {
    String a = u.path("accepted_terms").asText(",");
    if (!a.contains("," + i(t, "id") + ",")) u.put("accepted_terms", a + i(t, "id") + ",");
    return t.put("accepted", true);
  }

  static JsonNode find(JsonNode list, int id, String what) {
    for (JsonNode x : list) if (i(x, "id") == id) return x;
    throw new Fail(404, "No such " + what);
  }

  static Stream<ObjectNode> mine(Map<Integer, ObjectNode> m, int uid) {
    return m.values().stream().filter(x -> i(x, "user_id") == uid && !x.path("here").asBoolean());
  }

  static ObjectNode owned(Map<Integer, ObjectNode> m, int id, int uid, String what) {
    ObjectNode x = m.get(id);
    if (x == null || i(x, "user_id") != uid) throw new Fail(404, "No such " + what);
    return x;
  }

  static ObjectNode data(Object v) { return o().set("data", M.valueToTree(v)); }

  // ---- routes ----
  Object route(Req r) throws Exception {
    if (r.is("POST", "/oauth/access_token")) {
      Map<String, String> f = form(r.text(), new HashMap<>());
      Integer cu = clients.get(f.getOrDefault("client_id", ""));
      if (cu == null || !t(users.get(cu), "client_secret").equals(f.get("client_secret"))) throw new Fail(401, "Invalid client");
      switch (f.getOrDefault("grant_type", "")) {
        case "password" -> {
          ObjectNode u = user(f.getOrDefault("username", ""));
          if (u == null || i(u, "id") != cu || !t(u, "password").equals(f.get("password"))) throw new Fail(401, "Invalid email or password");
        }
        case "refresh_token" -> {
          if (!cu.equals(refresh.remove(f.getOrDefault("refresh_token", "")))) throw new Fail(401, "Refresh token is invalid");
          tokens.values().removeIf(t -> t[0] == cu); // the old access token goes stale
        }
        case "client_credentials" -> { }
        default -> throw new Fail(400, "Unsupported grant type");
      }
      return issue(cu);
    }
    if (r.is("POST", "/users/retreive-client")) {
      ObjectNode c = r.json(), u = user(c.path("email").asText(t(c, "username")));
      if (u == null || !t(u, "password").equals(t(c, "password"))) throw new Fail(422, "Invalid email or password");
      return client(u);
    }
    if (r.is("POST", "/users/forgot")) {
      ObjectNode u = user(t(r.json(), "email"));
      if (u == null) throw new Fail(404, "No account uses that email address");
      u.put("reset_requested", clock.millis());
      return o().put("status", "ok").put("message", "Password reset instructions were sent to " + t(u, "email"));
    }
    if (r.is("POST", "/users/create-temporary-client|/v2/users/create-client")) {
      ObjectNode b = r.json(), u;
      if (i(b, "accepted_terms_and_conditions") != 1 && !b.path("accepted_terms_and_conditions").asBoolean())
        throw new Fail(422, "The terms and conditions must be accepted");
      String pw = UUID.randomUUID().toString().substring(0, 12), name = "guest" + seq.incrementAndGet();
      if (r.path.startsWith("/v2")) u = addUser(account(o(), b, true).put("points", 0));
      else u = addUser(o().put("username", name).put("email", name + "@guest.invalid").put("password", pw).put("temporary", true)
          .put("points", 0).set("origin_partner_id", b.path("origin_partner_id")));
      accept(u, terms(i(b, "origin_partner_id")));
      return r.path.startsWith("/v2") ? client(u) : client(u).put("password", pw);
    }
    if (r.is("GET", "/v3/forced_upgrade")) return upgrade(r);
    if (r.is("GET", "/terms-and-conditions")) {
      String id = r.h("Carma-User-Id");
      ObjectNode u = id == null || !id.matches("\\d+") ? null : users.get(Integer.parseInt(id));
      return terms(i(u == null ? seed.path("partners").path(0) : u, u == null ? "id" : "origin_partner_id"));
    }
    if (r.is("GET", "/v2/partners/(\\d+)")) return data(partner(r, find(seed.path("partners"), r.n(1), "partner")));
    if (r.is("GET", "/v2/partners")) {
      ArrayNode a = M.createArrayNode();
      seed.path("partners").forEach(p -> a.add(partner(r, p)));
      return data(a);
    }
    if (r.is("GET", "/v3/markets/all")) return seed.path("markets");
    if (r.is("GET", "/v2/markets/(\\d+)/routes")) {
      ArrayNode a = M.createArrayNode();
      for (ObjectNode k : routes.values()) if (i(k, "market_id") == r.n(1)) a.add(traffic(k, null, r.root, !"true".equals(r.q.get("hideGeometry"))));
      return data(a);
    }
    if (r.is("GET", "/v3/incidentsByRadius"))
      return near(M.valueToTree(incidents.values().stream().map(x -> incident(x, r.root)).toList()), r.d("lat"), r.d("lon"), r.d("radius"));
    if (r.is("GET", "/v3/incidentById")) return incident(Optional.ofNullable(incidents.get((int) r.d("id"))).orElseThrow(() -> new Fail(404, "No such incident")), r.root);
    if (r.is("GET", "/icons")) {
      ArrayNode a = M.createArrayNode();
      seed.path("icons").forEach(x -> a.add(x.<ObjectNode>deepCopy().put("url", r.root + "/img/" + t(x, "name") + ".png")));
      return data(a);
    }
    if (r.is("GET", "/v3/signals/intersections")) return data(near(Signals.intersections(seed.path("intersections")), r.d("latitude"), r.d("longitude"), r.d("radius")));
    if (r.is("GET", "/v3/signals/tim_message/by/location")) return near(Signals.tims(seed.path("tims"), r.root), r.d("lat"), r.d("lon"), r.d("radius"));
    if (r.is("GET", "/v3/signals/itis")) return Signals.itis(seed.path("itis"));
    if (r.is("GET", "/img/(\\w+)\\.png")) return Signals.icon(r.g.group(1));
    if (r.is("GET", "/audio/.*")) return Signals.wav(r);
    if (r.is("GET", "/pages/(.*)")) return page(r.g.group(1));
    if (r.is("GET", "/media/(\\d+)")) return new Raw("application/octet-stream", Optional.ofNullable(media.get(r.n(1))).orElseThrow(() -> new Fail(404, "No such media")));

    ObjectNode u = me(r); // the rest belongs to the signed-in user
    int uid = i(u, "id");
    if (r.is("GET", "/v2/users/me")) {
      ObjectNode x = o().put("id", uid).put("email", t(u, "email")).put("username", t(u, "username")).put("temporary", u.path("temporary").asBoolean());
      x.set("origin_partner_id", u.path("origin_partner_id"));
      if (String.valueOf(r.q.get("embed")).contains("points")) x.putObject("carma_points").put("points", i(u, "points"));
      return data(x);
    }
    if (r.is("PUT", "/v2/users/me")) {
      account(u, r.json(), false);
      return null;
    }
    if (r.is("GET", "/v2/terms-and-conditions/current")) {
      ObjectNode x = terms(r.q.containsKey("partner_id") ? (int) r.d("partner_id") : i(u, "origin_partner_id"));
      return x.put("accepted", t(u, "accepted_terms").contains("," + i(x, "id") + ","));
    }
    if (r.is("POST", "/v2/terms-and-conditions/accept/(\\d+)")) return accept(u, find(seed.path("terms"), r.n(1), "terms and conditions").deepCopy());
    if (r.is("GET", "/users/me/places")) return data(mine(places, uid).sorted(Comparator.comparingInt(x -> i(x, "order"))).toList());
    if (r.is("GET", "/places/here")) { // a place for a point, to route from or to: a known place there gives its name, elsewhere it is where the user stands
      ObjectNode h = o().put("id", seq.incrementAndGet()).put("name", nameAt(r.d("latitude"), r.d("longitude")))
          .put("latitude", r.d("latitude")).put("longitude", r.d("longitude"))
          .put("address", standin.geocode.GeocodeServer.describe(r.d("latitude"), r.d("longitude"))).put("user_id", uid).put("here", true).put("icon_id", 0);
      places.put(i(h, "id"), h);
      return data(h);
    }
    if (r.is("POST", "/places")) {
      ObjectNode b = place(r.json(), uid).put("id", seq.incrementAndGet()).put("order", mine(places, uid).mapToInt(x -> i(x, "order")).max().orElse(0) + 1);
      places.put(i(b, "id"), b);
      return data(b);
    }
    if (r.is("PUT", "/places/(\\d+)")) {
      places.put(r.n(1), place(r.json(), uid).put("id", r.n(1)).put("order", i(owned(places, r.n(1), uid, "place"), "order")));
      return null;
    }
    if (r.is("DELETE", "/places/(\\d+)")) {
      places.remove(i(owned(places, r.n(1), uid, "place"), "id"));
      return null;
    }
    if (r.is("POST", "/places/order")) {
      for (JsonNode x : r.json().path("places")) owned(places, i(x, "id"), uid, "place").put("order", i(x, "order"));
      return null;
    }
    if (r.is("GET", "/users/me/states")) return data(mine(states, uid).map(s -> state(s, r.root)).toList());
    if (r.is("POST", "/users/me/states")) {
      ObjectNode b = r.json();
      if (!routes.containsKey(i(b, "key_route_id"))) throw new Fail(422, "Unknown key route");
      states.put(i(b.put("id", seq.incrementAndGet()).put("user_id", uid), "id"), b);
      return data(state(b, r.root));
    }
    if (r.is("DELETE", "/users/me/states/(\\d+)")) {
      states.remove(i(owned(states, r.n(1), uid, "user state"), "id"));
      return null;
    }
    if (r.is("POST", "/v2/incidents/pending")) return data(incident(report(r, u), r.root));
    if (r.is("POST", "/v2/incidents/(\\d+)/votes")) {
      ObjectNode x = incidents.get(r.n(1)), v = r.json();
      if (x == null) throw new Fail(404, "No such incident");
      if (!t(v, "vote").matches("up|down")) throw new Fail(422, "The vote must be up or down");
      ObjectNode votes = x.has("votes") ? (ObjectNode) x.get("votes") : x.putObject("votes");
      if (votes.has("" + uid)) throw new Fail(422, "You already voted on this incident");
      votes.put("" + uid, t(v, "vote"));
      u.put("points", i(u, "points") + 1);
      int down = 0;
      for (JsonNode y : votes) down += y.asText().equals("up") ? -1 : 1;
      if (down >= 3) incidents.remove(r.n(1)); // cleared by the drivers passing it
      return null;
    }
    throw new Fail(404, "No route for " + r.method + " " + r.path);
  }

  ObjectNode partner(Req r, JsonNode p) {
    ObjectNode x = p.deepCopy();
    x.put("api_base_url", r.root).put("api_debug_base_url", r.root).put("ad_click_url", r.root + "/pages/ad");
    ArrayNode ms = x.putArray("markets");
    p.path("market_ids").forEach(id -> ms.add(find(seed.path("markets"), id.asInt(), "market")));
    x.remove("market_ids");
    return x;
  }

  /** Forced upgrade: the first rule for the platform (and partner, if it names one) whose build or version the request falls below. */
  Object upgrade(Req r) {
    String ver = r.q.getOrDefault("app_version", "");
    int build = r.q.getOrDefault("build", "").matches("\\d+") ? Integer.parseInt(r.q.get("build")) : 0;
    for (JsonNode u : seed.path("upgrade"))
      if (t(u, "platform").equalsIgnoreCase(r.q.get("platform")) && (!u.has("partner_id") || t(u, "partner_id").equals(r.q.get("partner_id")))
          && (u.has("below_build") && build < i(u, "below_build") || u.has("below_version") && cmp(ver, t(u, "below_version")) < 0)) {
        ObjectNode x = o();
        x.putObject("action").put("type", t(u, "type")).put("message", t(u, "message"));
        return x;
      }
    return o().putNull("action");
  }

  static int cmp(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int k = 0; k < Math.max(x.length, y.length); k++) {
      int c = Integer.compare(k < x.length && x[k].matches("\\d+") ? Integer.parseInt(x[k]) : 0, k < y.length && y[k].matches("\\d+") ? Integer.parseInt(y[k]) : 0);
      if (c != 0) return c;
    }
    return 0;
  }

  /** The name of the known place (standin/places.json, what the geocoder finds) within 15 m of a point, else "Current Location". */
  static String nameAt(double lat, double lon) {
    for (JsonNode p : standin.geocode.GeocodeServer.PLACES)
      if (miles(lat, lon, p.get(6).asDouble(), p.get(7).asDouble()) < 0.01) return p.get(0).asText();
    return "Current Location";
  }

  static ObjectNode place(ObjectNode b, int uid) {
    if (!b.hasNonNull("latitude") || !b.hasNonNull("longitude")) throw new Fail(422, "A place needs a latitude and longitude");
    if (t(b, "name").isBlank() && t(b, "address").isBlank()) throw new Fail(422, "A place needs a name or an address");
    if (t(b, "address").isBlank()) b.put("address", standin.geocode.GeocodeServer.describe(d(b, "latitude"), d(b, "longitude")));
    return b.put("user_id", uid);
  }

  Object page(String name) {
    JsonNode p = name.startsWith("terms") ? terms(i(seed.path("partners").path(0), "id")).get("terms_and_conditions") : seed.path("pages").path(name);
    if (p.isMissingNode()) throw new Fail(404, "No such page");
    return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><p>"
        + p.asText().replace("&", "&amp;").replace("<", "&lt;").replace("\n", "</p><p>") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
  }

  // ---- incidents ----
  /** A reported incident from the report form (multipart with media[n] files, or url-encoded); it counts for the reporter's points. */
  ObjectNode report(Req r, ObjectNode u) {
    Map<String, String> f = new HashMap<>();
    ArrayNode ms = M.createArrayNode();
    String ct = String.valueOf(r.h("Content-Type"));
    if (!ct.startsWith("multipart/")) form(r.text(), f);
    else for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
      int e = part.indexOf("\r\n\r\n");
      if (e < 0) continue;
      String head = part.substring(0, e);
      byte[] val = part.substring(e + 4, Math.max(e + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
      if (!head.contains("filename=")) f.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(val, StandardCharsets.UTF_8));
      else {
        int id = seq.incrementAndGet();
        String ext = head.replaceAll("(?s).*filename=\"[^\"]*?(?:\\.(\\w+))?\".*", "$1").toLowerCase();
        media.put(id, val);
        ms.addObject().put("id", id).put("media_type", ext.matches("mp4|3gp|mov|webm") ? "v" : ext.matches("m4a|mp3|aac|wav|amr") ? "a" : "i")
            .put("file_extension", ext).put("file_size", val.length).put("partner_supplied_media", false);
      }
    }
    for (String k : new String[]{"type", "market_id", "latitude", "longitude", "direction"})
      if (f.getOrDefault(k, "").isBlank()) throw new Fail(422, "The " + k + " field is required");
    ObjectNode x = o().put("id", seq.incrementAndGet()).put("type", f.get("type")).put("market_id", Integer.parseInt(f.get("market_id")))
        .put("severity", f.getOrDefault("severity", "1")).put("latitude", Double.parseDouble(f.get("latitude")))
        .put("longitude", Double.parseDouble(f.get("longitude"))).put("direction", Double.parseDouble(f.get("direction"))).put("pending", true).put("user_id", i(u, "id"));
    for (String k : new String[]{"modifier", "lanes_affected", "note", "speed", "other_side"}) if (f.containsKey(k)) x.put(k, f.get(k));
    String where = roadNear(d(x, "latitude"), d(x, "longitude"), x.get("direction"));
    x.put("description", f.get("type") + (f.containsKey("modifier") ? " (" + f.get("modifier") + ")" : "") + (where == null ? "" : " on " + where)
        + (f.containsKey("lanes_affected") ? ", " + f.get("lanes_affected") + " blocked" : "")).set("media", ms);
    incidents.put(i(x, "id"), x);
    u.put("points", i(u, "points") + 10 + 5 * ms.size());
    return x;
  }

  /** An incident as the client reads it, with its urls on this server's root. */
  ObjectNode incident(ObjectNode x, String root) {
    ObjectNode y = x.deepCopy();
    y.remove("votes");
    y.put("audio_report_url", root + "/audio/incidents/" + i(x, "id")).put("audio_report_transcript", t(x, "description"));
    ObjectNode by = users.get(i(x, "user_id")), who = by == null ? null : publicUser(by);
    if (by != null) y.set("user", who);
    ArrayNode ms = y.putObject("incidentMedia").putArray("data");
    for (JsonNode m : x.path("media")) ms.add(m.<ObjectNode>deepCopy().put("path", root + "/media/" + i(m, "id")).put("thumbnail", root + "/media/" + i(m, "id")).set("user", who));
    y.remove("media");
    return y;
  }

  /** A user as others see them: the name and the app they report through (named as its partner is, which the app compares). */
  ObjectNode publicUser(ObjectNode u) {
    JsonNode p = seed.path("partners").path(0);
    for (JsonNode q : seed.path("partners")) if (i(q, "id") == i(u, "origin_partner_id")) p = q;
    return o().put("user_name", t(u, "username")).put("app_name", t(p, "name"));
  }

  /** Whether a heading (degrees; none means either way) runs within 90 degrees of the line's start-to-end bearing. */
  static boolean heads(JsonNode p, JsonNode dir) {
    if (!dir.isNumber()) return true;
    JsonNode a = p.get(0), b = p.get(p.size() - 1);
    double la1 = Math.toRadians(a.get(0).asDouble()), la2 = Math.toRadians(b.get(0).asDouble()), dl = Math.toRadians(b.get(1).asDouble() - a.get(1).asDouble());
    double brg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl)));
    return Math.abs(((dir.asDouble() - brg) % 360 + 540) % 360 - 180) <= 90;
  }

  String roadNear(double lat, double lon, JsonNode dir) {
    double best = 0.5;
    String road = null;
    for (ObjectNode k : routes.values())
      for (JsonNode s : k.get("segments"))
        if (heads(s.get("points"), dir)) for (JsonNode p : s.get("points")) {
          double m = miles(lat, lon, p.get(0).asDouble(), p.get(1).asDouble());
          if (m < best) { best = m; road = s.path("road").asText(t(k, "name")) + " " + t(k, "direction").toLowerCase() + " near " + t(s, "to"); }
        }
    return road;
  }

  // ---- traffic on key routes ----
  static ArrayNode pts(JsonNode s) {
    ArrayNode a = M.createArrayNode();
    for (JsonNode p : s.get("points")) a.addObject().put("latitude", p.get(0).asDouble()).put("longitude", p.get(1).asDouble());
    return a;
  }

  /** A key route with its traffic now: free-flow time from length and speed, slower in rush hours, plus the delay of incidents on each segment. */
  ObjectNode traffic(ObjectNode k, Set<Integer> only, String root, boolean geometry) {
    ObjectNode y = o().put("id", i(k, "id")).put("name", t(k, "name")).put("market_id", i(k, "market_id")).put("direction", t(k, "direction"))
        .put("original_id", i(k, "id")).put("icon_url", root + "/img/" + k.path("icon").asText("route") + ".png");
    LocalDateTime now = LocalDateTime.now(clock);
    int h = now.getHour(), normal = 0, travel = 0, count = 0;
    boolean rush = now.getDayOfWeek().getValue() < 6 && (h >= 7 && h < 9 || h >= 16 && h < 19), closed = false;
    ArrayNode segs = y.putArray("segments"), all = y.putArray("points");
    Set<Integer> seen = new HashSet<>(); // an incident counts on the first segment it lies on
    for (JsonNode s : k.get("segments")) {
      if (only != null && !only.contains(i(s, "id"))) continue;
      JsonNode p = s.get("points");
      ArrayNode sp = pts(s);
      double len = 0;
      for (int j = 1; j < p.size(); j++) len += miles(p.get(j - 1).get(0).asDouble(), p.get(j - 1).get(1).asDouble(), p.get(j).get(0).asDouble(), p.get(j).get(1).asDouble());
      int n = (int) Math.round(len / s.path("mph").asDouble(60) * 3600), tt = (int) (n * (rush ? 1.6 : 1.05));
      ArrayNode inc = M.createArrayNode();
      boolean cl = false;
      for (ObjectNode x : incidents.values())
        if (heads(p, x.path("direction")) && near(sp, d(x, "latitude"), d(x, "longitude"), 0.3).size() > 0 && seen.add(i(x, "id"))) {
          inc.add(incident(x, root));
          tt += 90 * x.path("severity").asInt(1);
          cl |= "all lanes".equals(t(x, "lanes_affected"));
        }
      ObjectNode so = segs.addObject().put("id", i(s, "id")).put("from", t(s, "from")).put("to", t(s, "to")).put("road", s.path("road").asText(t(k, "name")))
          .put("direction", t(k, "direction")).put("from_nickname", t(s, "from")).put("to_nickname", t(s, "to"))
          .put("description", t(s, "from") + " to " + t(s, "to")).put("is_closed", cl);
      time(so, n, tt, inc.size());
      so.set("from_point", sp.get(0));
      so.set("to_point", sp.get(sp.size() - 1));
      if (geometry) all.addAll(so.putArray("points").addAll(sp));
      so.set("incidents", inc);
      normal += n; travel += tt; count += inc.size(); closed |= cl;
    }
    if (!geometry) y.remove("points");
    return time(y, normal, travel, count).put("is_closed", closed)
        .put("audio_report_url", root + "/audio/key-routes/" + i(k, "id") + "?delay=" + (travel - normal) / 60 + "&travel_time=" + travel / 60 + "&incidents=" + count);
  }

  static ObjectNode time(ObjectNode y, int normal, int travel, int count) {
    int pc = travel == 0 ? 100 : Math.min(100, 100 * normal / travel);
    return y.put("normal_travel_time", normal / 60f).put("travel_time", travel / 60f).put("speed_percent", pc).put("incident_count", count)
        .put("route_status", pc >= 80 ? "success" : pc >= 50 ? "warning" : "danger");
  }

  /** A custom key route (user state): the chosen segments of a key route with their traffic now. */
  ObjectNode state(ObjectNode s, String root) {
    ObjectNode k = routes.get(i(s, "key_route_id")), y = s.deepCopy();
    Set<Integer> ids = new HashSet<>();
    s.path("visible_segment_ids").forEach(x -> ids.add(x.asInt()));
    ObjectNode tr = traffic(k, ids.isEmpty() ? null : ids, root, false);
    for (String f : new String[]{"travel_time", "normal_travel_time", "speed_percent", "incident_count", "route_status"}) y.set(f, tr.get(f));
    return y.put("audio_report_url", tr.get("audio_report_url").asText().replace("/key-routes/" + i(k, "id"), "/custom-key-routes/" + i(s, "id")));
  }
}
