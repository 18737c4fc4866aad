package evridor.sdk;

import com.jalnetec.nb.data.GpsLocation;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.SearchResult2;

/**
 * Records and submits analytics data.
 *
 * <p>
 * All methods are static and delegate to {@link EventReporter}.
 *
 * <p>To enable logging, call
 * {@link #setLoggingEnabled setLoggingEnabled(true)}.
 *
 * <p>To clear the recorded events, call method
 * {@link #clear}.
 *
 * <p>If you want to send the recorded events to the log server,
 * you must call method {@link #upload}.
 *
 */
public class AnalyticsLogger {
    public static final int CATEGORY_MAPS = 11;
    public static final String USER_ACTION_NAV_TRIP_OVERVIEW = "nav-trip-overview";
    public static final String USER_ACTION_NAV_TURN_LIST = "nav-turn-list";
    public static final String USER_ACTION_SEARCH_BOX_SELECTED = "search-box-selected";
    public static final String USER_ACTION_SEARCH_SESSION_CLEARED = "search-session-cleared";
    public static final byte ACTION_TYPE_1 = 1;
    public static final byte ACTION_TYPE_28 = 28;
    public static final byte ACTION_TYPE_29 = 29;
    public static final byte ACTION_TYPE_30 = 30;
    public static final String NAV_EVENT_RECALC = "recalc";
    public static final String NAV_EVENT_APP_SUSPEND = "app-suspend";
    public static final String NAV_EVENT_APP_RESUME = "app-resume";
    public static final String NAV_EVENT_NEW_ROUTE = "new-route";
    public static final String NAV_EVENT_PAUSE_ROUTE = "pause-route";
    public static final String NAV_EVENT_RESUME_ROUTE = "resume-route";
    public static final String NAV_EVENT_APP_EXIT = "app-exit";
    public static final String NAV_EVENT_STOP = "stop";
    public static final String NAV_EVENT_ARRIVED = "arrived";
    public static final String NAV_EVENT_NAVIGATING = "navigating";
    public static final String VIEW_LIST = "list";
    public static final String VIEW_MAP = "map";
    public static final String VIEW_DETAIL = "detail";
    public static final String VIEW_ARRIVAL = "arrival";
    /**
     * Equals the -1 that toCategoryCode returns for event types it does not map.
     */
    public static final int CATEGORY_NONE = -1;
    public static final int CATEGORY_0 = 0;
    public static final int CATEGORY_1 = 1;
    public static final int CATEGORY_2 = 2;
    public static final int CATEGORY_3 = 3;
    public static final int CATEGORY_4 = 4;
    public static final int CATEGORY_5 = 5;
    public static final int CATEGORY_6 = 6;
    public static final int CATEGORY_7 = 7;
    public static final byte ACTION_TYPE_2 = 2;
    public static final byte ACTION_TYPE_3 = 3;
    public static final byte ACTION_TYPE_4 = 4;
    public static final byte ACTION_TYPE_5 = 5;
    public static final byte ACTION_TYPE_6 = 6;
    public static final byte ACTION_TYPE_7 = 7;
    public static final byte ACTION_TYPE_8 = 8;
    public static final byte ACTION_TYPE_9 = 9;
    public static final byte ACTION_TYPE_10 = 10;
    public static final byte ACTION_TYPE_11 = 11;
    public static final byte ACTION_TYPE_12 = 12;
    public static final byte ACTION_TYPE_13 = 13;
    public static final byte ACTION_TYPE_14 = 14;
    public static final byte ACTION_TYPE_15 = 15;
    public static final byte ACTION_TYPE_16 = 16;
    public static final byte ACTION_TYPE_17 = 17;
    public static final byte ACTION_TYPE_18 = 18;
    public static final byte ACTION_TYPE_19 = 19;
    public static final byte ACTION_TYPE_20 = 20;
    public static final byte ACTION_TYPE_21 = 21;
    public static final byte ACTION_TYPE_22 = 22;
    public static final byte ACTION_TYPE_23 = 23;
    public static final byte ACTION_TYPE_24 = 24;
    public static final byte ACTION_TYPE_25 = 25;
    public static final byte ACTION_TYPE_26 = 26;
    public static final byte ACTION_TYPE_27 = 27;
    public static final int CATEGORY_8 = 8;
    public static final int CATEGORY_9 = 9;
    public static final int CATEGORY_10 = 10;
    public static final int CATEGORY_12 = 12;

	/**
	 * No instances. All state lives in EventReporter.
	 */
	private AnalyticsLogger() {}
	
