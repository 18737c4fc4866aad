/*
 * Wraps one native route maneuver and its route text, both unpacked from an ObjectPair passed as a
 * plain Object, and exposes them as road names, distances, a padded bounding box, icon and
 * text-to-speech strings and a ManeuverCode. getManeuverCode looks up the native command string in
 * maneuverMap. The description and polyline are computed on first request and kept in fields for
 * later calls. Some getters return "", 0, false or a -999 pair when maneuver data is absent.
 * Others read maneuverData or routeText directly, so they require both to be non-null.
 */
package com.evridor.common.data;

import com.jalnetec.nb.data.GeoPoint;

import java.util.HashMap;
import java.util.List;

import evridor.sdk.CoordinatesConverter;
import evridor.sdk.ObjectPair;
import evridor.sdk.RouteInfo2;
import evridor.sdk.StringUtils2;

/**
 * Maneuver class wrapping a route maneuver
 */
public class Maneuver {
    /**
     * Each key is a two-letter command, a dot, and then an optional suffix: L, R, SL, SR, HL, HR
     * or a roundabout exit number. A key with nothing after the dot is the straight-ahead or only
     * variant. The lookup uses the exact command, so any command without a key gives null. For
     * example, "TR.SL" gives SLIGHT_LEFT, but "TR." has no entry. The map is public, static and
     * mutable.
     */
    public static HashMap<String, ManeuverCode> maneuverMap = new HashMap<String, ManeuverCode>() {
        {
            put("DT.", ManeuverCode.DESTINATION_STRAIGHT_AHEAD);
            put("DT.L", ManeuverCode.DESTINATION_LEFT);
            put("DT.R", ManeuverCode.DESTINATION_RIGHT);
            put("ER.", ManeuverCode.TAKE_RAMP_HIGHWAY_STRAIGHT_AHEAD);
            put("ER.L", ManeuverCode.TAKE_RAMP_HIGHWAY_LEFT);
            put("ER.R", ManeuverCode.TAKE_RAMP_HIGHWAY_RIGHT);
            put("EX.", ManeuverCode.EXIT_HIGHWAY_STRAIGHT_AHEAD);
            put("EX.L", ManeuverCode.EXIT_HIGHWAY_LEFT);
            put("EX.R", ManeuverCode.EXIT_HIGHWAY_RIGHT);
            put("KH.L", ManeuverCode.KEEP_HIGHWAY_LEFT);
            put("KH.R", ManeuverCode.KEEP_HIGHWAY_RIGHT);
            put("KS.L", ManeuverCode.KEEP_STREET_LEFT);
            put("KS.R", ManeuverCode.KEEP_STREET_RIGHT);
            put("MR.L", ManeuverCode.MERGE_LEFT);
            put("MR.R", ManeuverCode.MERGE_RIGHT);
            put("SH.L", ManeuverCode.STAY_HIGHWAY_LEFT);
            put("SH.R", ManeuverCode.STAY_HIGHWAY_RIGHT);
            put("BE.", ManeuverCode.CROSS_BRIDGE_STRAIGHT_AHEAD);
            put("BE.L", ManeuverCode.CROSS_BRIDGE_LEFT);
            put("BE.R", ManeuverCode.CROSS_BRIDGE_RIGHT);
            put("EC.", ManeuverCode.ENTER_COUNTRY_STRAIGHT_AHEAD);
            put("EC.L", ManeuverCode.ENTER_COUNTRY_LEFT);
            put("EC.R", ManeuverCode.ENTER_COUNTRY_RIGHT);
            put("EN.", ManeuverCode.ENTER_HIGHWAY_STRAIGHT_AHEAD);
            put("EN.L", ManeuverCode.ENTER_HIGHWAY_LEFT);
            put("EN.R", ManeuverCode.ENTER_HIGHWAY_RIGHT);
            put("FE.", ManeuverCode.ENTER_FERRY);
            put("FX.", ManeuverCode.EXIT_FERRY);
            put("KP.L", ManeuverCode.KEEP_LEFT);
            put("KP.R", ManeuverCode.KEEP_RIGHT);
            put("NC.", ManeuverCode.NAME_CHANGE);
            put("CO.", ManeuverCode.CONTINUE_ON);
            put("NR.", ManeuverCode.ENTER_PRIVATEROAD_STRAIGHT_AHEAD);
            put("NR.L", ManeuverCode.ENTER_PRIVATEROAD_LEFT);
            put("NR.R", ManeuverCode.ENTER_PRIVATEROAD_RIGHT);
            put("OR.", ManeuverCode.ORIGIN);
            put("OR.L", ManeuverCode.ORIGIN_LEFT);
            put("OR.R", ManeuverCode.ORIGIN_RIGHT);
            put("PE.", ManeuverCode.CONTINUE_BY_FOOT);
            put("RE.", ManeuverCode.ENTER_ROUNDABOUT);
            put("RT.", ManeuverCode.CONTINUE_STRAIGHT_THROUGH_ROUNDABOUT);
            // Roundabout exits 1 to 10 each have their own key, so a command such as "RX.11" has
            // no entry and maps to null.
            put("RX.1", ManeuverCode.ROUNDABOUT_EXIT1);
            put("RX.2", ManeuverCode.ROUNDABOUT_EXIT2);
            put("RX.3", ManeuverCode.ROUNDABOUT_EXIT3);
            put("RX.4", ManeuverCode.ROUNDABOUT_EXIT4);
            put("RX.5", ManeuverCode.ROUNDABOUT_EXIT5);
            put("RX.6", ManeuverCode.ROUNDABOUT_EXIT6);
            put("RX.7", ManeuverCode.ROUNDABOUT_EXIT7);
            put("RX.8", ManeuverCode.ROUNDABOUT_EXIT8);
            put("RX.9", ManeuverCode.ROUNDABOUT_EXIT9);
            put("RX.10", ManeuverCode.ROUNDABOUT_EXIT10);
            put("ST.L", ManeuverCode.STAY_LEFT);
            put("ST.R", ManeuverCode.STAY_RIGHT);
            put("TE.", ManeuverCode.ENTER_TUNNEL_STRAIGHT_AHEAD);
            put("TE.L", ManeuverCode.ENTER_TUNNEL_LEFT);
            put("TE.R", ManeuverCode.ENTER_TUNNEL_RIGHT);
            put("TR.L", ManeuverCode.TURN_LEFT);
            put("TR.R", ManeuverCode.TURN_RIGHT);
            put("TR.SL", ManeuverCode.SLIGHT_LEFT);
            put("TR.SR", ManeuverCode.SLIGHT_RIGHT);
            put("TR.HL", ManeuverCode.HARD_LEFT);
            put("TR.HR", ManeuverCode.HARD_RIGHT);
            put("UT.", ManeuverCode.U_TURN);
            put("EE.", ManeuverCode.ESCALATOR_STRAIGHT_AHEAD);
            put("EE.L", ManeuverCode.ESCALATOR_LEFT);
            put("EE.R", ManeuverCode.ESCALATOR_RIGHT);
            put("ES.", ManeuverCode.STAIRS_STRAIGHT_AHEAD);
            put("ES.L", ManeuverCode.STAIRS_LEFT);
            put("ES.R", ManeuverCode.STAIRS_RIGHT);
        }
    };

