package evridor.sdk;

import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

/*******************************************************************************
 * This class manages the collection of events and entries.
 ******************************************************************************/
public class EventLog {
	public static final byte TYPE_AAA = 0x01;
	public static final byte TYPE_SECONDARY = 0x02;
	/**
	 * New instances are secondary unless built with a type. Only TYPE_AAA instances accept wifi
	 * entries.
	 */
	private byte type = TYPE_SECONDARY;
	/**
	 * Static, so every EventLog instance shares it. Starting at 1 with pre-increment, the first ID
	 * handed out is 2.
	 */
	private static int sequenceId = 1;
	/**
	 * These flags are only stored and reported. No add method in this class checks them before
	 * appending.
	 */
	private boolean allowRouting = true;
	private boolean allowTraffic = true;
	private boolean allowSubscription = true;
	private boolean allowUsage = true;
	private boolean allowDetour = true;
	private boolean allowOffRoute = true;
	private boolean allowRecalc = true;

	private AnalyticsInfo eventSink;
	private NavEvent currentSession;
	private Vector wifiEntryList = new Vector();
	private Vector eventList = new Vector();

    public static final String EVENT_SUBSCRIPTION = "subscription";
    public static final String EVENT_UNSUBSCRIPTION = "unsubscription";
    public static final String EVENT_USAGE = "usage";
    public static final String EVENT_INIT = "init";
    public static final String EVENT_RESTART = "restart";
    public static final String EVENT_RELOAD = "reload";
    public static final String EVENT_STOP = "stop";
    public static final String EVENT_RECALC = "recalc";
    public static final String EVENT_OFF_ROUTE = "off-route";
    public static final String EVENT_WRONG_WAY = "wrong-way";
    public static final String EVENT_USER = "user";
    public static final String EVENT_DETOUR = "detour";
    public static final String EVENT_APP_SUSPEND = "app-suspend";
    public static final String EVENT_APP_RESUME = "app-resume";
    public static final String EVENT_APP_EXIT = "app-exit";

    public static final String EVENT_NEW_ROUTE = "new-route";
    public static final String EVENT_PAUSE_ROUTE = "pause-route";
    public static final String EVENT_RESUME_ROUTE = "resume-route";

    /**
     * Create a new EventLog with type of TYPE_SECONDARY
     */
    public EventLog() {
    }

    /**
     * Create a new EventLog instance with the given type.
     * 
     * @param type
     *            the type of the EventLog instance to create given by the variable "type"
     */
    public EventLog(byte type) {
        this.type = type;
    }

    /**
     * Set the current sequence ID
     * 
     * @param sequenceId
     *            The sequence ID to be set to.
     */
    private static void setSequenceId(int sequenceId) {
        EventLog.sequenceId = sequenceId;
    }

    /**
     * Calculates the current timestamp.
     * 
     * @return The number of seconds since midnight GMT on Jan 6, 1980
     */
    public static long getTimestamp() {
        // 315964800 is the number of seconds from 1970-01-01 to 1980-01-06. That span is 3657
        // days, counting leap days in 1972 and 1976: 3657 × 86400 = 315964800. Milliseconds are
        // truncated to whole seconds first.
        return System.currentTimeMillis() / 1000 - 315964800L;
    }

    /**
     * Calculates the next event ID by increasing the current one.
     * 
     * @return The next event ID.
     */
    private int nextId() {
        // Shared across instances with no locking. After Integer.MAX_VALUE the counter wraps to
        // negative values.
        return ++sequenceId;
    }