	/**
	 * Logs an action for a record action event entry.
	 * 
	 * @param actionCode
	 *            Event code for the action.
	 */
	public static void logAction(byte actionCode, SearchResult result, boolean showing) {
	    // Arguments reach EventReporter unchanged. This class adds no null checks, queueing or
	    // threading of its own.
	    EventReporter.reportDefault(actionCode, result, showing);
	}
	
	/**
	 * Logs an action with parameter for a record action event entry.
	 *
	 * @param actionCode 
	 *            Event code for the action.
	 * @param parameter 
	 *            Parameter of the event.
	 */
	public static void logActionWithParam(byte actionCode, SearchResult input, boolean persist, String parameter) {
	    EventReporter.reportWithSource(actionCode, input, persist, parameter);
	}
	
	/**
	 * Logs an action with parameters for a record action event entry.
	 *
	 * @param actionCode
	 *            Event code for the action.
	 * @param param1
	 *            Parameter 1 of the event.
	 * @param param2
	 *            Parameter 2 of the event.
	 */
	public static void logActionWithParams(byte actionCode, SearchResult searchResult, boolean shown, String param1, String param2) {
	    EventReporter.reportPair(actionCode, searchResult, shown, param1, param2);
	}
	
	/**
	 * Logs an action with parameters for a record action event entry.
	 *
	 * @param actionCode
	 *            Event code for the action.
	 * @param param1
	 *            Parameter 1 of the event.
	 * @param param2
	 *            Parameter 2 of the event.
	 * @param task   
	 *            The asynchronous request containing the callback listener. 
	 */
	public static void logActionWithParamsAndCallback(byte actionCode, SearchResult searchResult, boolean shown, String param1, String param2, InvocationContext2 task) {
        // The variants that take a task pass it on, so the outcome reaches its listener. The
        // variants without a task give the caller no status.
        EventReporter.reportPairWith(actionCode, searchResult, shown, param1, param2, task);
	}
	
	/**
     * Logs an action with parameter for a record action event entry.
     * 
     * @param actionCode 
     *            Event code for the action.
     * @param parameter 
     *            Parameter of the event.
     * @param task   
     *            The asynchronous request containing the callback listener.             
     */
    public static void logActionWithParamAndCallback(byte actionCode, SearchResult input, boolean persist, String parameter, InvocationContext2 task) {
        EventReporter.reportNamed(actionCode, input, persist, parameter, task);
    }
    
    /**
     * Logs an action for a record action event entry. 
     * 
     * @param actionCode
     *            Event code for the action.
     * @param task   
     *            The asynchronous request containing the callback listener. 
     */
    public static void logActionWithCallback(byte actionCode, SearchResult result, boolean showing, InvocationContext2 task) {
        EventReporter.reportBare(actionCode, result, showing, task);
    }
    
    /**
     * Logs an action for a record action object event.
     * 
     * @param actionCode
     *            Event code for the action.
     * @param record
     *            The record object.                
     */
	public static void logActionForRecord(byte actionCode, AnalyticsEvent2 record) {
	    EventReporter.reportTyped(actionCode, record);
	}
		
	/**
	 * Logs a customized data action entry.
	 * 
	 * @param param1
	 *            message parameter 1.
	 * @param param2
	 *            message parameter 2.
	 */
	public static void logDataAction(Place2 place, boolean persist, String param1, String param2) {
	    EventReporter.reportPlace(place, persist, param1, param2);
	}

	/**
     * Logs a customized data action entry. 
     * 
     * @param param1
     *            message parameter 1.
     * @param param2
     *            message parameter 2.
     * @param task   
     *            The asynchronous request containing the callback listener. 
     */
    public static void logDataActionWithCallback(Place2 place, boolean persist, String param1, String param2, InvocationContext2 task) {
        EventReporter.reportPlaceWith(place, persist, param1, param2, task);
    }

    /**
     * Logs an action for a record request event entry.
     */
    public static void logRequestAction(SearchResult result, boolean showing, String request) {
        // Same as logAction, but without an action code. The request string is passed as the
        // event's data.
        EventReporter.recordDefault(result, showing, request);
    }
    
    /**
     * Logs an action for a record request event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener. 
     */
    public static void logRequestActionWithCallback(SearchResult result, boolean showing, String request, InvocationContext2 task) {
        EventReporter.recordWith(result, showing, request, task);
    }

    /**
     * Logs an action for a record raw data event entry.
     */
    public static void logRawData(SearchResult result, byte[] actionCode) {
        // The byte array named actionCode is passed on as is, with no length check or copy here.
        EventReporter.recordBytes(result, actionCode);
    }
    
