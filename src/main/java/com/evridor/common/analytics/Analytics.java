package com.evridor.common.analytics;

import com.evridor.common.InvocationContext;
import com.evridor.common.data.EventContent;
import com.evridor.common.data.Location;
import com.evridor.common.data.POI;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.SearchResult2;

import evridor.sdk.AnalyticsEvent2;
import evridor.sdk.AnalyticsLogger;
import evridor.sdk.BytesConverter;
import evridor.sdk.GeneralSettings;
import evridor.sdk.GeoPoint;
import evridor.sdk.GpsPayload;
import evridor.sdk.InvocationContext2;
import evridor.sdk.LocationConverter;
import evridor.sdk.MapSettings;
import evridor.sdk.NavigationSettings;
import evridor.sdk.RouteSettings;
import evridor.sdk.SessionStartEvent;
import evridor.sdk.Position;
import evridor.sdk.LocationFix;
import evridor.sdk.ShareEvent;
import evridor.sdk.StoredRecord;
import evridor.sdk.Settings2;
import evridor.sdk.UserActionEvent;

/**
 * class <code>Analytics</code> is the provider of analytics utility.
 * 
 */
public class Analytics {
    // User actions
    /**
     * user action when the coupon redeem upsell is shown
     */
    public static final String USER_ACTION_COUPON_REDEEM_UPSELL_SHOWN = "coupon-redeem-upsell-shown";

    /**
     * user action when the coupon redeem upsell succeeds
     */
    public static final String USER_ACTION_COUPON_REDEEM_UPSELL_SUCCESS = "coupon-redeem-upsell-success";

    /**
     * user action when trip overview screen is displayed
     */
    public static final String USER_ACTION_NAV_TRIP_OVERVIEW = "nav-trip-overview";

    /**
     * user action when turn list screen is displayed
     */
    public static final String USER_ACTION_NAV_TURN_LIST = "nav-turn-list";

    /**
     * user action when the search box is selected
     */
    public static final String USER_ACTION_SEARCH_BOX_SELECTED = "search-box-selected";

    /**
     * user action when the search session is cleared
     */
    public static final String USER_ACTION_SEARCH_SESSION_CLEARED = "search-session-cleared";

    /**
     * enum <code>EventType</code> defines the event type
     */
    public enum EventType {
        /**
         * ASR event type
         */
        ASR((byte) 20),
        
        /**
         * search detail event type
         */
        SEARCH_DETAIL((byte) 2),
        
        /**
         * call event type
         */
        CALL((byte) 5),
        
        /**
         * impression event type
         */
        IMPRESSION((byte) 11),
        
        /**
         * add favorites event type
         */
        ADD_FAVORITES((byte) 6),
        
        /**
         * web URL event type
         */
        WEBURL((byte) 18),
        
        /**
         * reveal description event type
         */
        REVEAL_DESCRIPTION((byte) 21);

        /**
         * Each constant carries its own code, and that byte is what reaches the logger, never
         * ordinal(). Reordering or inserting constants leaves the codes unchanged; for example ASR
         * is declared first but sends 20.
         */
        private EventType(byte typeValue) {
            eventType = typeValue;
        }

        /**
         * Private, but the enclosing Analytics class can still read it, and that is the only place
         * the code is read.
         */
        private byte getEventType() {
            return eventType;
        }

        private byte eventType;
    }

    /**
     * Converts the public context into the SDK's InvocationContext2. A null context yields null,
     * so every caller may pass null and the logger then gets no context.
     */
    private static InvocationContext2 createEventContext(InvocationContext context) {
        if (context == null)
            return null;

        InvocationContext2 eventContext = new InvocationContext2();
        eventContext.setInputSource(context.getInputSource());
        eventContext.setInvocationMethod(context.getInvocationMethod());
        eventContext.setScreenId(context.getScreenId());
        eventContext.setSourceModule(context.getSourceModule());

        // The point is optional. When it is absent, no GeoPoint is set on the event context.
        if (context.getPoint() != null) {
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.setLatitude(context.getPoint().getLatitude());
            geoPoint.setLongitude(context.getPoint().getLongitude());
            eventContext.setPoint(geoPoint);
        }
        return eventContext;
    }

