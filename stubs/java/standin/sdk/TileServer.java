// Stand-in for the map tile servers whose URLs the SDK server's "maptile-source" reply names: plain HTTP GETs of
// /tiles/<type>/<z>/<x>/<y>.<png|jpg>?size=N[&...] give an image drawn from the request (a colour per layer type, a grid
// line at the tile's edge, darker as x+y grows); a tile outside the 2^z grid or an unknown path gives 404.
package standin.sdk;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

public class TileServer {
  static TileServer shared;
  HttpServer http;

  /** The server the maptile-source handler points at, started on a free port on first use. */
  public static synchronized TileServer shared() throws IOException {
    if (shared == null) { shared = new TileServer(); shared.start(Integer.getInteger("sdk.tiles.port", 0)); }
    return shared;
  }

  public int start(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/tiles/", x -> {
      byte[] body = null;
      String q = x.getRequestURI().getQuery();
      try { body = tile(x.getRequestURI().getPath().substring(7).split("[/.]"), q != null && q.startsWith("size=") ? Integer.parseInt(q.substring(5).split("&")[0]) : 256); } catch (RuntimeException e) { }
      x.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "image/" + x.getRequestURI().getPath().replaceAll(".*\\.", ""));
      x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) x.getResponseBody().write(body);
      x.close();
    });
    http.start();
    return http.getAddress().getPort();
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); }

  /** p: type, z, x, y, format. */
  static byte[] tile(String[] p, int size) {
    if (p.length != 5) return null;
    int z = Integer.parseInt(p[1]), x = Integer.parseInt(p[2]), y = Integer.parseInt(p[3]);
    if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z || size < 16 || size > 1024) return null;
    BufferedImage img = new BufferedImage(size, size, p[4].equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    Color c = new Color(p[0].hashCode() & 0xffffff);
    for (int i = 0; i < (x + y) % 4; i++) c = c.darker();
    g.setColor(c);
    g.fillRect(0, 0, size, size);
    g.setColor(Color.GRAY);
    g.drawRect(0, 0, size - 1, size - 1);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try { ImageIO.write(img, p[4].equals("jpg") ? "jpeg" : p[4], out); } catch (IOException e) { return null; }
    return out.size() > 0 ? out.toByteArray() : null;
  }
}
