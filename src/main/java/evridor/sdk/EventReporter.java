package evridor.sdk;

import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchRequest2;

/**
 * This class hands event logs either to the primary tracker or to the legacy tracker,
 * depending on whether setting 53 is enabled.
 */
public class EventReporter {
    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private EventReporter() {
    }

    /**
     * Submit search request with the default invocation context
     * @param event
     */
    public static int searchDefault(SearchRequest2 event) {
        // This gives the call a fresh default context. The choice of tracker is made only inside
        // search.
        return search(event, createDefaultSource());
    }

    /**
     * Submit search request
     * @param event - search request details
     * @param source - invocation context
     */
    public static int search(
            SearchRequest2 event, InvocationContext2 source) {
        // Setting 53 is read on every call and never cached, so changing it affects the very next
        // event. All routing methods below follow this pattern.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            return primaryTracker().reportSearch(event, source);
        }
        // This line is reached only when setting 53 is off. The legacy tracker gets the same
        // request and context, and its return value is passed back as is.
        AnalyticsManager m = legacyTracker();
        return m.addSearchRecord(event, source);
    }

    /**
     * The variant string always equals payloadType, matched exactly and case-sensitively. An
     * unmatched type still returns a new Position, never null, but with no variant and no payload
     * set.
     */
    private static Position buildEntry(String payloadType, LocationFix position) {
        Position ret = new Position();
        if (payloadType.equals("gps")) {
            ret.setVariant(payloadType);
            GpsPayload gp = new GpsPayload();
            // The "gps" variant holds only the packed form of the fix. No separate latitude or
            // longitude fields are set.
            gp.setPacked(ByteConverter.packGpsFix(position));
            ret.setGpsPosition(gp);
        } else if (payloadType.equals("point")) {
            ret.setVariant(payloadType);
            GeoPoint pt = new GeoPoint();
            // The "point" variant keeps only latitude and longitude. Altitude, time and the other
            // fix fields are dropped.
            pt.setLatitude(position.getLatitude());
            pt.setLongitude(position.getLongitude());
            ret.setPointPosition(pt);
        } else if (payloadType.equals("geographic-postion")) {
            ret.setVariant(payloadType);
            GeographicPosition gp = new GeographicPosition();
            gp.setAccuracy((long)position.getAltitude());
            gp.setLat(position.getLatitude());
            gp.setLon(position.getLongitude());
            // The long time is widened to double. Values above 2^53 can lose their lowest digits.
            gp.setTime((double)position.getTime());
            ret.setGeoPosition(gp);
        }
        return ret;

    }

    /**
     * Submit search result event
     * @param originator
     * @param result
     * @param isOpenSearchResultUrl
     */
    public static void reportDefault(byte originator, SearchResult result, boolean isOpenSearchResultUrl) {
        // isOpenSearchResultUrl is passed on as the userAction argument of reportBare.
        reportBare(originator, result, isOpenSearchResultUrl, createDefaultSource());
    }

    /**
     * Submit search result event with a search id
     * @param originator
     * @param result
     * @param isOpenSearchResultUrl
     * @param searchId
     */
    public static void reportWithSource(byte originator, SearchResult result, boolean isOpenSearchResultUrl, String searchId) {
        // Only this path carries a searchId. reportDefault sends the result without one.
        reportNamed(originator, result, isOpenSearchResultUrl, searchId, createDefaultSource());
    }

    /**
     * Submit a typed event to the primary tracker
     * @param originator
     * @param globalEvent
     */
    public static void reportTyped(byte originator, AnalyticsEvent2 globalEvent) {
        // When setting 53 is off, nothing is logged and the legacy tracker is not called.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportByteEvent(originator, globalEvent);
        }
        return;
    }

    /**
     * @param result
     * @param isOpenSearchResultUrl
     * @param openSearchResultUrl
     */
    public static void recordDefault(SearchResult result, boolean isOpenSearchResultUrl,
        String openSearchResultUrl) {
        recordWith(result, isOpenSearchResultUrl, openSearchResultUrl, createDefaultSource());
    }

    public static void recordSimple(SearchResult result, boolean isOpenSearchResultUrl, String openUrl, String type) {
        // This delegates to logRecord, not recordWith. The primary tracker therefore gets
        // logResultRecord, not logResultUrl.
        logRecord(result, isOpenSearchResultUrl, openUrl, createDefaultSource());
    }

    /**
     * @param result
     * @param isOpenSearchResultUrl
     * @param openSearchResultUrl
     * @param source
     */
    public static void recordWith(
            SearchResult result, boolean isOpenSearchResultUrl, String openSearchResultUrl,
            InvocationContext2 source) {
        // This goes to the primary tracker only. With setting 53 off the call has no effect.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportWebUrl(result, isOpenSearchResultUrl, openSearchResultUrl, source);
        }
        return;
    }

    public static void logRecord(
            SearchResult result, boolean isOpenSearchResultUrl, String openSearchResultUrl,
            InvocationContext2 source) {
        // This follows the same primary-only rule as recordWith.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportCategoryEvent(result, isOpenSearchResultUrl, openSearchResultUrl, source);
        }
    }

    /**
     * @param result
     * @param browserInput
     */
    public static void recordBytes(SearchResult result, byte[] browserInput) {
        recordBytesWith(result, browserInput, createDefaultSource());
    }

    /**
     * @param result
     * @param browserInput
     * @param source
     */
    public static void recordBytesWith(
            SearchResult result, byte[] browserInput, InvocationContext2 source) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            // Returning here means an event never reaches both trackers.
            primaryTracker().reportArrival(result, browserInput, source);
            return;
        }
        AnalyticsManager m = legacyTracker();
        m.addPoiImage(result, browserInput, source);
        return;
    }

    /**
     * Only the primary tracker receives this event.
     *
     * @param pandaEntity
     * @param snapshot
     * @param context
     */
    public static void recordEntity(
            SearchResult2 pandaEntity, boolean snapshot, InvocationContext2 context) {
        // A null context is replaced with the default before it is sent. Most other record methods
        // forward null unchanged.
        if (context == null) {
            context = createDefaultSource();
        }
        // The POI selection goes only to the primary tracker. With setting 53 off it is discarded.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportPoiSelection(pandaEntity, snapshot, context);
        }
    }

    /**
     * @param input
     * @param pandaPictureId
     * @param x
     * @param natvId
     * @param halpha
     */
    public static void recordStrings(
            String input, String pandaPictureId, String x,
            String[] natvId, String halpha) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            // The five arguments go to either tracker unchanged and in the same order.
            primaryTracker().addProbeEntries(input, pandaPictureId, x, natvId, halpha);
            return;
        }
        legacyTracker().addEventKeys(input, pandaPictureId, x, natvId, halpha);
        return;
    }

    /**
     * A function to track a user action by name
     *
     * @param globalEventName
     * @param context
     */
    public static void recordNamed(String globalEventName, InvocationContext2 context) {
        // A null context is replaced with the default, just as in recordEntity.
        if (context == null) {
            context = createDefaultSource();
        }
        // The event is built before the routing check, so either tracker receives the same
        // UserActionEvent.
        UserActionEvent info = new UserActionEvent();
        info.setActionName(globalEventName);
        if (NavContext.getInstance().getSettings().isEnabled(53)) { primaryTracker().reportUserAction(info, context); return; }
        AnalyticsManager lm = legacyTracker();
        lm.addTrafficEvent(info, context);
        return;
    }

    /**
     * A function to track an app nav invocation event
     * @param p - the nav invocation event proto
     */
    public static void recordNavInvocation(NavInvocationEvent p, InvocationContext2 context) {
        // The context is forwarded as given, even if null. submitNavInvocation is the variant that
        // supplies the default.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportNavInvocation(p, context);
            return;
        }
        legacyTracker().addTrafficRecord(p, context);
        return;
    }

    /**
     * A function to track coupon action events
     *
     * @param p the coupon action event
     * @param context
     */
    public static void recordCouponAction(CouponActionEvent p, InvocationContext2 context) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportCouponAction(p, context);
            return;
        }
        legacyTracker().addIncidentRecord(p, context);
        return;
    }

    /**
     * A function to track a location update event
     *
     * @param n
     * @param xNavlet
     */
    public static void recordLocation(LocationFix n, InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportGpsProbe(n, xNavlet);
            return;
        }
        legacyTracker().addLocationRecord(n, xNavlet);
        return;
    }

    /**
     * A function to track a location update event with wifi access points
     *
     * @param n
     * @param wifis
     * @param xNavlet
     */
    public static void recordLocationRoutes(LocationFix n, WifiAccessPoint2[] wifis, InvocationContext2 xNavlet) {
        // The fix and the access point array are both sent as one wifi-probe call.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportWifiProbes(n, wifis, xNavlet);
            return;
        }
        legacyTracker().addWifiRecord(n, wifis, xNavlet);
        return;

    }

    /**
     * Only the primary tracker receives the listener.
     */
    public static void registerSessionListener(SessionListener2 listener) {
        // With setting 53 off, this listener is not registered anywhere.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().setAnalyticsListener(listener);
        }
    }

    /**
     * Only the legacy tracker receives the listener.
     */
    public static void registerListener(GeocodeListener listener) {
        // This is the mirror of registerSessionListener. With setting 53 on, this listener is not
        // registered.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.setListener(listener);
        return;
    }

    /**
     * @param x
     * @param xNavlet
     */
    public static void recordStoredRecord(StoredRecord x, InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportAsr(x, xNavlet);
            return;
        }
        legacyTracker().addSensorRecord(x, xNavlet);
        return;
    }

    public static void recordEntry(Position entityPosition, TrafficAnnouncementInfo entryData,
                                   String buffer, int serializerType, float sequenceNumber,
                                   InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportAnnouncement(entityPosition, entryData, buffer, serializerType, sequenceNumber, xNavlet);
            return;
        }
        // This is the final statement, so the method ends here without an explicit return.
        legacyTracker().onRouteEvent(entityPosition, entryData, buffer, serializerType, sequenceNumber, xNavlet);
    }

    /**
     * Only the primary tracker receives this event.
     */
    public static void reportEventResult(AnalyticsEvent2 event, SearchResult searchResult, boolean userAction,
                                         String text) {
        // The event goes only to the primary tracker. With setting 53 off it is dropped.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportShare(event, searchResult, userAction, text);
        }
    }

    /**
     *
     * @param a
     * @param b
     * @param c
     */
    public static void recordPair(PoiResult2 a, PoiResult2 b, String c) {
        recordPairWith(a, b, c, createDefaultSource());
    }

    /**
     * A function to track a pair of POI results
     *
     * @param a
     * @param b
     * @param c
     * @param xNavlet
     */
    public static void recordPairWith(
            PoiResult2 a, PoiResult2 b, String c, InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportRouteRequest(a, b, c, xNavlet);
            return;
        }
        legacyTracker().addRouteRecord(a, b, c, xNavlet);
        return;
    }

    /**
     *
     * @param p the error info
     * @param xNavlet the invocation context for the error info
     */
    public static void recordError(ErrorInfo2 p, InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportAppError(p, xNavlet);
            return;
        }
        legacyTracker().addTypedRecord(p, xNavlet);
        return;
    }

    /**
     *
     * @param p the search snapshot
     * @param proto the invocation context
     */
    public static void recordSearchSnapshot(SearchSnapshot p, InvocationContext2 proto) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportFeedback(p, proto);
            return;
        }
        legacyTracker().addExtendedRecord(p, proto);
        return;
    }

    /**
     *
     * @param x
     * @param y
     * @param z
     */
    public static void recordFloats(byte[] x, int y, float z) {
        recordFloatsWith(x, y, z, createDefaultSource());
    }

    /**
     *
     * @param x
     * @param y
     * @param z
     * @param xNavlet
     */
    public static void recordFloatsWith(
            byte[] x, int y,
            float z, InvocationContext2 xNavlet) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportRouteReply(x, y, z, xNavlet);
            return;
        }
        legacyTracker().addGpsRecord(x, y, z, xNavlet);
        return;
    }

    /**
     * Reports track data together with a "gps" position built from the given fix
     */
    public static void recordTrack(byte[] trackPayload, String keyword, int y, float z, float object,
                                    InvocationContext2 xNavlet, LocationFix position) {
        // Only null is replaced with the default. Any non-null context is used as is.
        InvocationContext2 ctx = null;
        if (xNavlet == null) {
            ctx = createDefaultSource();
        } else {
            ctx = xNavlet;
        }
        // The flag is read once. That keeps the decision fixed while the Position below is built.
        boolean kbnr = NavContext.getInstance().getSettings().isEnabled(53);
        // The position is always built as the "gps" variant, so only the packed fix travels with
        // the track data.
        Position positionData = buildEntry("gps", position);
        if (kbnr) {
            primaryTracker().reportRouteState(trackPayload, keyword, y, z, object, ctx, positionData);
            return;
        }
        legacyTracker().addRouteSummary(trackPayload, keyword, y, z, object, ctx, positionData);
        return;

    }

    /**
     * Passes the flag to the active tracker
     *
     * @param enabled
     */
    public static void setTrackingEnabled(boolean enabled) {
        // The two trackers take the same flag through different calls: setOptIn on the primary
        // tracker, setUploadEnabled on the legacy one.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().setOptIn(enabled);
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.setUploadEnabled(enabled);
        return;

    }

    /**
     * Submit an event described by a pair of strings
     *
     * @param globalEventName
     * @param searchResult
     * @param userAction
     * @param domainCode
     * @param responseCode
     */
    public static void reportPair(
            byte globalEventName, SearchResult searchResult, boolean userAction,
            String domainCode, String responseCode) {
        reportPairWith(globalEventName, searchResult, userAction, domainCode, responseCode, createDefaultSource());
    }

    /**
     * Submit an event described by a pair of strings
     *
     * @param globalEventName
     * @param searchResult
     * @param userAction
     * @param domainCode
     * @param responseCode
     * @param source
     */
    public static void reportPairWith(
            byte globalEventName, SearchResult searchResult, boolean userAction,
            String domainCode, String responseCode, InvocationContext2 source) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportPlaceAction(globalEventName, searchResult, userAction, domainCode, responseCode, source);
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.addPoiRecordFull(globalEventName, searchResult, userAction, domainCode, responseCode, source);
        return;
    }

    /**
     * Submit an event described by a single string id
     *
     * @param globalEventName
     * @param searchResult
     * @param userAction
     * @param searchId searchId
     * @param source
     */
    public static void reportNamed(
            byte globalEventName, SearchResult searchResult, boolean userAction, String searchId,
            InvocationContext2 source) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportSearchResult(globalEventName, searchResult, userAction, searchId, source);
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.addPoiRecord(globalEventName, searchResult, userAction, searchId, source);
        return;
    }

    /**
     * Submit an event for a search result
     *
     * @param globalEventName
     * @param searchResult
     * @param userAction
     * @param source
     */
    public static void reportBare(
            byte globalEventName, SearchResult searchResult,
            boolean userAction, InvocationContext2 source) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().reportSearchResultDefault(globalEventName, searchResult, userAction, source);
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.addPoiRecordNoText(globalEventName, searchResult, userAction, source);
        return;
    }

    /**
     * Submit a place event
     *
     * @param place
     * @param userAction
     * @param loggingUrl
     * @param source
     */
    public static void reportPlace(Place2 place, boolean userAction, String loggingUrl,
                                   String source) {
        reportPlaceWith(place, userAction, loggingUrl, source, createDefaultSource());
    }

    /**
     * Submit a place event with event type 22
     *
     * @param place
     * @param userAction
     * @param loggingUrl
     * @param source
     * @param invocationContext
     */
    public static void reportPlaceWith(
            Place2 place, boolean userAction, String loggingUrl,
            String source, InvocationContext2 invocationContext) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            // The event type is fixed at 22 on both paths, and callers cannot choose another.
            primaryTracker().reportPlaceEvent((byte) 22, place, userAction, loggingUrl, source,
                    invocationContext);
            return;
        }
        AnalyticsManager manager = legacyTracker();
        manager.addEventRecord((byte) 22, place, userAction, loggingUrl, source,
            invocationContext);
        return;

    }

    /**
     * Submit nav app invocation event
     *
     * @param event the nav invocation event
     */
    public static void submitNavInvocation(NavInvocationEvent event) {
        recordNavInvocation(event, createDefaultSource());
    }

    public static void submitCouponAction(CouponActionEvent event) {
        recordCouponAction(event, createDefaultSource());
    }

    /**
     * Submit one location update
     *
     * @param position location position
     * @param wifiAccessPoints wifi access points
     */
    public static void submitLocation(LocationFix position, WifiAccessPoint2[] wifiAccessPoints) {
        recordLocationRoutes(position, wifiAccessPoints, createDefaultSource());
    }

    /**
     * Submit a stored record
     *
     * @param nwkRecord the record
     */
    public static void submitStoredRecord(StoredRecord nwkRecord) {
        recordStoredRecord(nwkRecord, createDefaultSource());
    }

    /**
     * Submit an announcement entry
     *
     * @param entityPosition
     * @param entryData
     * @param buffer
     * @param serializerType
     * @param sequenceNumber
     */
    public static void submitEntry(Position entityPosition, TrafficAnnouncementInfo entryData,
                                   String buffer, int serializerType, float sequenceNumber) {
        recordEntry(entityPosition, entryData, buffer, serializerType, sequenceNumber, createDefaultSource());
    }

    /**
     * Submit the error info
     *
     * @param errorInfo the error
     */
    public static void submitError(ErrorInfo2 errorInfo) {
        recordError(errorInfo, createDefaultSource());
    }

    /**
     * Submit the search snapshot
     *
     * @param p the search snapshot
     */
    public static void submitSearchSnapshot(SearchSnapshot p) {
        recordSearchSnapshot(p, createDefaultSource());
    }

    /**
     * Empties the events of the active tracker
     */
    public static void clear() {
        // The primary tracker clears its events. The legacy tracker deletes records, called with
        // false and null.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().clear();
            return;
        }
        AnalyticsManager lm = legacyTracker();
        lm.deleteRecords(false, null);
        return;
    }

    /**
     * Matching ignores case and stops at the first hit. A name listed more than once only sets its
     * first index. An unknown name or null changes nothing.
     */
    static void enableEvent(String eventName) {
        for (int i = 0; i < eventNames.length; i++) {
            if (eventNames[i].equalsIgnoreCase(eventName)) {
                eventEnabled[i] = true;
                break;
            }
        }
    }

    /**
     * This resets every flag to false. eventNames itself is left unchanged.
     */
    static void resetEventFlags() {
        for (int i = 0; i < eventEnabled.length; i++) {
            eventEnabled[i] = false;
        }
    }

    public static void initialize() {
    }

    /**
     * Reports the full LocationFix information with the default invocation context.
     * @param position
     */
    public static void reportLocationDefault(LocationFix position) {
        recordLocation(position, createDefaultSource());
    }

    /**
     * Passes the LocationFix to the active tracker.
     *
     * @param position
     */
    public static void reportLocation(LocationFix position) {
        // Unlike the other methods, the legacy path here checks for a null instance before using
        // it. It looks up the instance twice.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().onLocationUpdate(position);
        } else if (legacyTracker() != null) {
            legacyTracker().onLocationUpdate(position);
        }

    }

    /**
     * The instance is looked up on every call and never stored in a field.
     */
    private static AnalyticsManager legacyTracker() {
        return AnalyticsManager.getInstance();
    }

    private static AnalyticsReporter primaryTracker() {
        return AnalyticsReporter.getInstance();
    }

    /**
     * Obtains the primary tracker when it is enabled
     */
    public static void warmUpTracker() {
        // The returned instance is discarded. This only obtains the primary tracker ahead of the
        // first event.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker();
        }
    }

    /**
     * Each call returns a new object, so a caller can change it without affecting other events.
     * All four fields are set to "default".
     */
    public static InvocationContext2 createDefaultSource() {

        InvocationContext2 source = new InvocationContext2();
        source.setInputSource("default");
        source.setInvocationMethod("default");
        source.setScreenId("default");
        source.setSourceModule("default");
        return source;
    }

    public static void upload() {
        // Uploads from the active tracker only. The other tracker is not asked to upload.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().forceUpload();
            return;
        }
        legacyTracker().upload();
    }

    /** The navigation session id the active tracker stamps on its events. */
    public static void setSessionId(long sessionId) {
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().setSessionId(sessionId);
            return;
        }
        legacyTracker().setSessionId(sessionId);
    }

    public static void setTimestamp(long timestamp) {
        // Sets the timestamp on the active tracker only.
        if (NavContext.getInstance().getSettings().isEnabled(53)) {
            primaryTracker().setTimestamp(timestamp);
            return;
        }
        legacyTracker().setTimestamp(timestamp);
    }

    /**
     * <code>unknownEventType</code>
     */
    public static final byte unknownEventType = 0;

    /**
     * <code>searchQueryEventType</code>
     */
    public static final byte searchQueryEventType = 1;

    /**
     * <code>searchDetailEventType</code>
     */
    public static final byte searchDetailEventType = 2;

    /**
     * <code>mapEventType</code>
     */
    public static final byte mapEventType = 3;

    /**
     * <code>placeMessageEventType</code>
     */
    public static final byte placeMessageEventType = 4;

    /**
     * <code>callEventType</code>
     */
    public static final byte callEventType = 5;

    /**
     * <code>addFavoritesEventType</code>
     */
    public static final byte addFavoritesEventType = 6;

    /**
     * <code>routeRequestEventType</code>
     */
    public static final byte routeRequestEventType = 7;

    /**
     * <code>routeReplyEventType</code>
     */
    public static final byte routeReplyEventType = 8;

    /**
     * <code>routeStateEventType</code>
     */
    public static final byte routeStateEventType = 9;


    /**
     * <code>gpsProbesEventType</code>
     */
    public static final byte gpsProbesEventType = 10;


    /**
     * <code>impressionEventType</code>
     */
    public static final byte impressionEventType = 11;

    /**
     * <code>facebookUpdateEventType</code>
     */
    public static final byte facebookUpdateEventType = 12;

    /**
     * Category: junction
     */
    public static final String junctionCategory = "junction";

    /**
     * Category: city models
     */
    public static final String cityModelsCategory = "city models";

    /**
     * Category: realistic signs
     */
    public static final String realisticSignsCategory = "realistic signs";


    /**
     * The index of each name equals its event type code. Indices 0 to 12 match the byte constants
     * above, for example 3 is "map-event" for mapEventType.
     */
    static String[] eventNames = {"", "search-query-event", "search-detail-event",
            "map-event", "place-message-event", "call-event",
            "add-favorites-event", "route-request-event", "route-reply-event",
            "route-state-event", "gps-probes-event",
            "impression-event", "facebook-update-event",
            "wifi-probes-event", "feedback-event","app-error-event",
            "nav-invocation-event","coupon-analytics-action-event",
            "weburl-event","arrival-event","asr-event","reveal-description-event",
            "extpoi-event","arrival-event","user-action-event","share-event",
            "settings-change-event","session-start-event",
            "transaction-event","announcement-event",
            "transaction-detail-view-event"
    };

    /**
     * The array is sized from eventNames, so every name has one flag. All flags start as false.
     */
    static boolean[] eventEnabled = new boolean[eventNames.length];
}
