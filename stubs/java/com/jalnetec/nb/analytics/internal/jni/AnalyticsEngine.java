// Stand-in for the native analytics library's Java wrapper (not served): one engine per SDK context. It queues the
// events it is given (analytics-events XML, evridor.sdk.EventEnvelope) and ForceUpload sends the queue as the SDK's
// "analytics-events" query, asking for the Wi-Fi probe policy too (the first upload goes out for the policy with no
// events); the events the reply accepts leave the queue. An upload asked while one is in flight goes out when that one
// has its reply.
package com.jalnetec.nb.analytics.internal.jni;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.*;
import evridor.sdk.AbstractRequest;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.NavContext;
import java.io.StringReader;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class AnalyticsEngine {
  static final Map<Long, AnalyticsEngine> engines = new HashMap<>();
  final List<String> queue = new ArrayList<>();
  final AnalyticsWifiConfig wifiConfig = new AnalyticsWifiConfig();
  AnalyticsListener listener;
  byte[] sessionId;
  boolean uploading, configured, again;
  long uploadTimeout, oldest;

  public static synchronized AnalyticsEngine GetInstance(SWIGTYPE_p_NB_Context ctx) {
    return engines.computeIfAbsent(ctx.cPtr, k -> new AnalyticsEngine());
  }

  public int Initialize(String dbPath, String options) { return 0; }

  public synchronized void SetAnalyticsListener(AnalyticsListener l) { listener = l; }

  public AnalyticsWifiConfig GetAnalyticsWifiConfig() { return wifiConfig; }

  /** The session opens with the first event after start or MasterClear; the listener hears of it. */
  public byte[] GetSessionId() {
    AnalyticsListener l;
    synchronized (this) {
      if (sessionId != null) return sessionId;
      sessionId = UUID.randomUUID().toString().replace("-", "").getBytes();
      l = listener;
    }
    if (l != null) l.OnSessionCreated(new byte[0], sessionId);
    return sessionId;
  }

  /** With an upload timeout set, the queue is sent once its oldest event is that many msec old. */
  public void AddAnalyticsEvent(String xml) {
    long now = System.currentTimeMillis();
    synchronized (this) {
      if (queue.isEmpty()) oldest = now;
      queue.add(xml);
      if (uploadTimeout <= 0 || now - oldest < uploadTimeout) return;
    }
    ForceUpload();
  }

  public synchronized void SetUploadTimeout(long ms) { uploadTimeout = ms; }

  public synchronized void MasterClear() { queue.clear(); sessionId = null; }

  public void ForceUpload() {
    final List<String> sent;
    synchronized (this) {
      again = uploading;
      if (uploading || queue.isEmpty() && configured) return;
      uploading = true;
      sent = new ArrayList<>(queue);
    }
    new AbstractRequest() {
      protected void populateQuery(TpsElement q) {
        for (String xml : sent) {
          try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList events = root.getElementsByTagName("analytics-event");
            for (int i = 0; i < events.getLength(); i++) q.addChild(toTps((Element) events.item(i)));
          } catch (Exception e) { /* a malformed event is dropped */ }
        }
        TpsElement want = new TpsElement("want-analytics-config", q);
        new TpsElement("wifi-probes-category", new TpsElement("event-categories", want));
      }

      protected String getType() { return "analytics-events"; }

      public void onRequestCompleted(LocationRequestCallback r, TpsNode reply) {
        TpsNode wifi = AttrChild.getChild(AttrChild.getChild(reply, "analytics-config"), "wifi-probes-config");
        boolean more;
        synchronized (AnalyticsEngine.this) {
          more = again;
          queue.removeAll(sent);
          oldest = System.currentTimeMillis();
          uploading = false;
          configured = true;
          if (wifi != null) {
            wifiConfig.collectionInterval = TypedAttrReader.getLong(wifi, "collection-interval");
            wifiConfig.maxSpeed = TypedAttrReader.getLong(wifi, "max-speed");
            wifiConfig.minimumDistanceDelta = TypedAttrReader.getLong(wifi, "minimum-distance-delta");
            wifiConfig.maxHorizontalUncertainty = TypedAttrReader.getLong(wifi, "max-horizontal-uncertainty");
          }
        }
        if (more) ForceUpload();
      }

      public void onRequestError(LocationRequestCallback r, com.jalnetec.nb.NBException e) { done(); }

      public void onRequestTimedOut(LocationRequestCallback r) { done(); }

      public void onRequestCancelled(LocationRequestCallback r) { done(); }
    }.start();
  }

  synchronized void done() { uploading = false; }

  /** attribute="true" children become typed attributes of their parent, the others child elements. */
  static TpsElement toTps(Element x) {
    TpsElement e = new TpsElement(x.getTagName());
    for (Node n = x.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element c = (Element) n;
      String name = c.getTagName(), v = c.getTextContent(), type = c.getAttribute("type");
      if (!"true".equals(c.getAttribute("attribute"))) e.addChild(toTps(c));
      else if (type.equals("uint64")) AttrInt64.setValue(e, name, Long.parseLong(v));
      else if (type.equals("uint32")) TypedAttrReader.setLong(e, name, Long.parseLong(v));
      else if (type.equals("int32")) AttrInts.setInt(e, name, Integer.parseInt(v));
      else if (type.equals("float")) AttrDoubles.setFloat(e, name, Float.parseFloat(v));
      else if (type.equals("double")) LongAttrReader.setDouble(e, name, Double.parseDouble(v));
      else if (type.equals("binary")) e.setAttr(name, NavContext.getInstance().getSession().getEncoder().decodeFromString(v));
      else AttrStrings.setString(e, name, v);
    }
    return e;
  }
}
