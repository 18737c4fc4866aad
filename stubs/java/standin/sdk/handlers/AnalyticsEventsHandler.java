// Stand-in for the SDK server's analytics upload (target "analytics-events", as AnalyticsEventsRequest sends it): every
// analytics-event (counted by the name of its event child) and event-detail (counted by its type) is accepted; the reply's
// result is the number accepted. For want-analytics-config it answers analytics-config with one section per category
// the query names, from the policy fields below.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import standin.sdk.SdkServer;

public class AnalyticsEventsHandler implements SdkServer.Handler {
  public final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
  public final AtomicInteger total = new AtomicInteger();
  public final Set<String> goldEvents = ConcurrentHashMap.newKeySet(), errorCategories = ConcurrentHashMap.newKeySet();
  public volatile int maxHoldTime = 60, maxDataAge = 1440, maxRequestSize = 65536, priority = 1, sampleRate = 30,
      maxSpeed = 40, collectionInterval = 60, minimumDistanceDelta = 50, maxHorizontalUncertainty = 100;

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    int accepted = 0;
    for (int i = 0; i < q.getChildCount(); i++) {
      TpsNode c = q.getChild(i);
      String kind = c.getName().equals("event-detail") ? "event-detail:" + AttrStrings.read(c, "type", "")
          : c.getName().equals("analytics-event") ? eventName(c) : null;
      if (kind == null) continue;
      counts.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
      accepted++;
    }
    total.addAndGet(accepted);
    TpsElement r = new TpsElement("analytics-events-reply");
    TypedAttrReader.setLong(r, "result", accepted);
    TpsNode want = AttrChild.getChild(q, "want-analytics-config");
    if (want != null) r.addChild(config(AttrChild.getChild(want, "event-categories")));
    return r;
  }

  static String eventName(TpsNode event) {
    for (int i = 0; i < event.getChildCount(); i++) {
      String n = event.getChild(i).getName();
      if (n.endsWith("-event")) return n;
    }
    return "analytics-event";
  }

  TpsElement config(TpsNode categories) {
    TpsElement c = new TpsElement("analytics-config");
    TypedAttrReader.setLong(c, "max-hold-time", maxHoldTime);
    TypedAttrReader.setLong(c, "max-data-age", maxDataAge);
    TypedAttrReader.setLong(c, "max-request-size", maxRequestSize);
    for (int i = 0; categories != null && i < categories.getChildCount(); i++) {
      TpsNode want = categories.getChild(i);
      String n = want.getName();
      String section = n.equals("gold-category") ? "gold-events-config" : n.equals("poi-category") ? "poi-events-config"
          : n.equals("coupons-category") ? "coupon-events-config" : n.equals("extpoi-category") ? "extpoi-event-config"
          : n.replace("-category", "-config");
      TpsElement e = new TpsElement(section);
      TypedAttrReader.setLong(e, "priority", priority);
      if (section.equals("gold-events-config")) {
        if (AttrChild.getChild(want, "want-max-hold-time") != null) TypedAttrReader.setLong(e, "max-hold-time", maxHoldTime);
        for (String g : goldEvents) AttrStrings.setString(child(e, "event-type"), "name", g);
      } else if (section.equals("gps-probes-config")) {
        TypedAttrReader.setLong(e, "sample-rate", sampleRate);
      } else if (section.equals("wifi-probes-config")) {
        TypedAttrReader.setLong(e, "max-speed", maxSpeed);
        TypedAttrReader.setLong(e, "collection-interval", collectionInterval);
        TypedAttrReader.setLong(e, "minimum-distance-delta", minimumDistanceDelta);
        TypedAttrReader.setLong(e, "max-horizontal-uncertainty", maxHorizontalUncertainty);
      } else if (section.equals("app-errors-config")) {
        for (String t : errorCategories) AttrStrings.setString(child(e, "error-category"), "type", t);
      }
      c.addChild(e);
    }
    return c;
  }

  static TpsElement child(TpsElement parent, String name) {
    TpsElement e = new TpsElement(name);
    parent.addChild(e);
    return e;
  }

  public String[] templates() {
    return new String[] {"analytics-events-reply result", "analytics-config max-hold-time max-data-age max-request-size",
        "gold-events-config priority", "gold-events-config priority max-hold-time", "event-type name",
        "poi-events-config priority", "route-tracking-config priority", "gps-probes-config priority sample-rate",
        "wifi-probes-config priority max-speed collection-interval minimum-distance-delta max-horizontal-uncertainty",
        "feedback-config priority", "app-errors-config priority", "error-category type", "extpoi-event-config priority",
        "nav-invocation-config priority", "coupon-events-config priority"};
  }
}
