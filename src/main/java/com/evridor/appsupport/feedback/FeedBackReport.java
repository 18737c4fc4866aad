/*
 * Builds a feedback snapshot and sends it to the analytics logger. Each constructor checks its
 * arguments, creates a SearchSnapshot tagged with the session id and the screen's string name,
 * then copies in the optional text and a POI, a place, or a place with two locations and a
 * timestamp. startRequest passes the finished snapshot to AnalyticsLogger. The LTKRequest cancel
 * and progress methods keep no state.
 */
package com.evridor.appsupport.feedback;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.POI;
import com.evridor.common.data.Place;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;

import evridor.sdk.AnalyticsLogger;
import evridor.sdk.SearchSnapshot;

public class FeedBackReport
    implements LTKObject, LTKRequest
{
    /**
     * Screen ids accepted by the constructors; each must lie in 1 to 13 and is turned into a name
     * by screenName.
     */
    public static final short SCREEN_HOME = 1;
    public static final short SCREEN_POI_DETAILS = 2;
    public static final short SCREEN_NAV_PREVIEW = 3;
    public static final short SCREEN_AUTO_NAV_3D = 4;
    public static final short SCREEN_AUTO_NAV_2D = 5;
    public static final short SCREEN_AUTO_DASHBOARD = 6;
    public static final short SCREEN_AUTO_NAV_LIST = 7;
    public static final short SCREEN_AUTO_NAV_TURN = 8;
    public static final short SCREEN_AUTO_NAV_TRAFFIC_DETAILS = 9;
    public static final short SCREEN_AUTO_NAV_TRAFFIC_LIST = 10;
    public static final short SCREEN_PED_NAV = 11;
    public static final short SCREEN_NAV_INPUT = 12;
    public static final short SCREEN_AUTO_NAV_ARRIVAL = 13;
    public static final String TYPE_IS_RESIDENCE = "IS_RESIDENCE";
    public static final String TYPE_ONEWAY_STREET = "ONEWAY_STREET";
    public static final String TYPE_PHONE_INCORRECT = "PHONE_INCORRECT";
    public static final String TYPE_NAME_INCORRECT = "NAME_INCORRECT";
    public static final String TYPE_LOCATION_DNE = "LOCATION_DNE";
    public static final String TYPE_ADDRESS_INCORRECT = "ADDRESS_INCORRECT";
    public static final String TYPE_DIRECTION_INCORRECT = "DIRECTION_INCORRECT";
    public static final String TYPE_TRAFFIC = "TRAFFIC";
    public static final String TYPE_OTHER = "OTHER";
    /**
     * Built once by the constructor and sent unchanged by every startRequest call.
     */
    private SearchSnapshot report;

    /**
     * Requires a non-null ltkContext and sessionId and a screenId from 1 to 13, otherwise
     * IllegalArgumentException is thrown; text and poi are optional.
     */
    public FeedBackReport(LTKContext ltkContext, String sessionId, short screenId, String text, POI poi)
    {
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (null == sessionId) {
            throw new IllegalArgumentException("issueType is null");
        }
        // For example, 0 or 14 is rejected here, so screenName only ever receives a known id.
        if ((screenId <= 0) || (screenId > 13)) {
            throw new IllegalArgumentException("screenId is out of range");
        }

        this.report = new SearchSnapshot();
        this.report.appendTag(sessionId);
        this.report.setScreenId(screenName(screenId));
        if (null != text) {
            this.report.setText(text);
        }
        if (null != poi) {
            // The POI's internal object must be a SearchResult, and the snapshot fills its own
            // fields from it.
            this.report.populateFrom((SearchResult) poi.getInternalObject());
        }
    }

    /**
     * Same checks as the POI variant; the place's internal object must be a Place2.
     */
    public FeedBackReport(LTKContext ltkContext, String sessionId, short screenId, String text, Place place)
    {
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (null == sessionId) {
            throw new IllegalArgumentException("issueType is null");
        }
        if ((screenId <= 0) || (screenId > 13)) {
            throw new IllegalArgumentException("screenId is out of range");
        }

        this.report = new SearchSnapshot();
        this.report.appendTag(sessionId);
        this.report.setScreenId(screenName(screenId));
        if (null != text) {
            this.report.setText(text);
        }
        if (null != place) {
            this.report.setPlace((Place2) place.getInternalObject());
        }
    }

    /**
     * Extends the place variant: mapLocation becomes the secondary address and location the
     * primary one, both taken as GeoPoint internal objects.
     */
    public FeedBackReport(LTKContext ltkContext, String sessionId, short screenId, String text, Place place, MapLocation mapLocation, MapLocation location, long timestamp)
    {
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (null == sessionId) {
            throw new IllegalArgumentException("issueType is null");
        }
        if ((screenId <= 0) || (screenId > 13)) {
            throw new IllegalArgumentException("screenId is out of range");
        }

        this.report = new SearchSnapshot();
        this.report.appendTag(sessionId);
        this.report.setScreenId(screenName(screenId));
        if (null != text) {
            this.report.setText(text);
        }
        if (null != place) {
            this.report.setPlace((Place2) place.getInternalObject());
        }
        if (null != mapLocation) {
            this.report.setSecondaryAddress((GeoPoint) mapLocation.getInternalObject());
        }
        if (null != location) {
            this.report.setAddress((GeoPoint) location.getInternalObject());
        }
        // A timestamp of 0 sets visible to false and any other value sets it to true; the
        // timestamp itself is stored in both cases.
        this.report.setVisible(timestamp != 0L);
        this.report.setTimestamp(timestamp);
    }

    /**
     * Starts from "home", so id 1, which has no case, yields "home"; e.g. 9 gives
     * "auto_nav_traffic_details". Cases 4 to 10 use literals that equal the matching SCREEN_
     * constants.
     */
    private String screenName(int id)
    {
        String screenName = "home";
        switch (id) {
        case SCREEN_POI_DETAILS:
            screenName = "poi_details";
            break;
        case SCREEN_NAV_PREVIEW:
            screenName = "nav_preview";
            break;
        case 4:
            screenName = "auto_nav_3d";
            break;
        case 5:
            screenName = "auto_nav_2d";
            break;
        case 6:
            screenName = "auto_nav_dashboard";
            break;
        case 7:
            screenName = "auto_nav_list";
            break;
        case 8:
            screenName = "auto_nav_turn";
            break;
        case 9:
            screenName = "auto_nav_traffic_details";
            break;
        case 10:
            screenName = "auto_nav_traffic_list";
            break;
        case SCREEN_PED_NAV:
            screenName = "ped_nav";
            break;
        case SCREEN_NAV_INPUT:
            screenName = "nav_input";
            break;
        case SCREEN_AUTO_NAV_ARRIVAL:
            // The last case ends the switch, so it needs no break.
            screenName = "auto_nav_arrival";
        }

        return screenName;
    }

    /**
     * Does nothing, since no pending request is tracked.
     */
    @Override
    public void cancelRequest() {
    }

    @Override
    public Object getInternalObject()
    {
        // No backing SDK object is exposed; callers get null.
        return null;
    }

    @Override
    public boolean isRequestInProgress()
    {
        // Always returns false; this class keeps no in-progress state.
        return false;
    }

    @Override
    public void startRequest()
    {
        // Trace codes 0 and 1 mark entry and exit around the logSearchSnapshot call.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte)0, "FeedBackReport.startRequest()", "");
        }
        // Calling startRequest again logs the same snapshot again.
        AnalyticsLogger.logSearchSnapshot(this.report);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte)1, "FeedBackReport.startRequest()", "");
        }
    }
}
