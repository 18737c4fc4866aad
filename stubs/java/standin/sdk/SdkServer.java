// Stand-in for the SDK's own server (host sha1(key).HOST, port 8128 in SdkConfig), speaking the mux transport of
// evridor.sdk.Connection/PacketReader. A connection opens with the identity packet "iden!": the client's template table,
// then its packed iden element. Each query packet, named by the request target, holds flags, the request id and
// query{<x-query>}; the answer goes back under the same name and id as reply{<element>}, or as <error code description>.
// Identity errors fail all of the client's pending requests: 4040 key not accepted (keys; empty: any non-empty key),
// 4046 more MDNs on one key than mdnLimit, 4026 more queries on one key than queryLimit (0: no limit).
//
// Adding a query type: write standin/sdk/handlers/<Target>Handler.java implementing SdkServer.Handler with a public
// no-argument constructor, <Target> being the request target in CamelCase ("reverse-geocode" -> ReverseGeocodeHandler),
// or call register(target, handler). reply() computes the element put under <reply> from the query's element (throw
// Failure for an error reply); templates() names the shape ("name attr attr...") of every element reply() can return.
// The client reads only shapes in its template table, which it loads from ResourceSource.openStream(): that stream must
// give templateTable() (main writes it to the file named by -Dsdk.templates=PATH). Per-user values: Session.store().
package standin.sdk;

