package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.TypedAttrReader;
import com.jalnetec.tps.attrio.TypedAttrWriter;

/**
 * An analytics event.
 * 
 */
public class AnalyticsEvent2 {

    /**
     * Raw bytes stored by reference: the setter keeps the caller's array and the getter hands back
     * the same one, so later changes to that array show up in both outputs.
     */
    private byte[] activeSession;

    /**
     * Boxed so that null means "not set". Each is written only when non-null, and parse leaves it
     * null when the attribute is missing, so absence survives a round trip.
     */
    private Long eventId;
    private Long sessionId;
    private Long timestamp;

    /**
     * Every payload is optional and independent. Nothing here limits an event to one kind, so the
     * output gets one child for each payload that is non-null. A new payload needs a field, a
     * branch in toElement, a lookup in parse and a branch in toXmlString, or it will be lost in
     * one direction.
     */
    private AddFavoritesEvent addFavoritesEvent;
    private AnnouncementEvent announcementEvent;
    private AppErrorEvent appErrorEvent;
    private ArrivalEvent2 arrivalEvent;
    private ArrivalEvent arrivalStatusEvent;
    private AsrEvent asrEvent;
    private CallEvent callEvent;
    private CouponAnalyticsAction couponAnalyticsActionEvent;
    private ExtPoiEvent extPoiEvent;
    private FacebookUpdateEvent facebookUpdateEvent;
    private FeedbackEvent feedbackEvent;
    private GpsProbesEvent gpsProbesEvent;
    private ImpressionEvent impressionEvent;
    private MapEvent mapEvent;
    private NavInvocationEvent2 navInvocationEvent;
    private PlaceMessageEvent placeMessageEvent;
    private RevealDescription revealDescriptionEvent;
    private RouteRequestEvent routeRequestEvent;
    private RouteReplyEvent routeReplyEvent;
    private RouteMetadata metadata;
    private RouteStateEvent routeStateEvent;
    private SearchDetailEvent searchDetailEvent;
    private SearchQueryEvent searchQueryEvent;
    private Settings2 settingsChangeEvent;
    private SessionStartEvent sessionStartEvent;
    private ShareEvent shareEvent;
    private TransactionDetailViewEvent transactionDetailViewEvent;
    private TransactionEvent transactionEvent;
    private UserActionEvent userActionEvent;
    private WebUrlEvent weburlEvent;
    private WifiProbesEvent wifiProbesEvent;

    private InvocationContext2 invocationContext;
    private static final int TIMEOUT_SECONDS = 15;
    private static final int RETRY_LIMIT = 3;