    /**
     * this method logs the action about poi
     * 
     * @param eventType
     *            event type
     * @param poi
     *            POI
     * @param addToLog
     *            should add to log or not
     */
    public static void log(final EventType eventType, final POI poi, final boolean addToLog) {
        // The checks are split only so the message names which one was null. Both throw
        // IllegalArgumentException before anything is logged. The internal object must be a
        // SearchResult or the cast throws ClassCastException.
        if (poi == null || poi.getInternalObject() == null) {
            if (poi == null) {
                throw new IllegalArgumentException("poi is null");
            } else {
                throw new IllegalArgumentException("poi.getInternalObject() is null");
            }
        }
        AnalyticsLogger.logAction(eventType.getEventType()
                , (SearchResult) poi.getInternalObject(), addToLog);
    }

    /**
     * this method logs the action about poi
     * 
     * @param eventType
     *            event type
     * @param poi
     *            POI
     * @param addToLog
     *            should add to log or not
     * @param context
     *            the InvocationContext
     */
    public static void log(final EventType eventType, final POI poi, final boolean addToLog,
            final InvocationContext context) {
        // The context is converted before the POI checks. If those checks throw, the converted
        // context is dropped and nothing is logged.
        InvocationContext2 eventContext = createEventContext(context);
        if (poi == null || poi.getInternalObject() == null) {
            if (poi == null) {
                throw new IllegalArgumentException("poi is null");
            } else {
                throw new IllegalArgumentException("poi.getInternalObject() is null");
            }
        }
        // This overload takes a context and goes through the logger's callback variant. The
        // overload without a context calls logAction.
        AnalyticsLogger.logActionWithCallback(eventType.getEventType(),
                (SearchResult) poi.getInternalObject(), addToLog, eventContext);
    }

    /**
     * Log the error happened within the application.
     * 
     * @param event
     *            AnalyticsErrorEvent
     */
    public static void logAppError(final AnalyticsErrorEvent event) {
        // A null event is rejected here so that it never reaches the logger.
        if (event == null) {
            throw new IllegalArgumentException("AnalyticsErrorEvent is null");
        }
        
        AnalyticsLogger.logError(event.getAppErrorEvent());
    }

    /**
     * This is called when an action is performed in the ASR.
     * 
     * @param id
     *            Unique id of the result
     * @param address
     *            address of POI clicked
     * @param searchCity
     *            Search result City
     * @param searchState
     *            Search result State
     * @param searchCountry
     *            Search result Country
     * @param context
     *            the InvocationContext
     */
    public static void logAsr(final String id, final String address, final String searchCity,
            final String searchState, final String searchCountry, final InvocationContext context) {
        // The record is built the same way either way, and the context only chooses the path.
        // Without a context the record goes to flushAsrRecord. With a context it goes to
        // logAsrRecord together with the converted context.
        StoredRecord storedRecord = new StoredRecord(id, address, searchCity, searchState,
                searchCountry);
        if (context == null) {
            AnalyticsLogger.logStoredRecord(storedRecord);
        } else {
            InvocationContext2 eventContext = createEventContext(context);
            AnalyticsLogger.logStoredRecordAction(storedRecord, eventContext);
        }

    }

    /**
     * Enables or disables sending GPS probes.
     * 
     * @param enablegps
     *            true to send GPS probe, false not
     */
    public static void logEnableGpsProbes(final boolean enablegps) {
        // The flag is forwarded to the logger's setLoggingEnabled and nothing else is done here.
        AnalyticsLogger.setLoggingEnabled(enablegps);
    }

    /**
     * Logs the GPS location.
     * 
     * @param gpsPoint
     *            Location object representing the current location.
     */
    public static void logGpsLocation(final Location gpsPoint) {
        // The location is converted to the SDK Position before it is handed to the logger as a
        // fix.
        LocationFix convertedPos = LocationConverter.toPosition(gpsPoint);
        AnalyticsLogger.markLocationFix(convertedPos);
    }