import com.jalnetec.tps.*;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.util.stream.StreamException;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
  public interface Handler {
    TpsElement reply(TpsNode query, Session session) throws Exception;

    String[] templates();
  }

  public static class Failure extends Exception {
    final int code;

    public Failure(int code, String description) { super(description); this.code = code; }
  }

  /** One connection's identity as last sent: the client's template table, API key, MDN and client guid. */
  public class Session {
    TemplateSource templates;
    boolean refused;
    public String key = "", mdn = "";
    public byte[] guid;

    /** Values kept per user (key and client guid, else MDN) across connections. */
    public Map<String, Object> store() { return users.computeIfAbsent(key + "/" + (guid != null ? hex(guid) : mdn), k -> new ConcurrentHashMap<>()); }
  }

  static final String[] CORE = {"reply", "error code description", "iden-receipt", "iden-receipt client-guid"};
  public final Set<String> keys = ConcurrentHashMap.newKeySet();
  public volatile int queryLimit, mdnLimit;
  /** Connections accepted and not yet ended. */
  public final AtomicInteger open = new AtomicInteger();
  final Map<String, Handler> handlers = new ConcurrentHashMap<>();
  final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
  final Map<String, Set<String>> mdns = new ConcurrentHashMap<>();
  final Map<String, Integer> queries = new ConcurrentHashMap<>();
  ServerSocket server;

  public int start(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      while (!server.isClosed()) try { Socket s = server.accept(); new Thread(() -> serve(s), "sdk-conn").start(); } catch (IOException e) { }
    }, "sdk-accept").start();
    return server.getLocalPort();
  }

  public void stop() throws IOException { server.close(); }

  public static void main(String[] a) throws IOException {
    SdkServer s = new SdkServer();
    if (System.getProperty("sdk.templates") != null) Files.write(Paths.get(System.getProperty("sdk.templates")), s.templateTable());
    System.out.println(s.start(a.length > 0 ? Integer.parseInt(a[0]) : 0));
  }

  public void register(String target, Handler h) { handlers.put(target, h); }

  Handler handler(String target) {
    Handler h = handlers.get(target);
    if (h != null) return h;
    StringBuilder b = new StringBuilder();
    for (String w : target.split("[^A-Za-z0-9]+")) if (!w.isEmpty()) b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
    return load(b + "Handler");
  }

  Handler load(String name) {
    return handlers.computeIfAbsent("class:" + name, k -> {
      try { return (Handler) Class.forName("standin.sdk.handlers." + name).getConstructor().newInstance(); } catch (ReflectiveOperationException e) { return null; }
    });
  }

  /** The template table (raw form of com.jalnetec.tps.TemplateSources) of the core shapes and every handler's. */
  public byte[] templateTable() {
    Set<String> shapes = new LinkedHashSet<>();
    List<Handler> all = new ArrayList<>(handlers.values());
    try {
      URL dir = SdkServer.class.getClassLoader().getResource("standin/sdk/handlers");
      if (dir != null && dir.getProtocol().equals("file")) for (String f : new TreeSet<>(Arrays.asList(new File(dir.toURI()).list())))
        if (f.endsWith("Handler.class") && load(f.substring(0, f.length() - 6)) != null) all.add(load(f.substring(0, f.length() - 6)));
    } catch (URISyntaxException e) { throw new IllegalStateException(e); }
    List<String> declared = new ArrayList<>(Arrays.asList(CORE));
    for (Handler h : all) declared.addAll(Arrays.asList(h.templates()));
    for (String d : declared) { // attribute order does not make another shape
      String[] w = d.trim().split("\\s+");
      Arrays.sort(w, 1, w.length);
      shapes.add(String.join(" ", w));
    }
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.writeBytes(PackUtil.uintPack(0));
    o.writeBytes(PackUtil.uintPack(shapes.size()));
    int id = 1;
    for (String s : shapes) {
      String[] w = s.split(" ");
      o.writeBytes(PackUtil.uintPack(id++));
      o.writeBytes((w[0] + '\0').getBytes());
      o.writeBytes(PackUtil.uintPack(w.length - 1));
      for (int k = 1; k < w.length; k++) o.writeBytes((w[k] + '\0').getBytes());
    }
    return o.toByteArray();
  }

  void serve(Socket socket) {
    Session s = new Session();
    open.incrementAndGet();
    try (Socket c = socket; DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()))) {
      OutputStream out = new BufferedOutputStream(c.getOutputStream());
      for (int h; (h = in.read()) >= 0; ) {
        byte[] name = new byte[(h & 0x3F) + 1], len = new byte[((h & 0xFF) >>> 6) + 1];
        in.readFully(name);
        in.readFully(len);
        byte[] payload = new byte[(int) PackUtil.beUnpack(len)];
        in.readFully(payload);
        String target = new String(name);
        if (target.equals("iden!")) identify(s, payload, out);
        else if (!s.refused && s.templates != null) query(s, target, payload, out);
      }
    } catch (IOException | StreamException | UnpackError e) {
      System.err.println("sdk stand-in: connection ends: " + e);
    } finally {
      open.decrementAndGet();
    }
  }

  void identify(Session s, byte[] payload, OutputStream out) throws IOException, StreamException, UnpackError {
    ByteArrayInputStream in = new ByteArrayInputStream(payload);
    s.templates = TemplateSources.fromStream(in);
    TpsNode iden = TpsUnpacker.unpack(s.templates, in.readAllBytes()), user = find(iden, "user-info"), product = find(iden, "product-info");
    TpsNode cred = iden.hasAttr("credential") ? iden : product, mdn = iden.hasAttr("mdn") ? iden : user;
    s.key = cred != null && cred.hasAttr("credential") ? new String(cred.getAttr("credential")) : "";
    s.mdn = mdn != null && mdn.hasAttr("mdn") ? hex(mdn.getAttr("mdn")) : "";
    if (user != null && user.hasAttr("client-guid")) s.guid = user.getAttr("client-guid");
    boolean assign = AttrChild.hasChild(iden, "want-client-guid-assigned");
    if (assign) { // the same key and device get the same guid
      UUID u = UUID.nameUUIDFromBytes((s.key + "/" + find(iden, "device-info")).getBytes());
      s.guid = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }
    Set<String> seen = mdns.computeIfAbsent(s.key, k -> ConcurrentHashMap.newKeySet());
    if (!s.mdn.isEmpty()) seen.add(s.mdn);
    int error = s.key.isEmpty() || !keys.isEmpty() && !keys.contains(s.key) ? 4040 : mdnLimit > 0 && seen.size() > mdnLimit ? 4046 : 0;
    s.refused = error != 0;
    if (error != 0) idenError(s, out, error, error == 4040 ? "invalid API key" : "MDN limit reached");
    else if (assign || AttrChild.hasChild(iden, "want-iden-receipt")) {
      TpsElement receipt = new TpsElement("iden-receipt");
      if (assign) receipt.setAttr("client-guid", s.guid);
      send(out, "iden!", 0, s.templates, receipt);
    }
  }

  void query(Session s, String target, byte[] p, OutputStream out) throws IOException {
    if (queryLimit > 0 && queries.merge(s.key, 1, Integer::sum) > queryLimit) {
      idenError(s, out, 4026, "query limit reached");
      return;
    }
    TpsNode answer;
    try {
      Handler h = handler(target);
      if (h == null) throw new Failure(4000, "no handler for " + target);
      TpsNode q = TpsUnpacker.unpack(s.templates, Arrays.copyOfRange(p, 2, p.length));
      TpsElement reply = new TpsElement("reply");
      reply.addChild(h.reply(q.getChild(0), s));
      answer = reply;
    } catch (Failure f) {
      answer = error(f.code, f.getMessage());
    } catch (Exception e) {
      answer = error(4000, String.valueOf(e));
    }
    if (!send(out, target, p[1], s.templates, answer) && !send(out, target, p[1], s.templates, error(4000, "reply shape not in the template table: " + answer)))
      throw new IOException("the client's template table lacks " + CORE[1]);
  }

  void idenError(Session s, OutputStream out, int code, String description) throws IOException {
    TpsElement receipt = new TpsElement("iden-receipt");
    receipt.addChild(error(code, description));
    if (!send(out, "iden!", 0, s.templates, receipt)) throw new IOException("the client's template table lacks " + CORE[1]);
  }

  static TpsElement error(int code, String description) {
    TpsElement e = new TpsElement("error");
    AttrStrings.setString(e, "code", String.valueOf(code));
    AttrStrings.setString(e, "description", description);
    return e;
  }

  /** Packs doc with the client's table and sends it; false when doc has a shape the table lacks. */
  static boolean send(OutputStream out, String name, int id, TemplateSource t, TpsNode doc) throws IOException {
    TemplateSource copy = TemplateSources.fromStream(new ByteArrayInputStream(t.getRawData()));
    TpsSerializer w = new TpsSerializer(copy);
    w.writeNode(doc);
    if (copy.getTable().size() != t.getTable().size()) return false;
    byte[] body = w.toByteArray(), n = name.getBytes(), len = PackUtil.bePack(body.length + 2, 4);
    int skip = 0;
    while (len[skip] == 0) skip++;
    synchronized (out) {
      out.write((n.length - 1) | (3 - skip) << 6);
      out.write(n);
      out.write(len, skip, 4 - skip);
      out.write(new byte[] {0, (byte) id});
      out.write(body);
      out.flush();
    }
    return true;
  }

  static TpsNode find(TpsNode node, String name) {
    if (node.getName().equals(name)) return node;
    for (Enumeration e = node.getChildren(); e.hasMoreElements(); ) {
      TpsNode hit = find((TpsNode) e.nextElement(), name);
      if (hit != null) return hit;
    }
    return null;
  }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }
}