    /**
     * Builds a TpsElement.
     * 
     * @return The TpsElement representation of the event.
     */
    public TpsElement toElement() {
        // Child order in the result follows the order of the addChild calls below. toXmlString
        // uses the same order, so keep the two in step.
        TpsElement eventElement = new TpsElement("analytics-event");
        // The only byte-array value on the event; it is set as an attribute, not added as a child.
        if (activeSession != null) {
            eventElement.setAttr("active-session", activeSession);
        }
        if (addFavoritesEvent != null) {
            eventElement.addChild(addFavoritesEvent.toElement());
        }
        if (announcementEvent != null) {
            eventElement.addChild(announcementEvent.toTps());
        }
        if (appErrorEvent != null) {
            eventElement.addChild(appErrorEvent.toTpsElement());
        }
        if (arrivalEvent != null) {
            eventElement.addChild(arrivalEvent.toElement());
        }
        if (arrivalStatusEvent != null) {
            eventElement.addChild(arrivalStatusEvent.toElement());
        }
        if (asrEvent != null) {
            eventElement.addChild(asrEvent.toElement());
        }
        if (callEvent != null) {
            eventElement.addChild(callEvent.toTps());
        }
        if (couponAnalyticsActionEvent != null) {
            eventElement.addChild(couponAnalyticsActionEvent.toElement());
        }
        if (extPoiEvent != null) {
            eventElement.addChild(extPoiEvent.toNode());
        }
        if (facebookUpdateEvent != null) {
            eventElement.addChild(facebookUpdateEvent.toTps());
        }
        if (feedbackEvent != null) {
            eventElement.addChild(feedbackEvent.toElement());
        }
        if (gpsProbesEvent != null) {
            eventElement.addChild(gpsProbesEvent.toElement());
        }
        // Written as an attribute, so where it sits among the addChild calls does not change the
        // child order. parse reads it back only when hasAttr("id") is true.
        if (eventId != null) {
            TypedAttrWriter.writeLong(eventElement, "id", eventId);
        }
        if (impressionEvent != null) {
            eventElement.addChild(impressionEvent.toTpsElement());
        }
        // The invocation context is handled like the event payloads: added as a child only when
        // set.
        if (invocationContext != null) {
            eventElement.addChild(invocationContext.toNode());
        }
        if (mapEvent != null) {
            eventElement.addChild(mapEvent.toElement());
        }
        if (metadata != null) {
            eventElement.addChild(metadata.toElement());
        }
        if (navInvocationEvent != null) {
            eventElement.addChild(navInvocationEvent.toElement());
        }
        if (placeMessageEvent != null) {
            eventElement.addChild(placeMessageEvent.toTps());
        }
        if (revealDescriptionEvent != null) {
            eventElement.addChild(revealDescriptionEvent.toTpsNode());
        }
        if (routeReplyEvent != null) {
            eventElement.addChild(routeReplyEvent.toNode());
        }
        if (routeRequestEvent != null) {
            eventElement.addChild(routeRequestEvent.toElement());
        }
        if (routeStateEvent != null) {
            eventElement.addChild(routeStateEvent.toElement());
        }
        if (searchDetailEvent != null) {
            eventElement.addChild(searchDetailEvent.toElement());
        }
        if (searchQueryEvent != null) {
            eventElement.addChild(searchQueryEvent.toTps());
        }
        // Written as an attribute like the id. A null session id leaves the attribute out entirely
        // rather than writing a default.
        if (sessionId != null) {
            TypedAttrWriter.writeLong(eventElement, "session-id", sessionId);
        }
        if (sessionStartEvent != null) {
            eventElement.addChild(sessionStartEvent.toTps());
        }
        if (settingsChangeEvent != null) {
            eventElement.addChild(settingsChangeEvent.toEvent());
        }
        if (shareEvent != null) {
            eventElement.addChild(shareEvent.toElement());
        }
        if (transactionDetailViewEvent != null) {
            eventElement.addChild(transactionDetailViewEvent.toTps());
        }
        if (transactionEvent != null) {
            eventElement.addChild(transactionEvent.toElement());
        }
        // Stored under the short name "ts". parse and toXmlString use the same name, so rename all
        // three together.
        if (timestamp != null) {
            TypedAttrWriter.writeLong(eventElement, "ts", timestamp);
        }
        if (userActionEvent != null) {
            eventElement.addChild(userActionEvent.toTps());
        }
        if (weburlEvent != null) {
            eventElement.addChild(weburlEvent.toNode());
        }
        if (wifiProbesEvent != null) {
            eventElement.addChild(wifiProbesEvent.toElement());
        }

        return eventElement;
    }

