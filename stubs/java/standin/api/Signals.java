// Stand-in for the TrafficCarma API's signal data (intersections, TIM messages, ITIS codes) and signal timing, icons, audio clips.
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.*;
import java.time.Instant;

import static standin.api.Http.*;

public class Signals {
  static final int[][] AXES = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}}; // TIM squares' corners: north, east, south, west
  /** Degrees off north of the downtown street grid (Main St runs east-north-east) the approaches follow: a fix leaving along an arm due north would read bearing 0, which the app takes for none. */
  static final double GRID = 60;

  /** A signal group's key, region:intersection:group (region 0: unknown), the form the app's countdown labels read. */
  static String key(int intersection, int group) { return "0:" + intersection + ":" + group; }
  static JsonNode codes;

  /** Intersections in the feed's shape: one ingress lane per approach, along the street grid: the east-north-east and west-south-west arms on signal group 2, the others on 4. */
  static ArrayNode intersections(JsonNode seed) {
    ArrayNode a = M.createArrayNode();
    for (JsonNode s : seed) {
      int id = i(s, "id");
      double lat = d(s, "lat"), lon = d(s, "lon"), k = 1 / 111320.0, kl = k / Math.cos(Math.toRadians(lat));
      ArrayNode lanes = a.addObject().put("intersectionId", id).put("latitude", lat).put("longitude", lon)
          .put("street1short", s.get("streets").get(0).asText()).put("street2short", s.get("streets").get(1).asText()).putArray("lanes");
      for (int j = 0; j < 4; j++) {
        ObjectNode l = lanes.addObject().put("laneId", j + 1).put("laneGroupId", j + 1);
        ArrayNode m = l.putArray("maneuvers").add("maneuverStraightAllowed").add("maneuverLeftAllowed").add("maneuverRightAllowed");
        l.putArray("directions").add("ingressPath");
        ArrayNode nodes = l.putArray("nodes"); // from the stop line outwards
        double arm = Math.toRadians(GRID + 90 * j);
        for (int f : new int[]{15, 60, 150})
          nodes.addObject().put("latitude", Math.round((lat + Math.cos(arm) * f * k) * 1e6) / 1e6).put("longitude", Math.round((lon + Math.sin(arm) * f * kl) * 1e6) / 1e6);
        l.putArray("connections").addObject().put("signalGroup", 2 + j % 2 * 2).put("signalGroupKey", key(id, 2 + j % 2 * 2)).set("maneuvers", m);
      }
    }
    return a;
  }

  /**
   * The state at a time of signal group key "region:intersection:group": a 60 s cycle (25 s green, 4 s yellow, then red), shifted
   * 30 s between groups 2/6 and 4/8 and by the intersection id; gives {color, state, whole seconds left}.
   */
  public static Object[] phase(String key, Instant at) {
    if (!key.matches("\\d+:\\d+:\\d+")) return new Object[]{"unknown", "unavailable", 0};
    String[] p = key.split(":");
    int t = (int) Math.floorMod(at.getEpochSecond() + Long.parseLong(p[1]) * 7 + Integer.parseInt(p[2]) / 2 % 2 * 30, 60);
    return t < 25 ? new Object[]{"green", "protected-Movement-Allowed", 25 - t}
        : t < 29 ? new Object[]{"yellow", "permissive-Movement-Allowed", 29 - t} : new Object[]{"red", "stop-And-Remain", 60 - t};
  }

  /** Enabled TIM messages, one part each, the part's geometry a polygon (the shape the app reads from its description): a square around the seeded centre. */
  static ArrayNode tims(JsonNode seed, String root) {
    ArrayNode a = M.createArrayNode();
    for (JsonNode s : seed) {
      int id = i(s, "id"), n = 0;
      double lat = d(s, "lat"), lon = d(s, "lon"), r = s.path("radius").asInt(200) / 111320.0;
      ObjectNode p = a.addObject().put("id", id).put("id_2", id).put("name", t(s, "name")).put("content_category", "advisory").put("enabled", s.path("enabled").asBoolean(true))
          .put("lat", lat).put("lon", lon).putArray("parts").addObject().put("id", id).put("msgId", "TIM-" + id).put("tim_message_id", id)
          .put("audio_transcript", t(s, "text")).put("audio_transcript_url", root + "/audio/tims/" + id).put("center_lat", lat).put("center_lon", lon)
          .put("content", t(s, "text")).put("frame_type", "advisory").put("sign_priority", 5).put("tim_xmit_schedule_id", id);
      ArrayNode cs = p.putArray("contents");
      for (JsonNode c : s.path("itis"))
        cs.addObject().put("id", id * 10 + n).put("itis", c.asInt()).put("sequence", ++n).put("type", "itis").put("tim_message_part_id", id).put("content_transcript", itisName(c.asInt()));
      ArrayNode co = p.putArray("geometries").addObject().put("id", id).put("center_lat", lat).put("center_lon", lon).put("description", "polygon")
          .put("radius", s.path("radius").asInt(200)).put("width", 20).put("use_dir", "both").put("tim_message_part_id", id).putArray("coordinates");
      for (int[] q : AXES) co.addObject().put("lat", lat + q[0] * r).put("lon", lon + q[1] * r);
      p.putObject("schedule").put("id", id).put("indefinitely", true).put("start_date", "2020-01-01").put("end_date", "").putArray("days");
    }
    return a;
  }

  static String itisName(int code) {
    for (JsonNode c : codes) if (c.get(0).asInt() == code) return c.get(1).asText();
    return "" + code;
  }

  static ArrayNode itis(JsonNode seed) {
    ArrayNode a = M.createArrayNode();
    for (JsonNode c : seed) a.addObject().put("code", c.get(0).asInt()).put("name", c.get(1).asText());
    return a;
  }

  /** A round icon whose colour follows from its name. */
  static Raw icon(String name) throws IOException {
    BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.getHSBColor((name.hashCode() & 255) / 255f, .7f, .8f));
    g.fillOval(2, 2, 44, 44);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(img, "png", b);
    return new Raw("image/png", b.toByteArray());
  }

  /** An audio clip (8 kHz 8-bit WAV): a lead tone, then one beep per incident the url names (?incidents=n). */
  static Raw wav(Req r) {
    String c = r.q.getOrDefault("incidents", "1");
    int n = 4000 + Math.min(10, c.matches("\\d{1,3}") ? Integer.parseInt(c) : 1) * 2400;
    ByteBuffer w = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
    w.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
    for (int j = 0; j < n; j++)
      w.put((byte) (128 + (j < 3200 || j >= 4000 && (j - 4000) % 2400 < 1200 ? 60 * Math.sin(j * Math.PI * (j < 4000 ? 440 : 880) / 4000) : 0)));
    return new Raw("audio/wav", w.array());
  }
}
