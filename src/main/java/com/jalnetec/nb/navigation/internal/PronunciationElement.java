package com.jalnetec.nb.navigation.internal;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.jalnetec.nb.data.StreetInfo;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.StringUtils2;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.Maneuver;
import evridor.sdk.AbstractRequest;
import evridor.sdk.DebugConfig;
import evridor.sdk.NavLogger;
import evridor.sdk.RouteInfo2;

/**
 * Build the request for the pronunciation. Creates the <b>pronun</b> request element for sending to
 * the server.
 */
public class PronunciationElement extends AbstractRequest {

    // Whether play times are wanted.
    private boolean wantPlayTimes;

    // The pronunciation style.
    private String pronunStyle;

    // The list of names to pronounce.
    private Vector names;

    // The list of names to exclude.
    private Hashtable excludedNames;

    // The route.
    private NavRoute route;

    /* Build the object and collect the names to request from the route. */
    public PronunciationElement(RouteInfo2 route1, String pronunStyle, boolean wantStartEndNames,
                                Hashtable excludedNames, boolean wantPlayTimes) {
        // Any route other than a NavRoute fails this cast with ClassCastException. A null route
        // passes the cast, and collectNames then returns an empty list.
        route = (NavRoute) route1;
        this.pronunStyle = pronunStyle;
        this.excludedNames = excludedNames;
        // collectNames reads route and excludedNames, so both must be assigned before this call.
        // excludedNames must be non-null whenever a non-empty candidate name reaches the filter.
        this.names = collectNames(wantStartEndNames);
        this.wantPlayTimes = wantPlayTimes;
    }

    // Add a name to the list.
    private void addIfValid(String name, Vector names) {
        // Verify that it is a non-empty name for which we need information.
        if (!StringUtils2.stringEmpty(name) && !name.startsWith("NIM") &&
            !route.hasVoice(name, true) && !excludedNames.containsKey(name)) {
            // Duplicates are dropped, so each name is requested once and keeps the position where
            // it was first seen.
            if (!names.contains(name)) {
                names.addElement(name);
            }
        } // endif
    } // endproc addIfValid.

    /* Get the list of pronounceable names from a route: the start and end point names, if
       requested, and the exit pronunciations of each maneuver. */
    private Vector collectNames(boolean wantStartEndNames) {
        Vector names = new Vector();
        if (route == null) {
            return names;
        }

        // Get each maneuver.
        int nManeuvers = route.getSegmentCount();
        for (int i = 0; i < nManeuvers; i++) {
            // Names are gathered in maneuver order, so the request lists them in route order.
            Maneuver h = route.getStep(i);

            // If requested, add the start and end point names.
            if (wantStartEndNames) {
                // These points are used without a null check. When wantStartEndNames is set, every
                // maneuver must have both a start and an end point. Within a maneuver the end name
                // is added before the start name.
                addIfValid(h.getEndPoint().getPronunciation(), names);
                addIfValid(h.getStartPoint().getPronunciation(), names);
            } // endif

            // Add the exit pronunciations as well.
            StreetInfo exitPoint = h.getStartPoint();
            if (exitPoint != null) {
                addIfValid(exitPoint.getExitPronunciation(), names);
            }
            // The variable is reused for the end point's exit name.
            exitPoint = h.getEndPoint();
            if (exitPoint != null) {
                addIfValid(exitPoint.getExitPronunciation(), names);
            }
        } // endfor
        return names;
    } // endproc collectNames.


    // Get the name count.
    public int getNameCount() {
        return names.size();
    } // endproc getNameCount.

    // Build the request.
    @Override
    public void populateQuery(TpsElement query) {

        // Add the pronunciation style.
        com.jalnetec.tps.attrio.AttrStrings.setString(query, "pronun-style", pronunStyle);

        // If the play times are wanted, then request them.
        if (wantPlayTimes) {
            // This child element has no attributes; its presence alone asks for play times.
            query.addChild(new TpsElement("want-play-times"));
        } // endif

        // Add each name to the query.
        int nNames = names.size();
        for (int i = 0; i < nNames; i++) {
            // One pronun-item is written per collected name, in collection order.
            TpsElement item = new TpsElement("pronun-item", query);
            String name = (String) names.elementAt(i);
            item.setAttr("name", name);
            if (DebugConfig.networkEnabled) {
                NavLogger.logPronunDownload(name);
            } // endif
        } // endfor
    } // endproc populateQuery.

    // Process the response.
    @Override
    public void onRequestCompleted(LocationRequestCallback c, TpsNode res) {

        // Get each node.
        Enumeration e = res.findChild("file");
        while (e.hasMoreElements()) {
            TpsNode file = (TpsNode) e.nextElement();

            // Get the name, audio data, and time element, if it exists.
            String name = com.jalnetec.tps.attrio.AttrStrings.getString(file, "name");
            byte[] data = file.getAttr("data");
            // data must be non-null. A name with empty data gets no stored pronunciation, but its
            // play time below is still stored.
            if (data.length > 0) {
                route.setVoiceFile(name, data);
            } // endif

            // Store the playback time.
            Enumeration f = file.findChild("play-time");
            // Only the first play-time child of each file is used.
            if (f.hasMoreElements()) {
                TpsNode timeElement = (TpsNode) f.nextElement();
                // The long time is narrowed to int, so values above Integer.MAX_VALUE wrap. It is
                // in milliseconds and is stored as seconds text, e.g. 1500 becomes "1.5".
                int millis = (int) TypedAttrReader.getLong(timeElement, "time");
                route.setPlayTime(name, String.valueOf(((double) millis) / 1000.0));
            } // endif
        } // endwhile
    } // endproc processResponse.

    /* Get the type of this request. */
    @Override
    protected String getType() {
        return "pronun";
    } // endproc getType.
}