    /**
     * Logs the movie detail.
     * 
     * @param movie
     *            EventContent to be logged
     * @param addToLog
     *            should add to log or not
     * @param context
     *            the InvocationContext
     */
    public static void logMovieDetail(final EventContent movie, final boolean addToLog,
            final InvocationContext context) {

        // Both branches cast to SearchResult2, not SearchResult, so the content must wrap that
        // type. The event context stays null when no context is given.
        SearchResult2 searchResult = null;
        InvocationContext2 eventContext = null;
        if (context == null) {
            searchResult = (SearchResult2) movie.getInternalObject();
        } else {
            eventContext = createEventContext(context);
            searchResult = (SearchResult2) movie.getInternalObject();
        }

        // A null event context is passed through as is when the caller gave no context.
        AnalyticsLogger.logObjectAction(searchResult, addToLog, eventContext);
    }

    /**
     * Log the event when the search session is cleared.
     */
    public static void logSSBClear() {
        // Clearing and selecting the search box share record code 24. The two events differ only
        // by the action name set here.
        UserActionEvent userActionEvent = new UserActionEvent();
        userActionEvent.setActionName(USER_ACTION_SEARCH_SESSION_CLEARED);
        AnalyticsEvent2 event = new AnalyticsEvent2();
        event.setUserActionEvent(userActionEvent);
        AnalyticsLogger.logActionForRecord((byte) 24, event);
    }

    /**
     * Log the event when user clicked the Search Session Box(SSB) , a.k.a 'where to' box.
     */
    public static void logSSBClick() {
        // Same record code as logSSBClear. The action name is what tells the two apart.
        UserActionEvent userActionEvent = new UserActionEvent();
        userActionEvent.setActionName(USER_ACTION_SEARCH_BOX_SELECTED);
        AnalyticsEvent2 event = new AnalyticsEvent2();
        event.setUserActionEvent(userActionEvent);
        AnalyticsLogger.logActionForRecord((byte) 24, event);
    }

    /**
     * Log the event when a session starts. packed gps position is sent for this event.
     * 
     * @param loc
     *            representing the current location.
     */
    public static void logSessionStart(final Location loc) {
        // The position is sent in packed byte form inside a GPS payload, not as separate fields.
        LocationFix convertedPos = LocationConverter.toPosition(loc);

        GpsPayload gps = new GpsPayload();
        gps.setPacked(BytesConverter.toBytes(convertedPos));

        Position position = new Position();
        position.setGpsPosition(gps);
        // The payload is tagged with the variant "gps" to match the GPS position set just above.
        position.setVariant("gps");

        SessionStartEvent sessionStartEvent = new SessionStartEvent();
        sessionStartEvent.setPosition(position);

        AnalyticsEvent2 event = new AnalyticsEvent2();
        event.setSessionStartEvent(sessionStartEvent);

        AnalyticsLogger.logActionForRecord((byte) 27, event);
    }

    /**
     * Logs the sharing of a POI.
     * @param poi
     *            the <code>POI</code> which is shared
     * @param addToLog
     *            should add to log or not
     * @param shareChannel
     *            the channel used for sharing
     * @param subject
     *            the <code>String</code> subject
     * @param body
     *            the <code>String</code> message body
     * @param url
     *            the <code>String</code> url
     * @param urlText
     *            the <code>String</code> url text
     * @param signature
     *            the <code>String</code> signature
     * @param context
     *            the InvocationContext
     */
    public static void logShareEvent(final POI poi, 
            final boolean addToLog, final long shareChannel, 
            final String subject, final String body, final String url,
            final String urlText, final String signature, final InvocationContext context) {
        // All share fields are copied as given, nulls included. A null context leaves the event
        // without an invocation context, because createEventContext returns null for it.
        AnalyticsEvent2 event = new AnalyticsEvent2();
        ShareEvent shareEvent = new ShareEvent();
        shareEvent.setChannel(shareChannel);
        shareEvent.setBody(body);
        shareEvent.setSignature(signature);
        shareEvent.setSubject(subject);
        shareEvent.setUrl(url);
        shareEvent.setUrlText(urlText);
        event.setShareEvent(shareEvent);
        event.setInvocationContext(createEventContext(context));

        // The POI's internal object must be a SearchResult. The last argument is always an empty
        // string here.
        AnalyticsLogger.logRecordAction(event, (SearchResult) poi.getInternalObject(),
                addToLog, "");

    }