    /**
     * Logs an action for a record raw data event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener. 
     */
    public static void logRawDataWithCallback(SearchResult result, byte[] actionCode, InvocationContext2 task) {
        EventReporter.recordBytesWith(result, actionCode, task);
    }
    
    /**
     * Logs an action for a record action event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener. 
     */
    public static void logObjectAction(SearchResult2 result, boolean showing, InvocationContext2 task) {
        EventReporter.recordEntity(result, showing, task);
    }
        
    /**
     * Logs an action for a record customized action event entry.
     * 
     * @param stringObject
     *            The string to log.
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */    
    public static void logStringAction(String stringObject, InvocationContext2 task) {
        EventReporter.recordNamed(stringObject, task);
    }
    
    /**
     * Logs a navigation invocation event.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logNavInvocationAction(NavInvocationEvent event, InvocationContext2 task) {
        EventReporter.recordNavInvocation(event, task);
    }
    
    /**
     * Logs a navigation invocation event without a callback.
     */
    public static void logNavInvocationEvent(NavInvocationEvent event) {
        // Same event as logNavInvocationAction, but without a task, so no listener learns the
        // outcome.
        EventReporter.submitNavInvocation(event);
    }
    
    /**
     * Logs a coupon action event.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logCouponAction(CouponActionEvent event, InvocationContext2 task) {
        EventReporter.recordCouponAction(event, task);
    }
    
    /**
     * Logs a coupon action event without a callback.
     */
    public static void logCouponActionEvent(CouponActionEvent event) {
        EventReporter.submitCouponAction(event);
    }
    
    /**
     * Logs a location fix.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logLocationFixAction(LocationFix loc, InvocationContext2 task) {
        EventReporter.recordLocation(loc, task);
    }
    
    /**
     * Logs a location fix together with wifi access points.
     * Nothing is logged if the fix is null or there are no wifi access points.
     * 
     * @param gpsfix
     *            Gps fix. 
     * @param wifis  
     *            Wifi access points.      
     */
    public static void logLocationFixActionWithItems(LocationFix gpsfix, WifiAccessPoint2[] wifis, InvocationContext2 task) {
        // Silently returns when there is no fix or the access point array is null or empty, so a
        // fix without wifi data is never logged through this method.
        if(gpsfix == null || wifis == null || wifis.length <= 0)
            return;
        
        EventReporter.recordLocationRoutes(gpsfix, wifis, task);       
    }
    
    /**
     * Logs a location fix together with wifi access points, without a callback.
     * Nothing is logged if the fix is null or there are no wifi access points.
     */
    public static void logLocationFixItems(LocationFix gpsfix, WifiAccessPoint2[] wifis) {
        // Same precondition as logLocationFixActionWithItems. An empty array logs nothing.
        if(gpsfix == null || wifis == null || wifis.length <= 0)
            return;
        
        EventReporter.submitLocation(gpsfix, wifis);
    }
    
    /**
     * Logs a session event entry.
     */
    public static void logSessionAction(SessionListener2 listener) {
        EventReporter.registerSessionListener(listener);
    }
    
    /**
     * Logs a geocode event entry.
     */
    public static void logGeocodeAction(GeocodeListener snapshot) {
        EventReporter.registerListener(snapshot);
    }
    
    /**
     * Logs a stored record event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logStoredRecordAction(StoredRecord record, InvocationContext2 task) {
        EventReporter.recordStoredRecord(record, task);
    }
    
    /**
     * Logs a stored record event entry without a callback.
     */
    public static void logStoredRecord(StoredRecord record) {
        EventReporter.submitStoredRecord(record);
    }
    
    /**
     * Logs a location analytics data action entry. 
     * 
     * @param loc
     *            The new location.
     * @param traffic
     *            Traffic Announcement Information object.
     * @param recordType
     *            The string of record type.
     * @param dataType
     *            The data type for the message.
     * @param message
     *            The message of action.
     */
    public static void logLocationAction(Position loc, TrafficAnnouncementInfo traffic, String recordType, int dataType, float message) {
        // dataType and message are forwarded as given, with no range check here.
        EventReporter.submitEntry(loc, traffic, recordType, dataType, message);
    }
        
    /**
     * Logs an action for a record action event entry.
     */
    public static void logRecordAction(AnalyticsEvent2 record, SearchResult input, boolean persist, String parameter) {
        EventReporter.reportEventResult(record, input, persist, parameter);        
    }

