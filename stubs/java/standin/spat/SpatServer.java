// Stand-in for the SPaT (signal phase and timing) feed: STOMP 1.2 over a minimal RFC 6455 WebSocket server.
package standin.spat;

import com.fasterxml.jackson.databind.node.*;
import standin.api.Signals;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import static standin.api.Http.M;

public class SpatServer {
  final Predicate<String> tokenOk;
  final Set<Session> sessions = ConcurrentHashMap.newKeySet();
  ServerSocket server;
  ScheduledExecutorService tick = Executors.newSingleThreadScheduledExecutor();

  /** tokenOk judges the "Authorization: Bearer …" header of CONNECT. */
  public SpatServer(Predicate<String> tokenOk) { this.tokenOk = tokenOk; }

  public int start(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      while (!server.isClosed()) try { Socket s = server.accept(); new Thread(() -> serve(s)).start(); } catch (IOException ignored) { }
    }, "spat-accept").start();
    tick.scheduleAtFixedRate(() -> sessions.forEach(Session::publish), 1, 1, TimeUnit.SECONDS);
    return server.getLocalPort();
  }

  public void stop() throws IOException {
    tick.shutdownNow();
    server.close();
    for (Session s : sessions) s.s.close();
  }

  /** Standing alone it cannot see the API's tokens, so it takes any bearer token. */
  public static void main(String[] a) throws IOException {
    System.out.println(new SpatServer(t -> t != null && t.matches("Bearer \\S+")).start(a.length > 0 ? Integer.parseInt(a[0]) : 0));
  }

  void serve(Socket s) {
    Session se = new Session(s);
    try (s) {
      InputStream in = new BufferedInputStream(s.getInputStream());
      Map<String, String> h = new HashMap<>();
      for (String l; !(l = line(in)).isEmpty(); ) if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
      String key = h.get("sec-websocket-key"), proto = h.get("sec-websocket-protocol");
      if (key == null) { s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes()); return; }
      String acc = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes()));
      s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + acc
          + (proto == null ? "" : "\r\nSec-WebSocket-Protocol: " + proto.split(",")[0].trim()) + "\r\n\r\n").getBytes());
      ByteArrayOutputStream msg = new ByteArrayOutputStream();
      while (true) { // client frames are masked; text may come in continuation frames
        int b0 = in.read(), b1 = in.read(), op = b0 & 15;
        if (b1 < 0) return;
        long len = b1 & 127;
        if (len >= 126) { int k = len == 126 ? 2 : 8; len = 0; while (k-- > 0) len = len << 8 | in.read(); }
        byte[] mask = (b1 & 128) != 0 ? in.readNBytes(4) : null, p = in.readNBytes((int) len);
        for (int i = 0; mask != null && i < p.length; i++) p[i] ^= mask[i % 4];
        if (op == 8) { se.frame(8, p); return; }
        if (op == 9) se.frame(10, p);
        if (op > 1) continue;
        msg.write(p);
        if (b0 < 128) continue;
        String text = msg.toString(StandardCharsets.UTF_8);
        msg.reset();
        // Frames are split at every NUL, and a content-length header is not read, so a body
        // holding a NUL is cut there, unlike a STOMP 1.2 server, which takes content-length octets
        // of body.
        for (String f : text.split("\0")) if (!f.isBlank() && !se.stomp(f.stripLeading())) { se.frame(8, new byte[]{3, (byte) 232}); return; }
      }
    } catch (Exception ignored) {
    } finally {
      sessions.remove(se);
    }
  }

  static String line(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
    return b.toString();
  }

  class Session {
    final Socket s;
    final Map<String, String> subs = new ConcurrentHashMap<>(); // subscription id -> destination
    final String ref = UUID.randomUUID().toString();
    volatile List<String> keys = List.of();
    boolean connected;

    Session(Socket s) { this.s = s; }

    synchronized void frame(int op, byte[] p) throws IOException {
      OutputStream o = s.getOutputStream();
      o.write(0x80 | op);
      if (p.length < 126) o.write(p.length);
      else { o.write(p.length < 65536 ? 126 : 127); for (int i = p.length < 65536 ? 1 : 7; i >= 0; i--) o.write((int) ((long) p.length >> 8 * i)); }
      o.write(p);
      o.flush();
    }

    void send(String cmd, String body, String... h) throws IOException {
      StringBuilder b = new StringBuilder(cmd).append('\n');
      for (int i = 0; i < h.length; i += 2) b.append(h[i]).append(':').append(h[i + 1]).append('\n');
      // Header names and values go out without the escaping (\c, \n, \r, \\) that STOMP 1.2 asks
      // of every frame except CONNECT and CONNECTED.
      frame(1, b.append('\n').append(body).append('\0').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Handles one STOMP frame; false ends the connection. */
    boolean stomp(String f) throws IOException {
      int e = f.indexOf("\n\n");
      String[] head = (e < 0 ? f : f.substring(0, e)).split("\r?\n");
      Map<String, String> h = new HashMap<>();
      // Header values are kept as sent; the escapes STOMP 1.2 defines for header values are not
      // decoded.
      for (String l : head) if (l.indexOf(':') > 0) h.putIfAbsent(l.substring(0, l.indexOf(':')), l.substring(l.indexOf(':') + 1));
      String cmd = head[0].trim(), rc = h.get("receipt");
      if (cmd.matches("CONNECT|STOMP")) {
        if (!tokenOk.test(h.get("Authorization"))) { send("ERROR", "Missing or invalid access token", "message", "Unauthorized"); return false; }
        connected = true;
        sessions.add(this);
        send("CONNECTED", "", "version", "1.2", "heart-beat", "0,0");
      } else if (!connected) { send("ERROR", "", "message", "Not connected"); return false; }
      else if (cmd.equals("SUBSCRIBE")) subs.put(h.getOrDefault("id", "0"), h.getOrDefault("destination", ""));
      else if (cmd.equals("UNSUBSCRIBE")) subs.remove(h.getOrDefault("id", "0"));
      else if (cmd.equals("SEND")) { // {"spatKeys":[...]} or {"spatKeys":null}
        List<String> l = new ArrayList<>();
        M.readTree(e < 0 || f.substring(e + 2).isBlank() ? "{}" : f.substring(e + 2)).path("spatKeys").forEach(x -> l.add(x.asText()));
        keys = l;
        publish();
      }
      if (rc != null) send("RECEIPT", "", "receipt-id", rc);
      return !cmd.equals("DISCONNECT");
    }

    /** Sends the state now of each requested signal group to every subscription. */
    void publish() {
      if (keys.isEmpty() || subs.isEmpty()) return;
      String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
      ObjectNode u = M.createObjectNode().put("serverTime", now).put("requestReference", ref);
      ArrayNode d = u.putObject("payload").put("type", "spat").putArray("spatData");
      for (String k : keys) {
        Object[] p = Signals.phase(k, Instant.parse(now));
        d.addObject().put("signalGroupKey", k).put("color", (String) p[0]).put("state", (String) p[1]).put("timing", (Integer) p[2]).put("sourceDate", now).put("sourceDateISO", now);
      }
      try {
        for (var s : subs.entrySet()) send("MESSAGE", u.toString(), "destination", s.getValue(), "subscription", s.getKey(), "message-id", UUID.randomUUID().toString(), "content-type", "application/json");
      } catch (IOException e) { sessions.remove(this); }
    }
  }
}