    /**
     * Various maneuver codes raised from LTK.
     */
    public enum ManeuverCode {
        DESTINATION_STRAIGHT_AHEAD,
        DESTINATION_LEFT,
        DESTINATION_RIGHT,
        TAKE_RAMP_HIGHWAY_STRAIGHT_AHEAD,
        TAKE_RAMP_HIGHWAY_LEFT,
        TAKE_RAMP_HIGHWAY_RIGHT,
        EXIT_HIGHWAY_STRAIGHT_AHEAD,
        EXIT_HIGHWAY_LEFT,
        EXIT_HIGHWAY_RIGHT,
        KEEP_HIGHWAY_LEFT,
        KEEP_HIGHWAY_RIGHT,
        KEEP_STREET_LEFT,
        KEEP_STREET_RIGHT,
        MERGE_LEFT,
        MERGE_RIGHT,
        STAY_HIGHWAY_LEFT,
        STAY_HIGHWAY_RIGHT,
        CROSS_BRIDGE_STRAIGHT_AHEAD,
        CROSS_BRIDGE_LEFT,
        CROSS_BRIDGE_RIGHT,
        ENTER_COUNTRY_STRAIGHT_AHEAD,
        ENTER_COUNTRY_LEFT,
        ENTER_COUNTRY_RIGHT,
        ENTER_HIGHWAY_STRAIGHT_AHEAD,
        ENTER_HIGHWAY_LEFT,
        ENTER_HIGHWAY_RIGHT,
        ENTER_FERRY,
        EXIT_FERRY,
        KEEP_LEFT,
        KEEP_RIGHT,
        NAME_CHANGE,
        CONTINUE_ON,
        ENTER_PRIVATEROAD_STRAIGHT_AHEAD,
        ENTER_PRIVATEROAD_LEFT,
        ENTER_PRIVATEROAD_RIGHT,
        ORIGIN,
        ORIGIN_LEFT,
        ORIGIN_RIGHT,
        CONTINUE_BY_FOOT,
        ENTER_ROUNDABOUT,
        CONTINUE_STRAIGHT_THROUGH_ROUNDABOUT,
        ROUNDABOUT_EXIT1,
        ROUNDABOUT_EXIT2,
        ROUNDABOUT_EXIT3,
        ROUNDABOUT_EXIT4,
        ROUNDABOUT_EXIT5,
        ROUNDABOUT_EXIT6,
        ROUNDABOUT_EXIT7,
        ROUNDABOUT_EXIT8,
        ROUNDABOUT_EXIT9,
        ROUNDABOUT_EXIT10,
        STAY_LEFT,
        STAY_RIGHT,
        ENTER_TUNNEL_STRAIGHT_AHEAD,
        ENTER_TUNNEL_LEFT,
        ENTER_TUNNEL_RIGHT,
        TURN_LEFT,
        TURN_RIGHT,
        SLIGHT_LEFT,
        SLIGHT_RIGHT,
        HARD_LEFT,
        HARD_RIGHT,
        U_TURN,
        ESCALATOR_STRAIGHT_AHEAD,
        ESCALATOR_LEFT,
        ESCALATOR_RIGHT,
        STAIRS_STRAIGHT_AHEAD,
        STAIRS_LEFT,
        STAIRS_RIGHT
    };