    /** 
     * Logs an error event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logErrorAction(final ErrorInfo2 item, InvocationContext2 task) {
        EventReporter.recordError(item, task);
    }
    
    /** 
     * Logs an error event entry without a callback.
     */
    public static void logError(ErrorInfo2 item) {
        EventReporter.submitError(item);
    }
    
    /** 
     * Logs a search snapshot event entry.
     * 
     * @param task   
     *            The asynchronous request containing the callback listener.     
     */
    public static void logSearchSnapshotAction(final SearchSnapshot item, InvocationContext2 task) {
        EventReporter.recordSearchSnapshot(item, task);
    }
    
    /** 
     * Logs a search snapshot event entry without a callback.
     */
    public static void logSearchSnapshot(SearchSnapshot item) {
        EventReporter.submitSearchSnapshot(item);
    }
    
    /**
     * Logs an action for a record generic location event entry with customized data. 
     * 
     * @param data
     *            The record data.
     * @param task   
     *            The asynchronous request containing the callback listener.          
     */
    public static void logMeasuredAction(byte[] data, String recordType, int storageType, float upload, 
                                             float dwell, InvocationContext2 task, LocationFix gpsFix) {
        // gpsFix is forwarded even when null. Only the wifi variants above check their fix.
        EventReporter.recordTrack(data, recordType, storageType, upload, dwell, task, gpsFix);
    }
	
	/**
	 * Sets whether you wish to enable logging.
	 */
    public static void setLoggingEnabled(boolean enableFlag) {
    	EventReporter.setTrackingEnabled(enableFlag);
    }
    
    /**
     * Maps the event type of an event to its category code.
     * 
     * @param item
     *            The event.
     * @return The category code, or -1 if the event type has none.
     */
    public static int toCategoryCode(NavEvent item) {
        // The returned codes match the CATEGORY_ constants of the same value; for example, event
        // type 14 returns 12 (CATEGORY_12). Types not listed, such as 16 or 22, return
        // CATEGORY_NONE. A null item throws NullPointerException. No event type maps to 11
        // (CATEGORY_MAPS).
        switch(item.getEventType())
        {
        case 1:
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
        { 
            // These types depend on the primary result rather than on the type alone.
            return toStatusCode(item.getPrimaryResult());
        }
        case 7:
        case 8:
        case 9:
        case 23:
        case 29:
            return 2;
        case 10:
            return 3;
        case 13:
            return 5;
        case 14:
            return 12;
        case 15:
        case 17:
        case 20:
            return 4;
        case 24:
            return 9;
        case 25:
            return 8;
        case 26:
            return 7;
        case 27:
            return 6;
        case 28:
        case 30:
            return 10;
        default:
            return -1;
        }       
    }
    
    /**
     * Returns the category code of a search event's primary result.
     * 
     * @param result
     * @return 0 if the result is present and open, otherwise 1
     */
    private static int toStatusCode(PoiResult2 result) {
        // A missing result counts as not open, so it returns 1.
        if(result != null && result.isOpen())
            return 0;
        return 1;
    }
    
    /**
     * Clears the recorded events.
     */
    public static void clear() {
        EventReporter.clear();
    }
    
    /**
     * Marks a location fix.
     *
     * @param loc GPS position.
     */
    public static void markLocationFix(LocationFix loc) {
        EventReporter.reportLocationDefault(loc);
    }
    
    /**
     * Logs a GPS probe (Location/Wi-Fi probe collection) as a location fix.
     */
    public static void addProbe(GpsLocation probe) {
        EventReporter.reportLocationDefault(probe.toFix());
    }

    /**
     * Unmarks a location fix.
     *
     * @param loc GPS position.
     */
    public static void unmarkLocationFix(LocationFix loc) {
        EventReporter.reportLocation(loc);
    }
    
    /**
     * For internal use only. Should not be called by applications.
     */
    public static void warmUpTracker() {
        EventReporter.warmUpTracker();
    }
    
    /**
     * Flushes the upload request.
     * It could be used when you want to control your own data uploading.
     */
    public static void upload() {
        // Sends the recorded events to the log server. Until this runs, events recorded through
        // this class only accumulate in EventReporter.
        EventReporter.upload();
    }
    
    /**
     * Sets the uploading timeout.
     * It could be used when you want to control your own data uploading.
     */
    public static void startSession(long sessionId) {
        EventReporter.setSessionId(sessionId);
    }

    public static void setTimeout(long milliseconds) {
        // Milliseconds are passed unchanged. Zero and negative values are not rejected here.
        EventReporter.setTimestamp(milliseconds);
    }
}
