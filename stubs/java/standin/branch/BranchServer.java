// Stand-in for the link service's API (the served Branch SDK's server, io.branch.sdk.android:library 5.0.0): HTTPS on loopback
// with a certificate made at start; v1/install and v1/open start a session (with the data of the link the app was opened by, if
// this server made it), v1/url makes a link keeping the data the app gives it, v1/event takes the share event, v1/close ends the session.
package standin.branch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.*;

import standin.api.Http;

import static standin.api.Http.M;

public class BranchServer {
  /** The links made (https://localhost:PORT/l/N), each with the data it keeps. */
  final Map<String, JsonNode> links = new LinkedHashMap<>();
  final AtomicInteger ids = new AtomicInteger(1000);
  HttpsServer https;
  /** Holds the server's key and trusts its certificate: a device trusting this server uses it as its TLS context. */
  public SSLContext tls;
  String root;

  public int start(int port) throws Exception {
    File store = File.createTempFile("standin-branch", ".p12");
    store.delete();
    store.deleteOnExit();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
        "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "30", "-keystore", store.getPath(),
        "-storetype", "PKCS12", "-storepass", "standin").redirectErrorStream(true).start();
    String out = new String(keytool.getInputStream().readAllBytes());
    if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(store.toPath())) { ks.load(in, "standin".toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "standin".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    tls.createSSLEngine(); // loads the JDK's TLS tables now: a Robolectric test puts Conscrypt first, whose EC parameters refuse some of them
    https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls));
    https.createContext("/", x -> {
      byte[] in = x.getRequestBody().readAllBytes(), b;
      int code = 200;
      try { b = M.writeValueAsBytes(answer(x.getRequestURI().getPath(), in.length == 0 ? M.createObjectNode() : M.readTree(in))); }
      catch (IllegalArgumentException e) { code = 404; b = M.writeValueAsBytes(M.createObjectNode().putObject("error").put("message", e.getMessage())); }
      x.getResponseHeaders().set("Content-Type", "application/json");
      x.sendResponseHeaders(code, b.length);
      Http.trace.accept(x.getRequestMethod() + " " + x.getRequestURI() + " " + code);
      x.getResponseBody().write(b);
      x.close();
    });
    https.setExecutor(Executors.newCachedThreadPool(run -> { Thread t = new Thread(run); t.setDaemon(true); return t; }));
    https.start();
    root = "https://localhost:" + https.getAddress().getPort();
    return https.getAddress().getPort();
  }

  public void stop() { https.stop(0); }

  public static void main(String[] a) throws Exception { System.out.println(new BranchServer().start(a.length > 0 ? Integer.parseInt(a[0]) : 0)); }

  /** The calls the app's link jobs make; the request must carry a branch key. */
  synchronized JsonNode answer(String path, JsonNode req) {
    if (!req.path("branch_key").asText().startsWith("key_")) throw new IllegalArgumentException("Invalid or missing app id, Branch key, or secret");
    ObjectNode o = M.createObjectNode();
    switch (path) {
      case "/v1/install", "/v1/open" -> { // a session; opened by one of this server's links, the link's data
        String id = req.path("identity_id").asText(String.valueOf(ids.incrementAndGet()));
        String opened = req.path("external_intent_uri").asText(req.path("android_app_link_url").asText(""));
        JsonNode kept = links.get(opened.replaceFirst("\\?.*", ""));
        ObjectNode data = kept != null ? kept.deepCopy() : M.createObjectNode();
        data.put("+clicked_branch_link", kept != null).put("+is_first_session", path.equals("/v1/install"));
        if (kept != null) data.put("~referring_link", opened);
        return o.put("session_id", String.valueOf(ids.incrementAndGet())).put("identity_id", id)
            .put("device_fingerprint_id", req.path("device_fingerprint_id").asText(String.valueOf(ids.incrementAndGet())))
            .put("link", root + "/l/?%24identity_id=" + id).put("data", data.toString());
      }
      case "/v1/url" -> { // a link keeping the data given
        String link = root + "/l/" + ids.incrementAndGet();
        JsonNode data = req.path("data");
        if (data.isTextual()) try { data = M.readTree(data.asText()); } catch (IOException e) { throw new IllegalArgumentException("data: " + e.getMessage()); }
        links.put(link, data);
        return o.put("url", link);
      }
      case "/v1/close", "/v1/event" -> { return o; } // the session's end; the share event (SHARE, the link shared)
      default -> throw new IllegalArgumentException("no such call: " + path);
    }
  }
}