    /**
     * create a record for transaction detail view.
     * 
     * @param poi
     *            the <code>POI</code> which is to be viewed.
     * @param addToLog
     *            should update the one from log.
     * @param viewType
     *            the type of the view.
     * @param context
     *            the InvocationContext
     */
    public static void logTransactionDetailView(final POI poi,
            final boolean addToLog, final String viewType, final InvocationContext context) {

        // Same shape as logMovieDetail, except that the internal object must be a SearchResult.
        // The viewType is forwarded unchanged.
        SearchResult searchResult = null;
        InvocationContext2 eventContext = null;

        if (context == null) {
            searchResult = (SearchResult) poi.getInternalObject();
        } else {
            eventContext = createEventContext(context);
            searchResult = (SearchResult) poi.getInternalObject();
        }

        AnalyticsLogger.logRequestActionWithCallback(searchResult, addToLog, viewType, eventContext);
    }

    /**
     * This is called when GetNextFix was returned from the device
     * 
     * @param gpsPoint
     *            the GPS Location of the fix
     */
    public static void logUpdateGpsLocation(final Location gpsPoint) {
        LocationFix convertedPos = LocationConverter.toPosition(gpsPoint);
        // Same conversion as logGpsLocation, but the position goes to unmarkGpsFix instead of
        // markGpsFix.
        AnalyticsLogger.unmarkLocationFix(convertedPos);
    }

    /**
     * Log an action performed by a user.
     * 
     * @param actionId
     *            String representing the unique identifier for the user action
     * @param context
     *            the InvocationContext
     */
    public static void logUserAction(final String actionId, final InvocationContext context) {
        // A null context is forwarded as a null event context.
        AnalyticsLogger.logStringAction(actionId,
                (context == null) ? null : createEventContext(context));
    }

