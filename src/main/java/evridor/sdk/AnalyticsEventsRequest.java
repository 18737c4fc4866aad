/*
 * Turns a stored event log into an analytics-events query tree and reads the analytics
 * configuration that comes back in the reply. The constructor copies the log's events and may
 * reorder that copy. populateQuery then writes either contact-style event-detail records (log type
 * 1) or typed analytics-event elements followed by a want-analytics-config block.
 * onRequestCompleted fills a fresh AnalyticsInfo from the reply's analytics-config subtree and
 * resets and re-enables the reporter's event flags. It then hands the reply to the delegate. Both
 * phases read the same copied event list, so what is sent and what is attached to the result
 * match.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrLongs;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class AnalyticsEventsRequest extends DelegatingRequest {
    /**
     * Source log. It supplies the events, the request type that picks the query shape, and the
     * permission flags that decide which event categories are requested.
     */
    private EventLog request;
    /**
     * Private copy of the log's events, possibly reordered by the constructor; it is both
     * serialized into the query and handed to the AnalyticsInfo built on completion.
     */
    private Vector events;
    /**
     * Stays null until onRequestCompleted runs, then holds the configuration parsed from the most
     * recent reply.
     */
    private AnalyticsInfo analyticsConfig;

    /**
     * The copy is made before sorting, so the heap sort reorders only this request's vector and
     * not the log's own list. Without an event sink the events keep the log's order.
     */
    public AnalyticsEventsRequest(EventLog eventLog, RequestStatusListener listener) {
        super(listener);
        request = eventLog;
        events = copyVector(eventLog.getEvents());
        if (eventLog.getEventSink() != null) {
            HeapSorter.sort2(events, new StoreListener() {
                @Override
                public int compare(Object a1, Object a2) {
                    // Example: if a1 has count 3 and a2 has count 5, the first branch returns 1
                    // and a2 sorts ahead. With equal counts and ids 10 and 7, a1 (id 10) returns
                    // -1 and goes first. Two events with equal counts and equal ids also get -1.
                    int result = -1;
                    // higher counts sort first, ties by descending id
                    int count1 = eventLog.getEventSink().countFor((NavEvent) a1);
                    int count2 = eventLog.getEventSink().countFor((NavEvent) a2);
                    if (count1 < count2) {
                        result = 1;
                    } else if (count1 > count2) {
                        result = -1;
                    } else {
                        result = ((NavEvent) a1).getId() >= ((NavEvent) a2).getId() ? -1 : 1;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Builds a standalone element named by tag. The optional "sa" and "str" attributes are written
     * only when the point's address and street are non-null, and a "point" child always carries
     * the latitude and longitude as doubles. The caller must attach the result itself.
     */
    private TpsElement buildPointElement(String tag, GeoPoint p) {
        TpsElement payload = new TpsElement(tag);
        String address = p.getAddress();
        String streetAddress = p.getStreet();
        if (address != null) {
            AttrStrings.setString(payload, "sa", address);
        }
        if (streetAddress != null) {
            AttrStrings.setString(payload, "str", streetAddress);
        }
        TpsElement point = new TpsElement("point");
        LongAttrReader.setDouble(point, "lat", p.getLatitude());
        LongAttrReader.setDouble(point, "lon", p.getLongitude());
        payload.addChild(point);
        return payload;
    }

    /**
     * Packed bytes take precedence: when model is non-null, a key element is built under parent
     * with a gps child holding the bytes, and the point is ignored. Only when model is null does a
     * non-null point give a full point element. When both are null, nothing is added for this key.
     */
    private void addLocation(TpsElement parent, String key, byte[] model, GeoPoint point) {
        if (model != null) {
            TpsElement dest = new TpsElement(key, parent);
            TpsElement gps = new TpsElement("gps", dest);
            gps.setBytes("packed", model);
        } else if (point != null) {
            parent.addChild(buildPointElement(key, point));
        }
    }

    /**
     * Every caller passes a result from the event, so an event whose required place result is null
     * aborts building the whole query with this exception rather than sending a partial event.
     */
    private void addAnalyticsPlace(TpsElement e, PoiResult2 poiResult) {
        if (poiResult == null) {
            throw new IllegalArgumentException("analytic-event-place cannot be empty");
        }
        TpsElement place = new TpsElement("analytics-event-place", e);
        // The result's rank is written under the attribute name search-query-event-id. The
        // visible, open and enhanced flags each become an empty marker child only when true;
        // nothing is written for false.
        place.setAttr("id", poiResult.getId());
        AttrInts.setInt(place, "search-query-event-id", poiResult.getRank());
        if (poiResult.isVisible()) {
            place.addChild(new TpsElement("gps-based"));
        }
        if (poiResult.getAddress() != null) {
            SearchResultParser.writeProviderInfo(place, poiResult.getAddress(), "golden-cookie");
        }
        if (poiResult.isOpen()) {
            place.addChild(new TpsElement("premium-placement"));
        }
        if (poiResult.isEnhancedPOI()) {
            place.addChild(new TpsElement("enhanced-poi"));
        }
        // The extra provider info, index and origin are written only when the shared context's
        // retry count is above 5. The same threshold gates the extra search fields and the
        // max-hold-time request elsewhere in this class.
        if (NavContext.getInstance().getRetryCount() > 5) {
            if (poiResult.getName() != null) {
                SearchResultParser.writeProviderInfo(place, poiResult.getName(), "place-event-cookie");
            }
            TypedAttrReader.setValue(place, "index", poiResult.getIndex());
            if (poiResult.getOrigin() != null) {
                AttrStrings.setString(place, "origin", poiResult.getOrigin());
            }
        }
    }

    /**
     * Used only for type-1 logs. An empty event list is rejected, so such a request never goes out
     * without at least one event-detail.
     */
    private void addEventDetails(TpsElement request) {
        Vector eventDetails = this.events;
        int length = eventDetails.size();
        if (length == 0) {
            throw new IllegalArgumentException("Invalid input parameter, size=0");
        }
        for (int i = 0; i < length; i++) {
            // Each element is cast to the log's entry record type here, whereas addAnalyticsEvents
            // and onRequestCompleted cast the same vector's elements to NavEvent.
            EventLog.EntryRecord eventDetail = (EventLog.EntryRecord) eventDetails.elementAt(i);
            TpsElement detail = new TpsElement("event-detail", request);
            detail.setAttr("id", eventDetail.getId());
            detail.setAttr("type", eventDetail.getType());
            // The phone child and all five of its attributes are written only when the record
            // carries a payload. A record without one yields a bare event-detail with just id and
            // type.
            if (eventDetail.getPayload() != null) {
                TpsElement phone = new TpsElement("phone", detail);
                phone.setAttr("kind", eventDetail.getPayload().getTypeName());
                phone.setAttr("country", eventDetail.getPayload().getCountryCode());
                phone.setAttr("area", eventDetail.getPayload().getAreaCode());
                phone.setAttr("number", eventDetail.getPayload().getNumber());
                phone.setAttr("ext", eventDetail.getPayload().getExtension());
            }
        }
    }

    /**
     * Each event becomes one analytics-event element carrying id, ts and session-id (the latter
     * taken from the creation time). One type-specific child is chosen by the event-type byte.
     * Types not listed in the switch fall to default and keep only the three common attributes.
     */
    private void addAnalyticsEvents(TpsElement request) {
        Vector events = this.events;
        int count = events.size();
        for (int i = 0; i < count; i++) {
            NavEvent e = (NavEvent) events.elementAt(i);
            // With network debugging on, each event is logged with marker 2 as it is serialized.
            // The timestamp and creation time are narrowed to int for the log only, while the
            // query keeps the full longs.
            if (DebugConfig.networkEnabled) {
                NavLogger.logAnalytics(e.getId(), (int) e.getTimestamp(),
                        (int) e.getCreatedAt(), e.getEventType(),
                        (byte) 2);
            }
            TpsElement event = new TpsElement("analytics-event", request);
            AttrLongs.setLong(event, "id", e.getId());
            AttrLongs.setLong(event, "ts", e.getTimestamp());
            AttrLongs.setLong(event, "session-id", e.getCreatedAt());
            byte eventType = e.getEventType();
            TpsElement eventDetail;
            switch (eventType) {
                // Route request: origin comes from the secondary result and destination from the
                // fallback result, and each is wrapped in its own named child. Both go through
                // addAnalyticsPlace, so either being null throws.
                case 7: {
                    eventDetail = new TpsElement("route-request-event", event);
                    addAnalyticsPlace(new TpsElement(
                            "analytics-event-origin", eventDetail), e
                            .getSecondaryResult());
                    addAnalyticsPlace(new TpsElement(
                            "analytics-event-destination", eventDetail), e
                            .getFallbackResult());
                    TypedAttrReader.setValue(eventDetail,
                            "nav-session-id", e.getRouteId());
                    String reason = e.getReason();
                    AttrStrings.setString(eventDetail, "reason", reason);
                    break;
                }

                case 1:
                    eventDetail = new TpsElement("search-query-event",
                            event);
                    if (e.getSearchFilter() != null) {
                        eventDetail.addChild(DataXmlCodec
                                .buildSearchFilter(e.getSearchFilter()));
                    }
                    // Location, provider info and input method are added only past the retry
                    // threshold. The filter, scheme and optional ASR session are written
                    // regardless.
                    if (NavContext.getInstance().getRetryCount() > 5) {
                        if (e.getLocation() != null) {
                            eventDetail.addChild(e.getLocation().toElement());
                        }
                        SearchExtras providerInfo = e.getAddress();
                        if (providerInfo != null) {
                            SearchResultParser.writeProviderInfo(eventDetail, providerInfo,
                                    "search-event-cookie");
                        }
                        AttrStrings.setString(eventDetail, "input-method",
                                e.getLabel());
                    }
                    AttrStrings.setString(eventDetail, "scheme", e.getScheme());
                    String asrSession = e.getOrigin();
                    // Normalizing null to empty lets one length check skip the attribute for both
                    // a null and an empty ASR session.
                    asrSession = StringUtils2.nullToEmpty(asrSession);
                    if (asrSession.length() > 0)
                        AttrStrings.setString(eventDetail, "asr-provider-session-id",
                                asrSession);
                    break;

                // Route reply: the request event id comes from the event's range start, and the
                // payload bytes are written as the route id.
                case 8:
                    eventDetail = new TpsElement("route-reply-event",
                            event);
                    TypedAttrReader.setValue(eventDetail,
                            "nav-session-id", e.getRouteId());
                    AttrInts.setInt(eventDetail, "route-request-event-id",
                            e.getRangeStart());
                    eventDetail.setBytes("route-id", e.getPayload());
                    AttrInts.setInt(eventDetail, "duration", e
                            .getDuration());
                    AttrDoubles.setFloat(eventDetail,
                            "distance", e.getDistance());
                    break;

                // Route state: range start and range end are written as the request and reply
                // event ids. The score is written as distance traveled.
                case 9:
                    eventDetail = new TpsElement("route-state-event",
                            event);
                    TypedAttrReader.setValue(eventDetail,
                            "nav-session-id", e.getRouteId());
                    AttrInts.setInt(eventDetail, "route-request-event-id",
                            e.getRangeStart());
                    AttrInts.setInt(eventDetail, "route-reply-event-id",
                            e.getRangeEnd());
                    eventDetail.setBytes("route-id", e.getPayload());
                    AttrStrings.setString(eventDetail, "state", e
                            .getState());
                    AttrDoubles.setFloat(eventDetail,
                            "distance", e.getDistance());
                    AttrDoubles.setFloat(eventDetail,
                            "distance-traveled", e.getScore());
                    AttrInts.setInt(eventDetail, "duration", e
                            .getDuration());

                    // Each key/value pair becomes a content-displayed child with the key as type
                    // and the value as country. A null or empty vector adds no children.
                    Vector detail = e.getPairs();
                    if (detail != null && detail.size() > 0) {
                        for (int j = 0; j < detail.size(); j++) {
                            Pair pair = (Pair) detail
                                    .elementAt(j);
                            TpsElement adDetail = new TpsElement(
                                    "content-displayed", eventDetail);
                            AttrStrings.setString(adDetail, "type", pair
                                    .getKey());
                            AttrStrings.setString(adDetail, "country", pair
                                    .getValue());
                        }
                    }
                    break;

                // GPS probes: the trip supplies the session id, the packing version and one packed
                // base position. Each encoded point is then added as its own gps-offset child, in
                // list order.
                case 10:
                    PositionTrace t = e.getTrip();
                    eventDetail = new TpsElement("gps-probes-event",
                            event);
                    TypedAttrReader.setValue(eventDetail,
                            "nav-session-id", t.getTraceId());
                    AttrStrings.setString(eventDetail, "packing-version", t
                            .getFormatVersion());
                    TpsElement pointDetail = new TpsElement("gps", eventDetail);
                    pointDetail.setBytes("packed", t.getEncodedPosition());

                    Vector points = t.getEncodedPoints();
                    int j = points.size();
                    for (int k = 0; k < j; k++) {
                        byte[] packedOffset = (byte[]) points.elementAt(k);
                        TpsElement dest = new TpsElement(
                                "gps-offset", eventDetail);
                        dest.setBytes("packed", packedOffset);
                    }

                    break;

                // These types share one shape. The element name is looked up in
                // EventReporter.eventNames using the type byte as index, and the primary result is
                // written as the place, so a null primary result throws. Only type 22 also writes
                // a name taken from the sub-state.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                case 12:
                case 18:
                case 19:
                case 21:
                case 22:
                    TpsElement tmpElem = new TpsElement(EventReporter.eventNames[eventType], event);
                    if (eventType == 22) {
                        tmpElem.setAttr("name", e.getSubState());
                    }
                    addAnalyticsPlace(tmpElem, e.getPrimaryResult());
                    break;

                // Wi-Fi probes: the packed location bytes go in a gps child, followed by one
                // wifi-probe child per access point with its frequency, MAC, signal strength, SSID
                // and time delta.
                case 13:
                    eventDetail = new TpsElement("wifi-probes-event",
                            event);
                    TpsElement model = new TpsElement("gps",
                            eventDetail);
                    model.setBytes("packed", e.getWifiData());
                    WifiAccessPoint2 aps[] = e.getAccessPoints();
                    for (int l = 0; l < aps.length; l++) {
                        TpsElement probe = new TpsElement("wifi-probe",
                                eventDetail);
                        TypedAttrReader.setValue(probe, "frequency",
                                aps[l].getFrequency());
                        probe.setAttr("mac-address", aps[l].getMACAddress());
                        TypedAttrReader.setValue(probe, "signal-strength",
                                aps[l].getSignalStrength());
                        probe.setAttr("ssid", aps[l].getSSID());
                        AttrLongs.setLong(probe, "time-delta", aps[l]
                                .getTimeDelta());
                        // The detail variable is reused here for the access point's capability
                        // list. A non-null list always yields a wifi-capabilities element, and
                        // every entry gets a pair child. The pair is created before the null
                        // check, so a null entry leaves a pair with no key or value.
                        detail = aps[l].getCapabilities();
                        if (detail != null) {
                            TpsElement caps = new TpsElement(
                                    "wifi-capabilities", probe);
                            for (int i1 = 0; i1 < detail.size(); i1++) {
                                TpsElement cap = new TpsElement("pair",
                                        caps);
                                Pair capItem = (Pair) detail
                                        .elementAt(i1);
                                if (capItem != null) {
                                    AttrStrings.setString(cap, "key", capItem
                                            .getKey());
                                    AttrStrings.setString(cap, "value", capItem
                                            .getValue());
                                }
                            }
                        }
                    }

                    break;

                // Feedback: the snapshot supplies an optional place, origin and destination
                // locations (packed image or thumbnail bytes take precedence over the addresses,
                // via addLocation), optional text, and a list of issue-type strings. The
                // snapshot's timestamp, source type and result index are written under the
                // nav-session-id, route-request-event-id and search-query-event-id attribute
                // names.
                case 14:
                    eventDetail = new TpsElement("feedback-event",
                            event);
                    SearchSnapshot snapshot = e.getCellInfo();
                    Place2 place = snapshot.getPlace();
                    if (place != null)
                        eventDetail.addChild(PlaceXmlMapper
                                .toElement(place));
                    addLocation(eventDetail, "origin", snapshot
                            .getImageData(), snapshot.getAddress());
                    addLocation(eventDetail, "destination", snapshot
                            .getThumbnailData(), snapshot
                            .getSecondaryAddress());
                    if (snapshot.getText() != null)
                        AttrStrings.setString(new TpsElement("text",
                                eventDetail), "data", snapshot.getText());
                    AttrStrings.setString(eventDetail, "screen-id", snapshot
                            .getScreenId());
                    TypedAttrReader.setValue(eventDetail,
                            "nav-session-id", snapshot.getTimestamp());
                    AttrInts.setInt(eventDetail, "route-request-event-id",
                            snapshot.getSourceType());
                    AttrInts.setInt(eventDetail, "search-query-event-id",
                            snapshot.getResultIndex());
                    AttrStrings.setString(eventDetail, "provider-id", snapshot
                            .getProviderId());
                    AttrStrings.setString(eventDetail, "poi-id", snapshot
                            .getProviderKey());
                    detail = snapshot.getTags();
                    if (detail != null) {
                        for (int j1 = 0; j1 < detail.size(); j1++) {
                            TpsElement tag = new TpsElement("issue-type",
                                    eventDetail);
                            AttrStrings.setString(tag, "type", (String) detail
                                    .elementAt(j1));
                        }
                    }
                    break;

                // App error: null entries in the detail pair list are skipped, unlike the wifi
                // capability loop, so no empty pair elements appear here. A null list skips the
                // loop entirely. The error category, code and detailed code and description are
                // always written.
                case 15:
                    eventDetail = new TpsElement("app-error-event",
                            event);
                    ErrorInfo2 errorInfo = e.getAppErrorEvent();
                    Vector errorDetailParis = errorInfo.getDetailPairs();
                    TpsElement kvElement;
                    if (errorDetailParis != null)
                        for (int j2 = 0; j2 < errorDetailParis.size(); j2++) {
                            Pair errKVpair = (Pair) errorDetailParis.elementAt(j2);
                            if (errKVpair != null) {
                                kvElement = new TpsElement("pair", eventDetail);
                                AttrStrings.setString(kvElement, "key", errKVpair.getKey());
                                AttrStrings.setString(kvElement, "value", errKVpair.getValue());
                            }
                        }
                    TpsElement errorCategory = new TpsElement("error-category", eventDetail);
                    AttrStrings.setString(errorCategory, "type",
                            errorInfo.getCategoryName());
                    TypedAttrReader.setValue(eventDetail,
                            "error-code", errorInfo.getErrorCode());
                    AttrStrings.setString(eventDetail, "detailed-code", errorInfo.getDetailedCode());
                    AttrStrings.setString(eventDetail, "detailed-description", errorInfo.getDetailedDescription());
                    break;

                // Nav invocation: type 2 builds a use-navigator child with the destination place
                // and route style. Any other type builds app-discovery, with an app-present marker
                // when the recalculate flag is set. Platform, carrier and sdk-version are then
                // written on whichever child was chosen.
                case 16:
                    NavInvocationEvent nie = e.getSensorData();
                    eventDetail = new TpsElement("nav-invocation-event",
                            event);
                    TpsElement navInvocationDetail = null;
                    if (nie.getType() == 2) {
                        navInvocationDetail = new TpsElement("use-navigator", eventDetail);
                        navInvocationDetail.addChild(PlaceXmlMapper.toElement(nie.getDestination()));
                        navInvocationDetail.addChild(nie.getRouteOptions().toRouteStyleNode());
                    } else {
                        navInvocationDetail = new TpsElement("app-discovery", eventDetail);
                        if (nie.isRecalculate()) {
                            new TpsElement("app-present", navInvocationDetail);
                        }
                    }
                    AttrStrings.setString(navInvocationDetail, "platform", nie.getSessionId());
                    AttrStrings.setString(navInvocationDetail, "carrier", nie.getCarrier());
                    AttrStrings.setString(navInvocationDetail, "sdk-version", nie.getReferenceId());
                    break;

                // Coupon action: the coupon, media and extra children are each added only when
                // present, and the action string is always written.
                case 17:
                    CouponActionEvent actionEvent = e.getExtras();
                    eventDetail = new TpsElement("coupon-analytics-action-event", event);
                    if (actionEvent.getCoupon() != null) {
                        eventDetail.addChild(DataCoupon.toElement(actionEvent.getCoupon()));
                    }
                    if (actionEvent.getMedia() != null) {
                        eventDetail.addChild(RetailerData.toElementWithCategories(actionEvent.getMedia()));
                    }
                    if (actionEvent.getExtra() != null) {
                        eventDetail.addChild(LoyaltyCard.toTpsFromProgram(actionEvent.getExtra()));
                    }
                    AttrStrings.setString(eventDetail, "action", actionEvent.getAction());
                    break;

                // ASR event: the stored record's five string fields map in order to screen,
                // session id, text, provider session id and user language.
                case 20:
                    StoredRecord record = e.getDeviceState();
                    eventDetail = new TpsElement("asr-event", event);
                    AttrStrings.setString(eventDetail, "asr-screen", record.getFirst());
                    AttrStrings.setString(eventDetail, "session-id", record.getSecond());
                    AttrStrings.setString(eventDetail, "asr-text", record.getThird());
                    AttrStrings.setString(eventDetail, "provider-session-id", record.getFourth());
                    AttrStrings.setString(eventDetail, "user-lang", record.getFifth());
                    break;

                // Arrival: unlike the other branches, the attributes and place go directly on the
                // arrival-event child, and a null primary result throws.
                case 23:
                    TpsElement navArrivalEvent = new TpsElement("arrival-event", event);
                    TypedAttrReader.setValue(navArrivalEvent, "nav-session-id", e.getRouteId());
                    AttrInts.setInt(navArrivalEvent, "route-request-event-id", e.getRangeStart());
                    navArrivalEvent.setBytes("route-id", e.getPayload());
                    addAnalyticsPlace(navArrivalEvent, e.getPrimaryResult());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only these six permission flags gate the early return. A log that allows only recalc or the
     * two feature flags gets no want-analytics-config element at all, even though those flags are
     * checked below.
     */
    private void addWantAnalyticsConfig(TpsElement query) {
        if (!request.isAllowRouting() && !request.isAllowUsage()
                && !request.isAllowSubscription()
                && !request.isAllowTraffic() && !request.isAllowDetour()
                && !request.isAllowOffRoute()) {
            return;
        }
        // Once past the guard, the element and its event-categories child are always created. If
        // every later check fails, the categories element is sent empty.
        TpsElement element = new TpsElement("want-analytics-config", query);
        TpsElement eventCategory = new TpsElement("event-categories", element);
        // Most categories need both the log's permission and the matching numeric feature switch
        // in the shared context. Route tracking and app errors need only the permission, and wifi
        // probes need only context switch 25.
        if (request.isAllowRouting() && NavContext.getInstance().isEnabled(46)) {
            TpsElement child = new TpsElement("gold-category");
            eventCategory.addChild(child);
            // Under the gold category, the max-hold-time marker is added only past the same
            // retry-count threshold used for the extra event fields.
            if (NavContext.getInstance().getRetryCount() > 5) {
                child.addChild(new TpsElement("want-max-hold-time"));
            }
        }
        if (request.isAllowTraffic() && NavContext.getInstance().isEnabled(47)) {
            eventCategory.addChild(new TpsElement("poi-category"));
        }
        if (request.isAllowSubscription()) {
            eventCategory.addChild(new TpsElement("route-tracking-category"));
        }
        if (request.isAllowUsage() && NavContext.getInstance().isEnabled(15)) {
            eventCategory.addChild(new TpsElement("gps-probes-category"));
        }
        if (NavContext.getInstance().isEnabled(25)) {
            eventCategory.addChild(new TpsElement("wifi-probes-category"));
        }
        if (request.isAllowDetour() && NavContext.getInstance().isEnabled(48)) {
            eventCategory.addChild(new TpsElement("feedback-category"));
        }
        if (request.isAllowOffRoute()) {
            eventCategory.addChild(new TpsElement("app-errors-category"));
        }
        if (request.isAllowRecalc() && NavContext.getInstance().isEnabled(49)) {
            eventCategory.addChild(new TpsElement("extpoi-category"));
        }

        if (request.isFeature36Enabled() && NavContext.getInstance().isEnabled(36)) {
            eventCategory.addChild(new TpsElement("nav-invocation-category"));
        }

        if (request.isFeature37Enabled() && NavContext.getInstance().isEnabled(37)) {
            eventCategory.addChild(new TpsElement("coupons-category"));
        }
    }

    /**
     * Shallow copy: the new vector holds the same element references in the same order, so sorting
     * it leaves the original vector's order unchanged.
     */
    private Vector copyVector(Vector original) {
        Vector copy = new Vector();
        int i = original.size();
        for (int k = 0; k < i; k++) {
            copy.addElement(original.elementAt(k));
        }
        return copy;
    }

    /**
     * The log type picks one of two query shapes. Type 1 sends only event-detail records and never
     * asks for analytics configuration; any other type sends analytics events and then the config
     * request.
     */
    @Override
    public void populateQuery(TpsElement query) {
        if (request.getType() == 1) {
            addEventDetails(query);
        } else {
            addAnalyticsEvents(query);
            addWantAnalyticsConfig(query);
        }
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback callback, TpsNode response) {
        analyticsConfig = new AnalyticsInfo();
        analyticsConfig.setExtras(events);
        if (response.hasAttr("result")) {
            analyticsConfig.setTimestamp(TypedAttrReader.readLong(response, "result"));
        }

        TpsNode config = AttrChild.getChild(response, "analytics-config");
        // Without an analytics-config child, only the events and timestamp are set, and the
        // reporter's event flags are left as they were.
        if (config != null) {
            // Values are read as longs and narrowed to int, so a reply value outside the int range
            // wraps.
            analyticsConfig.setMaxHoldTime((int) TypedAttrReader.readLong(config, "max-hold-time"));
            analyticsConfig.setMaxDataAge((int) TypedAttrReader.readLong(config, "max-data-age"));
            analyticsConfig.setMaxRequestSize((int) TypedAttrReader.readLong(config, "max-request-size"));

            TpsNode gold = AttrChild.getChild(config, "gold-events-config");
            if (gold != null) {
                analyticsConfig.setGoldPriority((int) TypedAttrReader.readLong(gold, "priority"));
                // The gold priority is always read, but the gold-specific max hold time is set
                // only when the attribute is present.
                if (gold.hasAttr("max-hold-time")) {
                    analyticsConfig.setGoldMaxHoldTime((int) TypedAttrReader.readLong(gold, "max-hold-time"));
                }
                Enumeration eventTypes = gold.findChild("event-type");
                // Flags are cleared before the listed names are enabled, so the reply's event-type
                // list replaces the previous set. An empty list leaves every flag cleared. This
                // happens only when a gold-events-config element exists.
                EventReporter.resetEventFlags();
                while (eventTypes.hasMoreElements()) {
                    TpsNode node = (TpsNode) eventTypes.nextElement();
                    String name = AttrStrings.getString(node, "name");
                    EventReporter.enableEvent(name);
                }
            }

            TpsNode poi = AttrChild.getChild(config, "poi-events-config");
            if (poi != null) {
                analyticsConfig.setPoiPriority((int) TypedAttrReader.readLong(poi, "priority"));
            }

            TpsNode routeTracking = AttrChild.getChild(config, "route-tracking-config");
            if (routeTracking != null) {
                analyticsConfig.setRouteTrackingPriority((int) TypedAttrReader.readLong(routeTracking, "priority"));
            }

            TpsNode gps = AttrChild.getChild(config, "gps-probes-config");
            if (gps != null) {
                analyticsConfig.setGpsProbesPriority((int) TypedAttrReader.readLong(gps, "priority"));
                analyticsConfig.setGpsProbesSampleRate((int) TypedAttrReader.readLong(gps, "sample-rate"));
            }

            TpsNode wifi = AttrChild.getChild(config, "wifi-probes-config");
            if (wifi != null) {
                analyticsConfig.setWifiProbesPriority((int) TypedAttrReader.readLong(wifi, "priority"));
                analyticsConfig.setWifiMaxSpeed((int) TypedAttrReader.readLong(wifi, "max-speed"));
                analyticsConfig.setWifiCollectionInterval((int) TypedAttrReader.readLong(wifi, "collection-interval"));
                analyticsConfig.setMinimumDistanceDelta((int) TypedAttrReader.readLong(wifi, "minimum-distance-delta"));
                analyticsConfig.setMaxHorizontalUncertainty((int) TypedAttrReader.readLong(wifi, "max-horizontal-uncertainty"));
            }

            TpsNode feedback = AttrChild.getChild(config, "feedback-config");
            if (feedback != null) {
                analyticsConfig.setFeedbackPriority((int) TypedAttrReader.readLong(feedback, "priority"));
            }

            TpsNode appErrors = AttrChild.getChild(config, "app-errors-config");
            if (appErrors != null) {
                analyticsConfig.setAppErrorsPriority((int) TypedAttrReader.readLong(appErrors, "priority"));
                // Each error-category child's type string is added to the configuration. This
                // accumulates within the AnalyticsInfo built for this reply.
                Enumeration categories = appErrors.findChild("error-category");
                while (categories.hasMoreElements()) {
                    TpsNode node = (TpsNode) categories.nextElement();
                    String type = AttrStrings.getString(node, "type");
                    analyticsConfig.addEvent(type);
                }
            }

            TpsNode extpoi = AttrChild.getChild(config, "extpoi-event-config");
            if (extpoi != null) {
                analyticsConfig.setExtpoiPriority((int) TypedAttrReader.readLong(extpoi, "priority"));
            }

            TpsNode navInvo = AttrChild.getChild(config, "nav-invocation-config");
            if (navInvo != null) {
                analyticsConfig.setNavInvocationPriority((int) TypedAttrReader.readLong(navInvo, "priority"));
            }

            TpsNode coupon = AttrChild.getChild(config, "coupon-events-config");
            if (coupon != null) {
                analyticsConfig.setCouponPriority((int) TypedAttrReader.readLong(coupon, "priority"));
            }

            // The parsed configuration is logged only when a config element was present and
            // network debugging is on.
            if (DebugConfig.networkEnabled) {
                ConfigLog.logConfig(analyticsConfig);
            }
        }

        // Each analytics event is logged again with marker 3 once the reply has been parsed;
        // type-1 event-detail records are not logged.
        if (DebugConfig.networkEnabled && request.getType() != 1) {
            Vector events = this.events;
            int count = events.size();
            for (int i = 0; i < count; i++) {
                NavEvent event = (NavEvent) events.elementAt(i);
                NavLogger.logAnalytics(event.getId(), (int) event.getTimestamp(),
                        (int) event.getCreatedAt(), event.getEventType(),
                        (byte) 3);
            }
        }
        // The delegate is called last, after the configuration has been fully parsed and stored,
        // so code reached through it can already read getAnalyticsConfig.
        delegate.onRequestCompleted(callback, response);
    }

    @Override
    protected String getType() {
        return "analytics-events";
    }


    /**
     * Returns null until a reply has been processed, and afterwards the configuration from the
     * latest reply.
     */
    protected AnalyticsInfo getAnalyticsConfig() {
        return analyticsConfig;
    }
}