    /**
     * The native maneuver, taken from the first element of the pair. It is the source of the
     * command, the road geometry, the start and end points, the distances and the delays.
     */
    private evridor.sdk.Maneuver maneuverData;
    /**
     * Second element of the pair. Step text, segment strings, flags and the route center are all
     * read from it by maneuverId.
     */
    private RouteInfo2 routeText;
    /**
     * Starts empty, and getDescription fills it on its first successful read.
     */
    private String description = "";
    private int maneuverId;
    /**
     * Stays null until the first getPolyline call fills it.
     */
    private Coordinates[] polyline;
    private List<TrafficEvent> trafficEvents;

    /**
     * nativeManeuver must be an ObjectPair, otherwise the cast throws ClassCastException. The
     * events list is kept as the same reference that was passed in.
     */
    public Maneuver(int id, List<TrafficEvent> events, Object nativeManeuver) {
        ObjectPair cachedData = (ObjectPair) nativeManeuver;
        maneuverData = cachedData.getFirst();
        routeText = cachedData.getSecond();
        maneuverId = id;
        trafficEvents = events;
    }

    /**
     * Pads the road's extent by a tenth of its span on each side. For example, longitudes 10 to 20
     * give 9 to 21, and latitudes 40 to 50 give 39 to 51. Returns null when there is no maneuver
     * data or no road.
     */
    public BoundingBox getBoundingBox() {
        if (maneuverData == null || maneuverData.getRoad() == null) {
            return null;
        }
        double botLatitude = maneuverData.getRoad().getMinLatitude();
        double topLatitude = maneuverData.getRoad().getMaxLatitude();
        double leftLatitude = maneuverData.getRoad().getMinLongitude();
        double rightLatitude = maneuverData.getRoad().getMaxLongitude();

        double newLeftLatitude;
        double newRightLatitude;
        double delta = rightLatitude - leftLatitude;
        // A longitude span over 180 is treated as a box that wraps the meridian. For example, with
        // min -170 and max 170, the shifted values are 10 and -10, the pad is 20/10 = 2, and the
        // result runs from 168 west edge to -168 east edge.
        if (delta > 180.00) {
            // the box crosses the 180th meridian
            rightLatitude -= 180;
            leftLatitude += 180;
            newLeftLatitude = rightLatitude - (leftLatitude - rightLatitude) / 10.00;
            newLeftLatitude += 180;
            newRightLatitude = leftLatitude + (leftLatitude - rightLatitude) / 10.00;
            newRightLatitude -= 180;
        } else {
            newLeftLatitude = leftLatitude - delta / 10.00;
            newRightLatitude = rightLatitude + delta / 10.00;
        }
        double deltaLatitude = (topLatitude  - botLatitude) / 10.00;
        double newTopLatitude = topLatitude + deltaLatitude;
        double newBotLatitude = botLatitude - deltaLatitude;

        // The first corner gets the padded minimum latitude and the second gets the padded
        // maximum, as passed here.
        Coordinates topLeft = new Coordinates(newBotLatitude, newLeftLatitude);
        Coordinates bottomRight = new Coordinates(newTopLatitude, newRightLatitude);

        return new BoundingBox(topLeft, bottomRight);
    }

