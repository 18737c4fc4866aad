// HTTP plumbing (JDK com.sun.net.httpserver) shared by the server stand-ins under standin.*.
package standin.api;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * Runs a JDK HttpServer whose single root context parses each exchange into a Req (method, raw
 * path, host root, body, decoded query) and hands it to one Handler. A Fail becomes a JSON error
 * with its own status, an IOException 400 and other exceptions 500. A null result with status 200
 * becomes 204, a Raw keeps its own content type, and anything else is written as JSON.
 */
public class Http {
  public static final ObjectMapper M = new ObjectMapper();

  public interface Handler { Object handle(Req r) throws Exception; }

  /** Told "METHOD path?query status" for every answer (a host may print them). */
  public static volatile java.util.function.Consumer<String> trace = line -> { };

  /** An error answer: {"message", "user_message"} with this status. */
  public static class Fail extends RuntimeException {
    final int code;
    public Fail(int code, String msg) { super(msg); this.code = code; }
  }

  /** A non-JSON answer. */
  public record Raw(String type, byte[] body) {}

  public static class Req {
    public final String method, path, root;
    public final Map<String, String> q = new LinkedHashMap<>();
    public final byte[] body;
    final HttpExchange x;
    Matcher g;

    Req(HttpExchange x) throws IOException {
      this.x = x;
      method = x.getRequestMethod();
      path = x.getRequestURI().getRawPath();
      String host = x.getRequestHeaders().getFirst("Host");
      root = "http://" + (host != null ? host : x.getLocalAddress().getHostString() + ":" + x.getLocalAddress().getPort());
      body = x.getRequestBody().readAllBytes();
      form(x.getRequestURI().getRawQuery(), q);
    }

    public String h(String name) { return x.getRequestHeaders().getFirst(name); }
    boolean is(String m, String regex) { return method.equals(m) && (g = Pattern.compile(regex).matcher(path)).matches(); }
    int n(int group) { return Integer.parseInt(g.group(group)); }
    public double d(String k) {
      try { return Double.parseDouble(q.get(k)); } catch (RuntimeException e) { throw new Fail(400, "bad or missing " + k); }
    }
    ObjectNode json() throws IOException { return body.length == 0 ? o() : (ObjectNode) M.readTree(body); }
    String text() { return new String(body, StandardCharsets.UTF_8); }
  }

  public static ObjectNode o() { return M.createObjectNode(); }
  static String t(JsonNode n, String k) { return n.path(k).asText(); }
  static int i(JsonNode n, String k) { return n.path(k).asInt(); }
  static double d(JsonNode n, String k) { return n.path(k).asDouble(); }

  static Map<String, String> form(String s, Map<String, String> into) {
    if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
    }
    return into;
  }

  static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

  public static HttpServer serve(String host, int port, Handler h) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
    s.createContext("/", x -> {
      Object r;
      int code = 200;
      try { r = h.handle(new Req(x)); }
      catch (Fail f) { code = f.code; r = o().put("message", f.getMessage()).put("user_message", f.getMessage()); }
      catch (Exception e) { code = e instanceof IOException ? 400 : 500; r = o().put("message", String.valueOf(e)).put("user_message", "Server error"); }
      byte[] b = r instanceof Raw w ? w.body : r == null ? new byte[0] : M.writeValueAsBytes(r);
      x.getResponseHeaders().set("Content-Type", r instanceof Raw w ? w.type : "application/json");
      x.sendResponseHeaders(r == null && code == 200 ? 204 : code, b.length == 0 ? -1 : b.length);
      trace.accept(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getResponseCode());
      x.getResponseBody().write(b);
      x.close();
    });
    s.setExecutor(Executors.newCachedThreadPool(run -> { Thread t = new Thread(run); t.setDaemon(true); return t; }));
    s.start();
    return s;
  }

  public static double miles(double lat1, double lon1, double lat2, double lon2) {
    double p = Math.toRadians(lat2 - lat1) / 2, l = Math.toRadians(lon2 - lon1) / 2;
    return 7917.6 * Math.asin(Math.sqrt(Math.pow(Math.sin(p), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(l), 2)));
  }

  /** The items of list (with latitude/longitude or lat/lon) within radius miles. */
  static JsonNode near(JsonNode list, double lat, double lon, double radius) {
    var a = M.createArrayNode();
    for (JsonNode x : list) if (miles(lat, lon, x.path("latitude").asDouble(d(x, "lat")), x.path("longitude").asDouble(d(x, "lon"))) <= radius) a.add(x);
    return a;
  }
}