    /**
     * Builds an AnalyticsEvent2 from a TpsNode.
     * 
     * @param eventElement
     *            The TpsNode to build from
     * @return The built AnalyticsEvent2
     */
    public static AnalyticsEvent2 parse(TpsNode eventElement) {
        // A null node gives a null event, not an empty one, so callers must check the result
        // before using it.
        if (eventElement == null) {
            return null;
        }
        // The node's own tag name is never checked. Children and attributes are looked up by name
        // on whatever node is passed in.
        AnalyticsEvent2 event = new AnalyticsEvent2();
        TpsNode element;

        // Left null when the attribute is absent, which keeps toElement from writing an empty
        // active-session.
        if (eventElement.hasAttr("active-session")) {
            event.setActiveSession(eventElement.getAttr("active-session"));
        }
        // Each lookup result goes straight to the matching type's own factory, whether or not the
        // child was found. A missing child therefore reaches the factory as whatever getChild
        // returns. The factory names differ from type to type (fromXml, fromTps, parse,
        // fromElement), so call each one by its own name.
        element = AttrChild.getChild(eventElement, "add-favorites-event");
        event.setAddFavoritesEvent(AddFavoritesEvent.fromXml(element));
        element = AttrChild.getChild(eventElement, "announcement-event");
        event.setAnnouncementEvent(AnnouncementEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "app-error-event");
        event.setAppErrorEvent(AppErrorEvent.fromTpsElement(element));
        // Both arrival fields are read from the same "arrival-event" child, each through its own
        // type. Changing this tag name affects both fields.
        element = AttrChild.getChild(eventElement, "arrival-event");
        event.setArrivalEvent(ArrivalEvent2.parse(element));
        element = AttrChild.getChild(eventElement, "arrival-event");
        event.setArrivalStatusEvent(ArrivalEvent.fromAttributes(element));
        element = AttrChild.getChild(eventElement, "asr-event");
        event.setAsrEvent(AsrEvent.parse(element));
        element = AttrChild.getChild(eventElement, "call-event");
        event.setCallEvent(CallEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "coupon-analytics-action-event");
        event.setCouponAnalyticsActionEvent(CouponAnalyticsAction.parse(element));
        element = AttrChild.getChild(eventElement, "extpoi-event");
        event.setExtPoiEvent(ExtPoiEvent.parse(element));
        element = AttrChild.getChild(eventElement, "facebook-update-event");
        event.setFacebookUpdateEvent(FacebookUpdateEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "feedback-event");
        event.setFeedbackEvent(FeedbackEvent.parse(element));
        element = AttrChild.getChild(eventElement, "gps-probes-event");
        event.setGpsProbesEvent(GpsProbesEvent.parse(element));
        // Read only when present, so eventId stays null rather than becoming zero for a node
        // without an id.
        if (eventElement.hasAttr("id")) {
            event.setEventId(new Long(TypedAttrReader.readLong(eventElement, "id")));
        }
        element = AttrChild.getChild(eventElement, "impression-event");
        event.setImpressionEvent(ImpressionEvent.parse(element));
        element = AttrChild.getChild(eventElement, "invocation-context");
        event.setInvocationContext(InvocationContext2.parse(element));
        element = AttrChild.getChild(eventElement, "map-event");
        event.setMapEvent(MapEvent.parse(element));
        // This child is named plain "metadata", without the "-event" suffix the other payload tags
        // carry.
        element = AttrChild.getChild(eventElement, "metadata");
        event.setMetadata(RouteMetadata.fromXml(element));
        element = AttrChild.getChild(eventElement, "nav-invocation-event");
        event.setNavInvocationEvent(NavInvocationEvent2.parse(element));
        element = AttrChild.getChild(eventElement, "place-message-event");
        event.setPlaceMessageEvent(PlaceMessageEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "reveal-description-event");
        // RevealDescription is read from the "reveal-description-event" tag even though its class
        // name lacks the "Event" suffix.
        event.setRevealDescriptionEvent(RevealDescription.fromTpsNode(element));
        element = AttrChild.getChild(eventElement, "route-reply-event");
        event.setRouteReplyEvent(RouteReplyEvent.parse(element));
        element = AttrChild.getChild(eventElement, "route-request-event");
        event.setRouteRequestEvent(RouteRequestEvent.fromElement(element));
        element = AttrChild.getChild(eventElement, "route-state-event");
        event.setRouteStateEvent(RouteStateEvent.fromElement(element));
        element = AttrChild.getChild(eventElement, "search-detail-event");
        event.setSearchDetailEvent(SearchDetailEvent.fromXml(element));
        element = AttrChild.getChild(eventElement, "search-query-event");
        event.setSearchQueryEvent(SearchQueryEvent.fromTps(element));
        if (eventElement.hasAttr("session-id")) {
            event.setSessionId(new Long(TypedAttrReader.readLong(eventElement, "session-id")));
        }
        element = AttrChild.getChild(eventElement, "session-start-event");
        event.setSessionStartEvent(SessionStartEvent.fromTps((TpsElement) element));
        element = AttrChild.getChild(eventElement, "settings-change-event");
        // Settings2 holds the settings change payload and is read from "settings-change-event".
        event.setSettingsChangeEvent(Settings2.parse(element));
        element = AttrChild.getChild(eventElement, "share-event");
        event.setShareEvent(ShareEvent.fromElement(element));

        element = AttrChild.getChild(eventElement, "transaction-detail-view-event");
        event.setTransactionDetailViewEvent(TransactionDetailViewEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "transaction-event");
        event.setTransactionEvent(TransactionEvent.fromElement(element));
        // Stored under "ts", matching the name toElement writes.
        if (eventElement.hasAttr("ts")) {
            event.setTimestamp(new Long(TypedAttrReader.readLong(eventElement, "ts")));
        }
        element = AttrChild.getChild(eventElement, "user-action-event");
        event.setUserActionEvent(UserActionEvent.fromTps(element));
        element = AttrChild.getChild(eventElement, "weburl-event");
        event.setWeburlEvent(WebUrlEvent.parse(element));
        element = AttrChild.getChild(eventElement, "wifi-probes-event");
        event.setWifiProbesEvent(WifiProbesEvent.parse(element));

        // The result is returned even if no attribute or child matched. In that case every field
        // is null, and toElement then yields a bare "analytics-event" element.
        return event;
    }