    /**
     * @return the command string
     */
    public String getCommand() {
        // Without maneuver data, an empty command is returned instead of null.
        if (maneuverData != null) {
            return maneuverData.getCommand();
        }
        return "";
    }

    /**
     * @return primary name of the current road
     */
    public String getCurrentRoadPrimaryName() {
        // Requires maneuverData. Returns an empty name when the maneuver has no start point.
        if (maneuverData.getStartPoint() == null)
            return "";
        return maneuverData.getStartPoint().getPrimary();
    }

    /**
     * @return secondary name of the current road
     */
    public String getCurrntRoadSecondaryName() {
        if (maneuverData.getStartPoint() == null)
            return "";
        return maneuverData.getStartPoint().getSecondary();
    }

    /**
     * @return the description for this maneuver
     */
    public String getDescription() {
        try {
            // Step text has its span tags removed and then its break tags removed, and the result
            // is stored so later calls reuse it.
            if (description == "" && routeText != null) {
                description = StringUtils2.stripBreakTags(StringUtils2.stripSpanTags(routeText.getStepText(maneuverId, false)));
            }
        } catch (Exception e) {
            ;
        }

        return description;
    }

    /**
     * @return distance for this maneuver
     */
    public double getDistance() {
        if (maneuverData == null) {
            return 0;
        }
        return maneuverData.getDistance();
    }

    /**
     * @return string holding exit number if available to reach destination
     */
    public String getExitNumber() {
        // Returns an empty string when there is no end point or it has no exit number. Requires
        // maneuverData.
        if (maneuverData.getEndPoint() != null && maneuverData.getEndPoint().getExitNumber() != null)
            return maneuverData.getEndPoint().getExitNumber();
        return "";
    }

    /**
     * @return formatted description for this maneuver
     */
    public String getFormattedDescription() {
        // Unlike getDescription, only break tags are removed here, span tags are kept, and nothing
        // is cached.
        if (routeText != null) {
            return StringUtils2.stripBreakTags(routeText.getStepText(maneuverId, false));
        }
        return "";
    }

    /**
     * @return turn direction for this maneuver
     */
    public ManeuverCode getManeuverCode() {
        // Returns null for any command that has no key in maneuverMap.
        return maneuverMap.get(getCommand());
    }

    public int getManeuverID() {
        return maneuverId;
    }