    /**
     * Add a route event to the EventLog's list of events
     * 
     * @param eventType
     *            The type of event to add the the list
     * @param result
     *            The <code>PoiResult2</code> of the event
     * @return The added NavEvent
     */
    public NavEvent addRouteEvent(byte eventType, PoiResult2 result) {
        // Every add method follows this pattern: fixed type code, next ID, current timestamp, then
        // append. The list therefore keeps insertion order.
        NavEvent event = new NavEvent(eventType, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setPrimaryResult(result);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a duration event to the EventLog's list of events
     * 
     * @return The added NavEvent
     */
    public NavEvent addDurationEvent(long id, int rangeFrom, int rangeTo, int duration, float distance) {

        NavEvent event = new NavEvent((byte) 29, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setRouteId(id);
        event.setRangeStart(rangeFrom);
        event.setDuration(duration);
        event.setRangeEnd(rangeTo);
        event.setDistance(distance);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a detailed event to the EventLog's list of events
     * 
     * @param id
     *            The ID for the event
     * @param rangeFrom
     *            The starting range
     * @param rangeTo
     *            The ending range
     * @param payload
     *            The payload for this event
     * @param point
     *            The state of the event
     * @return The added NavEvent
     */
    public NavEvent addDetailedEvent(long id, int rangeFrom, int rangeTo, byte[] payload,
            String point, int duration, float distance, float score, Vector avgNode, Position location) {
        NavEvent event = new NavEvent((byte) 9, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setRouteId(id);
        event.setRangeStart(rangeFrom);
        event.setRangeEnd(rangeTo);
        event.setPayload(payload);
        event.setState(point);
        event.setDistance(distance);
        event.setScore(score);
        event.setDuration(duration);
        event.setPairs(avgNode);
        event.setNetworkInfo(location);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a byte event to the EventLog's list of events
     * 
     * @param id
     *            The ID for the event
     * @param rangeFrom
     *            The starting range
     * @param payload
     *            The payload for this event
     * @param duration
     *            How long this event lasts for
     * @return The added NavEvent
     */
    public NavEvent addBytesEvent(long id, int rangeFrom, byte[] payload, int duration, float distance) {
        NavEvent event = new NavEvent((byte) 8, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setRouteId(id);
        event.setRangeStart(rangeFrom);
        event.setPayload(payload);
        event.setDuration(duration);
        event.setDistance(distance);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a search event to the EventLog's list of events
     * 
     * @param filter
     *            The <code>SearchFilter</code>
     * @param scheme
     *            The scheme to add to the <code>EventLog</code> list
     * @param phone
     *            The origin of the search
     * @return The added NavEvent
     */
    public NavEvent addSearchEvent(SearchFilter filter, String scheme, String phone) {
        NavEvent event = new NavEvent((byte) 1, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setSearchFilter(filter);
        event.setScheme(scheme);
        event.setOrigin(phone);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a route data event to the EventLog's list of events
     * 
     * @param id
     *            The ID for the event
     * @param rangeFrom
     *            The starting range
     * @param payload
     *            The payload for this event
     * @param destination
     *            The <code>PoiResult2</code> of the event
     * @return The add NavEvent
     */
    public NavEvent addRouteDataEvent(PoiResult2 destination, long id, int rangeFrom, byte[] payload) {
        NavEvent event = new NavEvent((byte) 23, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setRouteId(id);
        event.setRangeStart(rangeFrom);
        event.setPayload(payload);
        event.setPrimaryResult(destination);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add a detour event to the EventLog's list of events
     * 
     * @param fromLocation
     *            The starting location in the form of a <code>PoiResult2</code>
     * @param toLocation
     *            The ending location in the form of a <code>PoiResult2</code>
     * @param id
     *            The ID for the detour event
     * @param detourType
     *            The type of detour to conduct
     * @return The added NavEvent
     */
    public NavEvent addRouteRangeEvent(PoiResult2 fromLocation, PoiResult2 toLocation, long id,
            String detourType) {
        // All three objects are required. The route ID is not checked.
        if ((fromLocation == null) || (toLocation == null) || (detourType == null)) {
            throw new IllegalArgumentException("Invalid argument");
        }
        NavEvent event = new NavEvent((byte) 7, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setRouteId(id);
        event.setReason(detourType);
        event.setSecondaryResult(fromLocation);
        event.setFallbackResult(toLocation);
        eventList.addElement(event);
        return event;
    }

    /**
     * Sets the events sink
     * 
     * @param eventSink
     *            the sink to set
     * @see #getEventSink()
     */
    public void setEventSink(AnalyticsInfo eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Sets whether to allow routing events type
     * 
     * @param allowRouting
     *            whether to allow routing to events list
     * @see {@link #isAllowRouting()}
     */
    public void setAllowRouting(boolean allowRouting) {
        this.allowRouting = allowRouting;
    }

    /**
     * Sets whether to allow traffic events type
     * 
     * @param allowTraffic
     *            whether to allow traffic to events list
     * @see #isAllowTraffic()
     */
    public void setAllowTraffic(boolean allowTraffic) {
        this.allowTraffic = allowTraffic;
    }

    /**
     * Sets whether to allow subscription events type
     * 
     * @param allowSubscription
     *            whether to allow subscription to events list
     * @see {@link #isAllowSubscription()}
     */
    public void setAllowSubscription(boolean allowSubscription) {
        this.allowSubscription = allowSubscription;
    }

    /**
     * Sets whether to allow usage events type
     * 
     * @param allowUsage
     *            whether to allow usage to events list
     * @see #isAllowUsage()
     */
    public void setAllowUsage(boolean allowUsage) {
        this.allowUsage = allowUsage;
    }

    public void setAllowDetour(boolean allowDetour) {
        this.allowDetour = allowDetour;
    }

    public void setAllowOffRoute(boolean allowOffRoute) {
        this.allowOffRoute = allowOffRoute;
    }

    public void setAllowRecalc(boolean allowRecalc) {
        this.allowRecalc = allowRecalc;
    }

    /**
     * Add a typed event to the EventLog's list of events
     * @param type
     * @param evt
     */
    public NavEvent addTypedEvent(byte type, AnalyticsEvent2 evt) {
        // The type code comes from the caller and is not checked.
        NavEvent event = new NavEvent(type, nextId(), getTimestamp(), InternalManager.GPS_EPOCH_SECONDS);
        eventList.addElement(event);
        return event;
    }

    /**
     * Reset the current start session event to this event
     * @param route
     */
    public NavEvent addSessionEvent(PositionTrace route) {
        // Replaces the current session. The previous session event stays in the list.
        currentSession = new NavEvent((byte) 10, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        currentSession.setRoute(route);
        eventList.addElement(currentSession);
        return currentSession;
    }

    /**
     * Add an entry to the list of entries
     * @param id of the entry
     * @param valueStr The type of the entry
     * @param value The entry's <code>PhoneNumber</code>
     */
    public void addWifiEntry(String id, String valueStr, com.jalnetec.nb.data.PhoneNumber value) {
        // Instances built with the no-argument constructor are TYPE_SECONDARY, so this always
        // throws for them.
        if (type != TYPE_AAA) {
            throw new IllegalArgumentException("Invalid type, must initialize instance with TYPE_AAA");
        }
        wifiEntryList.addElement(new EntryRecord(id, valueStr, value));
    }

    /**
     * Add status information to the EventLog's list of events
     * @param info
     */
    public NavEvent addStatusEvent(UserActionEvent info) {
        NavEvent event = new NavEvent((byte) 24, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setExtra(info);
        eventList.addElement(event);
        return event;
    }

    /**
     * Add an invocation event to the EventLog's list of events
     * @param event
     * 
     */
    public NavEvent addNavInvocationEvent(NavInvocationEvent event) {
        NavEvent aAction = new NavEvent((byte) 16, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        aAction.setSensorData(event);
        this.eventList.addElement(aAction);
        return aAction;
    }

    /**
     * Add a coupon action event to the EventLog's list of events
     * @param event
     */
    public NavEvent addCouponActionEvent(CouponActionEvent event) {
        NavEvent aAction = new NavEvent((byte) 17, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        aAction.setExtras(event);
        this.eventList.addElement(aAction);
        return aAction;
    }

    /**
     * Add a WIFI scan event to the event list
     * @param points
     */
    public NavEvent addWifiScanEvent(LocationFix position, WifiAccessPoint2[] points) {
        NavEvent event = new NavEvent((byte) 13, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        event.setWifiScan(position, points);

        // print out wifi points into log
        if (LogFlags.networkEnabled) {
            for (int i = 0; i < points.length; i++) {
                // The point count is cast to byte, so more than 127 points wrap. For example, 200
                // points are logged as -56. When network logging is on, points must be non-null.
                ConfigLog.writeWiFiProbesFix(position, (byte) points.length, points[i].getMACAddress(),
                        points[i].getSSID(), points[i].getSignalStrength(), (int) points[i].getTimeDelta());
            }
        }
        this.eventList.addElement(event);
        return event;
    }

    /**
     * Add a stored record event to event list
     * @param record
     * 
     */
    public NavEvent addStoredRecordEvent(StoredRecord record) {
        NavEvent aLogEvent = new NavEvent((byte) 20, nextId(), getTimestamp(),
                InternalManager.GPS_EPOCH_SECONDS);
        aLogEvent.setDeviceState(record);
        this.eventList.addElement(aLogEvent);
        return aLogEvent;
    }

    public NavEvent addAppErrorEvent(ErrorInfo2 error) {
    	NavEvent aLogEvent = new NavEvent((byte) 15, nextId(), getTimestamp(),
    			InternalManager.GPS_EPOCH_SECONDS);
    	aLogEvent.setAppError(error);
        // Appended only if no equal event is already present. The event is returned either way.
        if (this.eventList.contains(aLogEvent) == false) {
    	    this.eventList.addElement(aLogEvent);
        }
    	return aLogEvent;
    }

    public NavEvent addSearchSnapshotEvent(SearchSnapshot sit) {
    	NavEvent aLogEvent = new NavEvent((byte) 14, nextId(), getTimestamp(),
    			InternalManager.GPS_EPOCH_SECONDS);
    	aLogEvent.setCellInfo(sit);
    	this.eventList.addElement(aLogEvent);
    	return aLogEvent;
    }

    public void addSessionRecord(NavEvent navEvent) {
        // Type 10 matches the code addSessionEvent uses, so restored session events become current
        // again. The event keeps its own ID, and no new one is drawn.
        if (navEvent.getEventType() == 10) {
            currentSession = navEvent;
        }
        eventList.addElement(navEvent);
    }

    public void setSequence(int sequence) {
        // Affects every instance. The next ID handed out is sequence + 1.
        EventLog.setSequenceId(sequence);
    }

    public boolean removeEvent(NavEvent event) {
        boolean removed = eventList.removeElement(event);
        // Identity comparison. The current session is cleared even if the event was not in the
        // list.
        if (event == currentSession) {
            currentSession = null;
        }
        return removed;
    }

    /**
     * Get the type of EventLog
     * @return
     */
    public byte getType() {
        return type;
    }

    /**
     * Get the vector of entries
     * @return
     */
    public Vector getWifiEntries() {
        // Returns the live vector, not a copy. Changes made by the caller alter this log.
        return wifiEntryList;
    }

    /**
     * Get the current list of events
     * @return
     */
    public Vector getEvents() {
        // Returns the live vector, so callers see and alter the actual event list.
        return eventList;
    }

    /**
     * @return The current session <code>NavEvent</code>
     */
    public NavEvent getCurrentSession() {
        return currentSession;
    }

    /**
     * Retrieve whether routing events are permitted for this EventLog
     * 
     * @return false if routing events are not permitted, true if otherwise
     */
    public boolean isAllowRouting() {
        return allowRouting;
    }

    /**
     * Retrieve whether traffic events are permitted for this EventLog
     * 
     * @return false if traffic events are not permitted, true if otherwise
     */
    public boolean isAllowTraffic() {
        return allowTraffic;
    }

    /**
     * Retrieve whether subscription events are permitted for this EventLog
     * 
     * @return false if subscription events are not permitted, true if otherwise
     */
    public boolean isAllowSubscription() {
        return allowSubscription;
    }

    /**
     * Retrieve whether usage events are permitted for this EventLog
     * 
     * @return false if usage events are not permitted, true if otherwise
     */
    public boolean isAllowUsage() {
        return allowUsage;
    }

    /**
     * Get the sink set for additional events
     * 
     * @return the eventSink
     */
    public AnalyticsInfo getEventSink() {
        return eventSink;
    }

    /**
     * @return
     */
    public boolean isAllowDetour() {
        return allowDetour;
    }

    /**
     * @return
     */
    public boolean isAllowOffRoute() {
        return allowOffRoute;
    }

    /**
     * @return
     */
    public boolean isAllowRecalc() {
        return allowRecalc;
    }

    public boolean isFeature36Enabled() {
        // Queries global state, so the result can change between calls and is the same for every
        // instance.
        return InternalManager.getInstance().isEnabled(36);
    }

    public boolean isFeature37Enabled() {
        return InternalManager.getInstance().isEnabled(37);
    }

    /**
     * Fields are set only by the package-private constructor and never change afterwards.
     */
    public final static class EntryRecord {
        private String id;
        private String type;
        private com.jalnetec.nb.data.PhoneNumber payload;

        EntryRecord(String id, String type, com.jalnetec.nb.data.PhoneNumber payload) {
            this.id = id;
            this.type = type;
            this.payload = payload;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public com.jalnetec.nb.data.PhoneNumber getPayload() {
            return payload;
        }
    }
}