    /**
     * Gets the active session.
     * 
     * @return The active session
     */
    public byte[] getActiveSession() {
        return activeSession;
    }

    /**
     * Gets the add favorites event.
     * 
     * @return The add favorites event
     */
    public AddFavoritesEvent getAddFavoritesEvent() {
        return addFavoritesEvent;
    }

    /**
     * Gets the announcement event.
     * 
     * @return The announcementEvent
     */
    public AnnouncementEvent getAnnouncementEvent() {
        return announcementEvent;
    }

    /**
     * Gets the applicaion error event.
     * 
     * @return The application error event.
     */
    public AppErrorEvent getAppErrorEvent() {
        return appErrorEvent;
    }

    /**
     * Gets the arrivalEvent.
     * 
     * @return The ArrivalEvent
     */
    public ArrivalEvent2 getArrivalEvent() {
        return arrivalEvent;
    }

    /**
     * Gets the arrival status event
     * 
     * @return The arrival status
     */
    public ArrivalEvent getArrivalStatusEvent() {
        return arrivalStatusEvent;
    }

    /**
     * Gets the asr event.
     * 
     * @return The ASR event
     */
    public AsrEvent getAsrEvent() {
        return asrEvent;
    }

    /**
     * Gets the call event.
     * 
     * @return The call event
     */
    public CallEvent getCallEvent() {
        return callEvent;
    }

    /**
     * Gets the coupon analytics action event.
     * 
     * @return The coupon analytics action event
     */
    public CouponAnalyticsAction getCouponAnalyticsActionEvent() {
        return couponAnalyticsActionEvent;
    }

    /**
     * Gets the ext poi
     * 
     * @return The ext poi event
     */
    public ExtPoiEvent getExtPoiEvent() {
        return extPoiEvent;
    }

    /**
     * Gets the facebook update event.
     * 
     * @return The facebook update event
     */
    public FacebookUpdateEvent getFacebookUpdateEvent() {
        return facebookUpdateEvent;
    }

    /**
     * Gets the feedback event.
     * 
     * @return The feedback event
     */
    public FeedbackEvent getFeedbackEvent() {
        return feedbackEvent;
    }

    /**
     * Gets the gps probes event.
     * 
     * @return The gps probes event
     */
    public GpsProbesEvent getGpsProbesEvent() {
        return gpsProbesEvent;
    }

    /**
     * Gets the event id.
     * 
     * @return The event id
     */
    public Long getEventId() {
        return eventId;
    }

    /**
     * Gets the impression event.
     * 
     * @return The impression event
     */
    public ImpressionEvent getImpressionEvent() {
        return impressionEvent;
    }

    /**
     * Gets the invocation context.
     * 
     * @return The invocation context
     */
    public InvocationContext2 getInvocationContext() {
        return invocationContext;
    }

    /**
     * Gets the map event.
     * 
     * @return The map event
     */
    public MapEvent getMapEvent() {
        return mapEvent;
    }

    /**
     * Gets the metadata.
     * 
     * @return The metadata
     */
    public RouteMetadata getMetadata() {
        return metadata;
    }