    /**
     * @return the point in the route where this maneuver is located
     */
    public Coordinates getPoint() {
        if (maneuverData != null) {
            // The -999 pair marks a maneuver with no data, the same sentinel Location uses for a
            // missing heading.
            return new Coordinates(maneuverData.getStartLocation().lat, maneuverData.getStartLocation().lon);
        }
        return new Coordinates(-999.0 ,-999.0);
    }

    public Coordinates[] getPolyline() {
        if (polyline == null) {
            // Converted once from the road geometry and then reused. Requires maneuverData.
            polyline = CoordinatesConverter.toCoordinates(maneuverData.getRoad());
        }
        return polyline;
    }

    /**
     * @return name of the road to turn on
     */
    public String getPrimaryStreet() {
        if (maneuverData == null) {
            return "";
        }

        // Any exception, such as a missing route center or end point, falls through to the empty
        // return below.
        try {
            // for the destination maneuver, build the street
            // from the route's address information
            if (maneuverData.isDestination())
            {
                // For the destination, the route center's street is used, and when that street is
                // empty the result is "city, state".
                GeoPoint point = routeText.getCenter().getLocation();
                String pointName = point.getStreet();
                if (pointName.length() == 0)
                {
                    pointName = point.getCity() + ", " + point.getState();
                }
                return pointName;
            }
            else {
                return maneuverData.getEndPoint().getPrimary();
            }
        } catch (Exception e) {
            ;
        }
        return "";
    }

    /**
     * @return routing icon string
     */
    public String getRoutingIcon() {
        // routeText is read before the try block, so it must be non-null. An empty or null segment
        // description falls back to "nc".
        String routingIcon = routeText.getSegmentDescription(maneuverId, 3);
        if (routingIcon == null || routingIcon.length() == 0)
            routingIcon = "nc";
        
        try {
            // for destination, if no icon id by tts
            // set it to be "nc"
            if (maneuverData.isDestination() && !routeText.hasFlag(maneuverId)) {
                routingIcon = "nc";
            }
        }
        catch (Exception e) {
            routingIcon = "";
        }

        return routingIcon;
    }

    /**
     * @return routing TTF string
     */
    public String getRoutingTTF() {
        String routingTTF = "";
        try {
            // An empty or null segment name falls back to "y", as does a destination with no flag.
            // Any exception, including a null routeText, yields "".
            routingTTF = routeText.getSegmentName(maneuverId, 19);
            if (routingTTF == null || routingTTF.length() == 0) {
                routingTTF = "y";
            }

            if (maneuverData.isDestination() && !routeText.hasFlag(maneuverId)) {
                routingTTF = "y";
            }
        }
        catch (Exception e) {
            routingTTF = "";
        }
        return routingTTF;
    }

    /**
     * @return secondary street name to turn on
     */
    public String getSecondaryStreet() {
        if (maneuverData != null) {
            // Requires the native maneuver to have an end point.
            return maneuverData.getEndPoint().getSecondary();
        }
        return "";
    }

    /**
     * @return the speed for this maneuver
     */
    public double getSpeed() {
        if (maneuverData == null) {
            return 0;
        }
        return maneuverData.getSpeed();
    }

    /**
     * @return if it should stack advise
     */
    public boolean getStackAdvise() {
        if (maneuverData != null) {
            return maneuverData.getStackAdvise();
        }
        return false;
    }

    /**
     * @return time for this maneuver
     */
    public double getTime() {
        if (maneuverData != null) {
            // Returns the native distance-to-next value. When it has no route information,
            // ManeuverList adds these values together to get its total trip time.
            return maneuverData.getDistanceToNext();
        }
        return 0;
    }

    /**
     * @return the traffic delay for this maneuver, 0 if there is no maneuver data
     */
    public double getTrafficDelay() {
        if (maneuverData != null) {
            // When ManeuverList has no route information, it sums this value over all maneuvers to
            // get its total delay.
            return maneuverData.getTotalDelay();
        }
        return 0;
    }

    /**
     * @return a list with all of the traffic events found for this maneuver
     */
    public List<TrafficEvent> getTrafficEvents() {
        // Returns the stored list itself, which is null if the constructor was given null.
        return trafficEvents;
    }
}