    /**
     * Log the user setting to analytics
     * 
     * @param settings
     *            user settings to log.
     */
    public static void logUserSetting(final AnalyticsUserSettingEvent settings) {
        // Null settings are ignored without an error, unlike the methods here that throw
        // IllegalArgumentException.
        if (settings == null) {
            return;
        }

        /**
         * General Settings
         */
        GeneralSettings generalSettings = new GeneralSettings();
        // Every field below is copied only when it is non-null. An unset value therefore leaves
        // that SDK setting untouched instead of sending a value for it.
        if (settings.getNightMode() != null) {
            generalSettings.setNightMode(settings.getNightMode());
        }
        if (settings.getDistance() != null) {
            generalSettings.setDistanceDisplay(settings.getDistance());
        }

        /**
         * Navigation Settings
         */
        NavigationSettings navSettings = new NavigationSettings();
        if (settings.getHighWaySign() != null) {
            navSettings.setHighwaySigns(settings.getHighWaySign());
        }
        if (settings.getSpeedLimitSign() != null) {
            navSettings.setSpeedLimitSigns(settings.getSpeedLimitSign());
        }
        if (settings.getSpeedAlert() != null) {
            navSettings.setSpeedAlerts(settings.getSpeedAlert());
        }
        if (settings.getWarningTone() != null) {
            navSettings.setSpeedLimitsWarningTone(settings.getWarningTone());
        }
        if (settings.getWarningSpeed() != null) {
            navSettings.setWarningSpeed(settings.getWarningSpeed());
        }

        /**
         * Route Settings
         */
        RouteSettings routeSettings = new RouteSettings();
        if (settings.getVehicleMode() != null) {
            routeSettings.setVehicleMode(settings.getVehicleMode());
        }
        // getAvoidCardPools feeds setAvoidCarPool; the two names differ but carry the same value.
        if (settings.getAvoidCardPools() != null) {
            routeSettings.setAvoidCarPool(settings.getAvoidCardPools());
        }
        if (settings.getAvoidFerries() != null) {
            routeSettings.setAvoidFerries(settings.getAvoidFerries());
        }
        if (settings.getAvoidHighway() != null) {
            routeSettings.setAvoidHighways(settings.getAvoidHighway());
        }
        if (settings.getAvoidTolls() != null) {
            routeSettings.setAvoidTolls(settings.getAvoidTolls());
        }

        /**
         * Map Settings
         */
        MapSettings mapSettings = new MapSettings();
        if (settings.getTrafficLayer() != null) {
            mapSettings.setTrafficLayer(settings.getTrafficLayer());
        }
        if (settings.getSatelliteLayer() != null) {
            mapSettings.setSatelliteLayer(settings.getSatelliteLayer());
        }
        if (settings.getDopplerLayer() != null) {
            mapSettings.setDopplerLayer(settings.getDopplerLayer());
        }

        /**
         * create setting object.
         */
        Settings2 setting = new Settings2();
        // All four groups are always attached, even when none of their fields were set.
        setting.setRouteSettings(routeSettings);
        setting.setGeneralSettings(generalSettings);
        setting.setNavigationSettings(navSettings);
        setting.setMapSettings(mapSettings);
        AnalyticsEvent2 event = new AnalyticsEvent2();
        event.setSettingsChangeEvent(setting);

        // Settings changes are recorded under code 26.
        AnalyticsLogger.logActionForRecord((byte) 26, event);

    }

    /**
     * Logs the web url of a POI.
     * 
     * @param item
     *            POI to log
     * @param addToLog
     *            should add to log or not
     * @param webUrl
     *            the web url
     */
    public static void logWebUrl(final POI item, final boolean addToLog, final String webUrl) {
        // Same checks as log(): a null POI or a null internal object throws
        // IllegalArgumentException before logging. The internal object must be a SearchResult.
        if (item == null || item.getInternalObject() == null) {
            if (item == null) {
                throw new IllegalArgumentException("poi is null");
            } else {
                throw new IllegalArgumentException("poi.getInternalObject() is null");
            }
        }
        AnalyticsLogger.logRequestAction((SearchResult) item.getInternalObject(), addToLog, webUrl);
    }

    /**
     * Logs the web url of a POI.
     * 
     * @param item
     *            POI to log
     * @param addToLog
     *            should add to log or not
     * @param webUrl
     *            the web url
     * @param context
     *            the InvocationContext
     */
    public static void logWebUrl(final POI item, final boolean addToLog, final String webUrl,
            final InvocationContext context) {
        // The context is converted first and is discarded if the checks below throw. With a
        // context, the logger's callback variant is used.
        InvocationContext2 eventContext = createEventContext(context);
        if (item == null || item.getInternalObject() == null) {
            if (item == null) {
                throw new IllegalArgumentException("poi is null");
            } else {
                throw new IllegalArgumentException("poi.getInternalObject() is null");
            }
        }
        AnalyticsLogger.logRequestActionWithCallback((SearchResult) item.getInternalObject(),
                addToLog, webUrl, eventContext);
    }

    /**
     * Register an <code>AnalyticsSessionListener</code> to be notified when a session is created.
     * 
     * @param analyticsListener
     *            AnalyticsSessionListener
     */
    public static void setAnalyticsSessionListener(final AnalyticsSessionListener analyticsListener) {
        // The listener is handed straight to the logger. Its onSessionCreated receives the new
        // session id and key as byte arrays.
        AnalyticsLogger.logSessionAction(analyticsListener);
    }

    /**
     * This method uploads the logged analytics data.
     */
    public static void upload() {
        AnalyticsLogger.upload();
    }
}