    /**
     * Gets the nav invocation event.
     * 
     * @return The navInvocationEvent
     */
    public NavInvocationEvent2 getNavInvocationEvent() {
        return navInvocationEvent;
    }

    /**
     * Gets the place message event.
     * 
     * @return The place message event
     */
    public PlaceMessageEvent getPlaceMessageEvent() {
        return placeMessageEvent;
    }

    /**
     * Gets the reveal description event.
     * 
     * @return The reveal description event
     */
    public RevealDescription getRevealDescriptionEvent() {
        return revealDescriptionEvent;
    }

    /**
     * Gets the routeReplyEvent.
     * 
     * @return The route reply event
     */
    public RouteReplyEvent getRouteReplyEvent() {
        return routeReplyEvent;
    }

    /**
     * Gets the routeRequestEvent.
     * 
     * @return The route request event
     */
    public RouteRequestEvent getRouteRequestEvent() {
        return routeRequestEvent;
    }

    /**
     * Gets the route state event.
     * 
     * @return The route state event
     */
    public RouteStateEvent getRouteStateEvent() {
        return routeStateEvent;
    }

    /**
     * Gets the search detail event.
     * 
     * @return The search detail event
     */
    public SearchDetailEvent getSearchDetailEvent() {
        return searchDetailEvent;
    }

    /**
     * Gets the search query event.
     * 
     * @return The search query event
     */
    public SearchQueryEvent getSearchQueryEvent() {
        return searchQueryEvent;
    }

    /**
     * Gets the session id.
     * 
     * @return The session id
     */
    public Long getSessionId() {
        return sessionId;
    }

    /**
     * Gets the session start event.
     * 
     * @return The session start event
     */
    public SessionStartEvent getSessionStartEvent() {
        return sessionStartEvent;
    }

    /**
     * Gets the settings change event.
     * 
     * @return The settings change event
     */
    public Settings2 getSettingsChangeEvent() {
        return settingsChangeEvent;
    }

    /**
     * Gets the share event
     * 
     * @return The share event
     */
    public ShareEvent getShareEvent() {
        return shareEvent;
    }

    /**
     * Gets the transaction detail event.
     * 
     * @return The transaction detail event
     */
    public TransactionDetailViewEvent getTransactionDetailViewEvent() {
        return transactionDetailViewEvent;
    }

    /**
     * Gets the transaction event.
     * 
     * @return The transaction event
     */
    public TransactionEvent getTransactionEvent() {
        return transactionEvent;
    }

    /**
     * Gets the timestamp.
     * 
     * @return The timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the user action event.
     * 
     * @return The user action event
     */
    public UserActionEvent getUserActionEvent() {
        return userActionEvent;
    }

    /**
     * Gets the web url event.
     * 
     * @return The web url event
     */
    public WebUrlEvent getWeburlEvent() {
        return weburlEvent;
    }

    /**
     * Gets the WifiProbes event.
     * 
     * @return The WifiProbes event
     */
    public WifiProbesEvent getWifiProbesEvent() {
        return wifiProbesEvent;
    }

    /**
     * Sets the ShareEvent
     * 
     * @param shareEvent
     *            The ShareEvent to set
     */
    public void setShareEvent(ShareEvent shareEvent) {
        this.shareEvent = shareEvent;
    }

    /**
     * Sets the session start event
     * 
     * @param sessionStartEvent
     *            The session start event to set
     */
    public void setSessionStartEvent(SessionStartEvent sessionStartEvent) {
        this.sessionStartEvent = sessionStartEvent;
    }

    /**
     * Sets the app error event
     * 
     * @param appErrorEvent
     *            The app error event
     */
    public void setAppErrorEvent(AppErrorEvent appErrorEvent) {
        this.appErrorEvent = appErrorEvent;
    }

    /**
     * Sets the search query event
     * 
     * @param searchQueryEvent
     *            The search query event
     */
    public void setSearchQueryEvent(SearchQueryEvent searchQueryEvent) {
        this.searchQueryEvent = searchQueryEvent;
    }

    /**
     * Sets the add favorites event
     * 
     * @param addFavoritesEvent
     *            The add favorites event
     */
    public void setAddFavoritesEvent(AddFavoritesEvent addFavoritesEvent) {
        this.addFavoritesEvent = addFavoritesEvent;
    }

    /**
     * Sets the impression event
     * 
     * @param impressionEvent
     *            The impression event to set
     */
    public void setImpressionEvent(ImpressionEvent impressionEvent) {
        this.impressionEvent = impressionEvent;
    }

    /**
     * Sets the transaction detail view event
     * 
     * @param transactionDetailView
     *            The transaction detail view event to set
     */
    public void setTransactionDetailViewEvent(TransactionDetailViewEvent transactionDetailView) {
        this.transactionDetailViewEvent = transactionDetailView;
    }

    /**
     * Sets the call event
     * 
     * @param callEvent
     *            The call event
     */
    public void setCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }

    /**
     * Sets the route state event
     * 
     * @param routeStateEvent
     *            The route state event to set
     */
    public void setRouteStateEvent(RouteStateEvent routeStateEvent) {
        this.routeStateEvent = routeStateEvent;
    }

    /**
     * Sets the search detail event
     * 
     * @param searchDetailEvent
     *            The search detail event
     */
    public void setSearchDetailEvent(SearchDetailEvent searchDetailEvent) {
        this.searchDetailEvent = searchDetailEvent;
    }

    /**
     * Sets the asr event
     * 
     * @param asrEvent
     *            The asr to set
     */
    public void setAsrEvent(AsrEvent asrEvent) {
        this.asrEvent = asrEvent;
    }

    /**
     * Sets the route request event
     * 
     * @param routeRequestEvent
     *            The route request event to set
     */
    public void setRouteRequestEvent(RouteRequestEvent routeRequestEvent) {
        this.routeRequestEvent = routeRequestEvent;
    }

    /**
     * Sets the route reply event
     * 
     * @param routeReplyEvent
     *            The route reply event to set
     */
    public void setRouteReplyEvent(RouteReplyEvent routeReplyEvent) {
        this.routeReplyEvent = routeReplyEvent;
    }

    /**
     * Sets the coupon analytics action event
     * 
     * @param couponAnalytics
     *            The coupon analytics action event to set
     */
    public void setCouponAnalyticsActionEvent(CouponAnalyticsAction couponAnalytics) {
        this.couponAnalyticsActionEvent = couponAnalytics;
    }

    /**
     * Sets the InvocationContext
     * 
     * @param invocationContext
     *            The invocation context to set
     */
    public void setInvocationContext(InvocationContext2 invocationContext) {
        this.invocationContext = invocationContext;
    }

    /**
     * Sets the web url event
     * 
     * @param webUrlEvent
     *            The web url event to set
     */
    public void setWeburlEvent(WebUrlEvent webUrlEvent) {
        this.weburlEvent = webUrlEvent;
    }

    /**
     * Sets the announcement event
     * 
     * @param announcementEvent
     *            The announcement event to set
     */
    public void setAnnouncementEvent(AnnouncementEvent announcementEvent) {
        this.announcementEvent = announcementEvent;
    }

    /**
     * Sets the PlaceMessage event
     * 
     * @param placeMessageEvent
     *            The PlaceMessage event to set
     */
    public void setPlaceMessageEvent(PlaceMessageEvent placeMessageEvent) {
        this.placeMessageEvent = placeMessageEvent;
    }

    /**
     * Sets the nav invocation event
     * 
     * @param navEvent
     *            The nav invocation event to set
     */
    public void setNavInvocationEvent(NavInvocationEvent2 navEvent) {
        this.navInvocationEvent = navEvent;
    }

    /**
     * Sets the GpsProbes event
     * 
     * @param gpsProbesEvent
     *            The GpsProbes event to set
     */
    public void setGpsProbesEvent(GpsProbesEvent gpsProbesEvent) {
        this.gpsProbesEvent = gpsProbesEvent;
    }

    /**
     * Sets the arrival status event
     * 
     * @param arrivalEvent
     *            The arrival status event to set
     */
    public void setArrivalStatusEvent(ArrivalEvent arrivalEvent) {
        this.arrivalStatusEvent = arrivalEvent;
    }

    /**
     * Sets the extPoi event
     * 
     * @param extPoiEvent
     *            The extPoiEvent to set
     */
    public void setExtPoiEvent(ExtPoiEvent extPoiEvent) {
        this.extPoiEvent = extPoiEvent;
    }

    /**
     * Sets the userAction event
     * 
     * @param userAction
     *            The UserAction to set
     */
    public void setUserActionEvent(UserActionEvent userAction) {
        this.userActionEvent = userAction;
    }

    /**
     * Sets the settings change event
     * 
     * @param settingsChange
     *            The settings change event to set
     */
    public void setSettingsChangeEvent(Settings2 settingsChange) {
        this.settingsChangeEvent = settingsChange;
    }

    /**
     * Sets the feedback event
     * 
     * @param feedback
     *            The feedback event to set
     */
    public void setFeedbackEvent(FeedbackEvent feedback) {
        this.feedbackEvent = feedback;
    }

    /**
     * Sets the metadata
     * 
     * @param metadata
     *            The metadata to set
     */
    public void setMetadata(RouteMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Sets the mapEvent
     * 
     * @param mapEvent
     *            The mapEvent to set
     */
    public void setMapEvent(MapEvent mapEvent) {
        this.mapEvent = mapEvent;
    }

    /**
     * Sets the reveal description event
     * 
     * @param revealDescription
     *            The reveal description event to set
     */
    public void setRevealDescriptionEvent(RevealDescription revealDescription) {
        this.revealDescriptionEvent = revealDescription;
    }

    /**
     * Sets the WiFiProbes event
     * 
     * @param wifiProbesEvent
     *            The WiFiProbes to set
     */
    public void setWifiProbesEvent(WifiProbesEvent wifiProbesEvent) {
        this.wifiProbesEvent = wifiProbesEvent;
    }

    /**
     * Sets the transaction event
     * 
     * @param transactionEvent
     *            The transaction event to set
     */
    public void setTransactionEvent(TransactionEvent transactionEvent) {
        this.transactionEvent = transactionEvent;
    }

    /**
     * Sets the facebook update event
     * 
     * @param facebookUpdate
     *            The facebook update event to set
     */
    public void setFacebookUpdateEvent(FacebookUpdateEvent facebookUpdate) {
        this.facebookUpdateEvent = facebookUpdate;
    }

    /**
     * Sets the arrival event
     * 
     * @param arrivalEvent
     *            The arrival event to set
     */
    public void setArrivalEvent(ArrivalEvent2 arrivalEvent) {
        this.arrivalEvent = arrivalEvent;
    }

    /**
     * Sets the active session
     * 
     * @param activeSession
     *            the byte array containing the active session
     */
    public void setActiveSession(byte[] activeSession) {
        this.activeSession = activeSession;
    }

    /**
     * Unset, the "id" attribute is left out of both toElement and toXmlString.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Null leaves "session-id" out of both toElement and toXmlString.
     */
    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null leaves "ts" out of both toElement and toXmlString.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds the same event as hand-written markup. Attributes are written as child tags marked
     * attribute="true" with a type, while the root is marked attribute="false". All attribute tags
     * come first, then the payload fragments in the same order toElement adds its children. For
     * example, eventId 42 and timestamp 1000 with no other fields gives <analytics-event
     * attribute="false"><id attribute="true" type="uint64">42</id><ts attribute="true"
     * type="uint64">1000</ts></analytics-event>.
     */
    public String toXmlString() {
        StringBuffer eventBuffer = new StringBuffer();
        eventBuffer.append("<analytics-event attribute=\"false\">");
        if (activeSession != null) {
            // The bytes are text-encoded by the binary encoder of the current NavContext session.
            // That session is reached only when activeSession is set; with a null activeSession
            // this method never touches NavContext.
            String activeSessionString = NavContext.getInstance().getSession().getEncoder().encode(activeSession);
            eventBuffer.append("<active-session attribute=\"true\" type=\"binary\">");
            eventBuffer.append(activeSessionString);
            eventBuffer.append("</active-session>");
        }
        // longValue() is appended as decimal digits, so 42 becomes the text 42.
        if (eventId != null) {
            eventBuffer.append("<id attribute=\"true\" type=\"uint64\">");
            eventBuffer.append(eventId.longValue());
            eventBuffer.append("</id>");
        }
        if (sessionId != null) {
            eventBuffer.append("<session-id attribute=\"true\" type=\"uint64\">");
            eventBuffer.append(sessionId.longValue());
            eventBuffer.append("</session-id>");
        }
        if (timestamp != null) {
            eventBuffer.append("<ts attribute=\"true\" type=\"uint64\">");
            eventBuffer.append(timestamp.longValue());
            eventBuffer.append("</ts>");
        }
        // Each payload supplies its own complete fragment, and it is appended as is with no
        // escaping here. Each toXmlString must return well-formed markup for the whole document to
        // be well-formed.
        if (addFavoritesEvent != null) {
            eventBuffer.append(addFavoritesEvent.toXmlString());
        }
        if (announcementEvent != null) {
            eventBuffer.append(announcementEvent.toXml());
        }
        if (appErrorEvent != null) {
            eventBuffer.append(appErrorEvent.toXml());
        }
        if (arrivalEvent != null) {
            eventBuffer.append(arrivalEvent.toXmlString());
        }
        if (arrivalStatusEvent != null) {
            eventBuffer.append(arrivalStatusEvent.toXml());
        }
        if (asrEvent != null) {
            eventBuffer.append(asrEvent.toXmlString());
        }
        if (callEvent != null) {
            eventBuffer.append(callEvent.toXml());
        }
        if (couponAnalyticsActionEvent != null) {
            eventBuffer.append(couponAnalyticsActionEvent.toXmlString());
        }
        if (extPoiEvent != null) {
            eventBuffer.append(extPoiEvent.toXmlString());
        }
        if (facebookUpdateEvent != null) {
            eventBuffer.append(facebookUpdateEvent.toXml());
        }
        if (feedbackEvent != null) {
            eventBuffer.append(feedbackEvent.toXmlString());
        }
        if (gpsProbesEvent != null) {
            eventBuffer.append(gpsProbesEvent.toXmlString());
        }

        if (impressionEvent != null) {
            eventBuffer.append(impressionEvent.toXmlString());
        }
        if (invocationContext != null) {
            eventBuffer.append(invocationContext.toXmlString());
        }
        if (mapEvent != null) {
            eventBuffer.append(mapEvent.toXmlString());
        }
        if (metadata != null) {
            eventBuffer.append(metadata.toXmlString());
        }
        if (navInvocationEvent != null) {
            eventBuffer.append(navInvocationEvent.toXmlString());
        }
        if (placeMessageEvent != null) {
            eventBuffer.append(placeMessageEvent.toXml());
        }
        if (revealDescriptionEvent != null) {
            eventBuffer.append(revealDescriptionEvent.toXml());
        }
        if (routeReplyEvent != null) {
            eventBuffer.append(routeReplyEvent.toXmlString());
        }

        if (routeRequestEvent != null) {
            eventBuffer.append(routeRequestEvent.toXml());
        }
        if (routeStateEvent != null) {
            eventBuffer.append(routeStateEvent.toXml());
        }
        if (searchDetailEvent != null) {
            eventBuffer.append(searchDetailEvent.toXmlString());
        }
        if (searchQueryEvent != null) {
            eventBuffer.append(searchQueryEvent.toXml());
        }
        if (sessionStartEvent != null) {
            eventBuffer.append(sessionStartEvent.toXml());
        }
        if (settingsChangeEvent != null) {
            eventBuffer.append(settingsChangeEvent.toXml());
        }
        if (shareEvent != null) {
            eventBuffer.append(shareEvent.toXml());
        }
        if (transactionDetailViewEvent != null) {
            eventBuffer.append(transactionDetailViewEvent.toXmlString());
        }
        if (transactionEvent != null) {
            eventBuffer.append(transactionEvent.toXml());
        }
        
        if (userActionEvent != null) {
            eventBuffer.append(userActionEvent.toXml());
        }
        if (weburlEvent != null) {
            eventBuffer.append(weburlEvent.toXmlString());
        }
        if (wifiProbesEvent != null) {
            eventBuffer.append(wifiProbesEvent.toXmlString());
        }
        // The closing tag is always written, so an event with no fields still yields a matching
        // open and close pair.
        eventBuffer.append("</analytics-event>");

        return eventBuffer.toString();
    }
}
