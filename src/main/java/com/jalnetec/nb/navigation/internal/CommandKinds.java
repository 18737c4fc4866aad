package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Polyline2;

import evridor.sdk.AudioProperty;
import evridor.sdk.GeoUtils;
import evridor.sdk.LocationFix;
import evridor.sdk.Maneuver;
import evridor.sdk.NavigationConfig;
import evridor.sdk.RoadClassProfile;
import evridor.sdk.RouteInfo2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Maneuver command helpers: the command kind (the index of the road class profile), command
 * classes, heading comparisons, prompt play times and distance/time totals along the route.
 */
public final class CommandKinds {
    /**
     * Kinds by keyword description (NavigationConfig); commands without one get KIND_OTHER. Highway 2 and destination 3
     * per callers, origin 4 (the off-route "OR." step uses profile 4); merge shares the highway profile's road class.
     */
    private static final String[] KIND_NAMES = { "normal", "keep", "highway", "destination", "origin", "merge" };
    public static final short KIND_OTHER = 6;

    private CommandKinds() {
    }

    public static short classifyCommand(Hashtable table, String command) {
        Object description = command == null ? null : table.get(command);
        for (short i = 0; i < KIND_NAMES.length; i++) {
            if (KIND_NAMES[i].equals(description)) {
                return i;
            }
        }
        return KIND_OTHER;
    }

    /** 2 for highway commands (exits), 3 for destinations. */
    public static short getCommandType(String command) {
        return classifyCommand(NavigationConfig.getInstance().getKeywordDescriptions(), command);
    }

    /** Pass-through steps that need no turn: name change, continue, bridge, tunnel, country border. */
    public static boolean isNonManeuver(String command) {
        return command.startsWith("NC.") || command.startsWith("CO.") || command.startsWith("BE.")
                || command.startsWith("TE.") || command.startsWith("EC.");
    }

    /** Roundabout steps (enter, straight through, exit n). */
    public static boolean isTurnCommand(String command) {
        return command.startsWith("RE.") || command.startsWith("RT.") || command.startsWith("RX.");
    }

    public static boolean isEndCommand(String command) {
        return command.startsWith("DT.");
    }

    /** Highway exits and ramps, whose end point carries the exit pronunciation. */
    public static boolean isPronunCommand(String command) {
        return command.startsWith("EX.") || command.startsWith("ER.");
    }

    public static byte toAnnouncementType(short kind) {
        return (byte) kind;
    }

    public static String getName(byte announcementType) {
        switch (announcementType) {
            case 0: return "PAST";
            case 1: return "TURN";
            case 2: return "PREPARE";
            case 3: return "SHOW_TURN";
            case 4: return "CONTINUE";
            case 5: return "RECALC";
            case 6: return "SOFT_RECALC";
            case 7: return "RECALC_CONFIRM";
            case 8: return "RECALC_TRAFFIC";
            case 10: return "SPEEDING_ALERT";
            case 11: return "SCHOOL_ZONE_ALERT";
            case 20: return "CAMERA";
            case 21: return "CAMERA_SPEEDING";
            case 30: return "TRAFFIC_TRIP_DELAY";
            case 31: return "TRAFFIC_CONGESTION";
            case 32: return "TRAFFIC_IN_CONGESTION";
            case 33: return "TRAFFIC_INCIDENT";
            case 34: return "TRAFFIC_UPDATE";
            default: return "EXTENDED_" + announcementType;
        }
    }

    /** Maneuver positions the announcement processor picks: 2 continue, 4 prepare, 5 turn. */
    public static String manPosName(short manPos) {
        return manPos == 2 ? "continue" : manPos == 4 ? "prepare" : manPos == 5 ? "turn" : String.valueOf(manPos);
    }

    /** True when the headings (degrees) differ by at most tolerance; the difference goes to diff[0]. */
    public static boolean isHeadingWithin(double heading1, double heading2, double tolerance, double[] diff) {
        double d = Math.abs(heading1 - heading2) % 360.0;
        if (d > 180.0) {
            d = 360.0 - d;
        }
        if (diff != null) {
            diff[0] = d;
        }
        return d <= tolerance;
    }

    /** The fix heads along the next segment rather than the current one: it is turning there. */
    public static boolean isApproachingTurn(double segmentHeading, double nextHeading, double fixHeading, double tolerance) {
        return isHeadingWithin(fixHeading, nextHeading, tolerance, null)
                && !isHeadingWithin(fixHeading, segmentHeading, tolerance, null);
    }

    public static boolean isHeadingValid(NavigationConfig config, LocationFix fix) {
        return fix.hasHeading() && fix.getSpeed() >= config.getSpeedThresholdForGpsHeading();
    }

    /** Distance (m) of announcement which (2..9) for profile type at speed: the profile's lead time times the speed. */
    public static double getAnnounceDistance(NavigationConfig config, double speed, short type, short which) {
        return config.getRoadClassProfiles()[type].getTime(which) * speed;
    }

    /** The profile whose road class is the speed category; KIND_OTHER when none has it. */
    public static short getSpeedRange(RoadClassProfile[] table, int speedCategory) {
        for (short i = 0; i < table.length; i++) {
            if (table[i].getRoadClass() == speedCategory) {
                return i;
            }
        }
        return KIND_OTHER;
    }

    /**
     * Error radius of the fix toward its projection on the road: the radius of the fix's accuracy ellipse
     * (horizontal accuracy east-west, vertical north-south) in that bearing; the fix's error radius without one.
     */
    public static double projectionError(LocationFix fix, double projLat, double projLon) {
        double a = fix.getHorizontalAccuracy(), b = fix.getVerticalAccuracy();
        if (!fix.hasAccuracy() || a <= 0 || b <= 0) {
            return fix.getAltitude();
        }
        double[] bearing = { 0 };
        GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(), projLat, projLon, bearing);
        double t = Math.toRadians(bearing[0]);
        return a * b / Math.sqrt(Math.pow(b * Math.sin(t), 2) + Math.pow(a * Math.cos(t), 2));
    }

    /** Traffic color of a delay percentage: above 50 moderate ("Y"), above 75 severe ("R"), as AudioInstructionState speaks it. */
    public static String colorForSpeedPercent(double delayPercent) {
        return delayPercent > 75 ? "R" : delayPercent > 50 ? "Y" : "G";
    }

    /** The playable prompt ids: the "span-" markers that bracket road names are dropped; none for no prompts (getPrompts gives null). */
    public static Vector resolvePrompts(Vector prompts, Hashtable cache) {
        Vector ids = new Vector();
        for (int i = 0; prompts != null && i < prompts.size(); i++) {
            Object id = prompts.elementAt(i);
            if (id != null && !id.toString().startsWith("span-")) {
                ids.addElement(id);
            }
        }
        return ids;
    }

    /** Sum of the prompts' play times in seconds: the cached clip's time, else the route's voice. */
    public static double getPlayTime(Vector ids, Hashtable cache, RouteInfo2 route) {
        double total = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = (String) ids.elementAt(i);
            AudioProperty clip = (AudioProperty) cache.get(id);
            String time = clip != null ? clip.getAudioTime() : ((NavRoute) route).findAudioText(id);
            if (time != null && time.length() > 0) {
                total += Double.parseDouble(time);
            }
        }
        return total;
    }

    /**
     * Distance (dist[0]) and time (time[0] travel, time[1] traffic delay) of the maneuvers after
     * index to the destination; a negative index counts the whole route. Either array may be null.
     */
    public static void computeTotals(NavigationConfig config, NavContext trip, int index, double[] dist, long[] time) {
        RouteInfo2 route = trip.getRoute();
        double d = 0, t = 0, delay = 0;
        for (int i = index < 0 ? 0 : index + 1; i < route.getSegmentCount(); i++) {
            Maneuver m = route.getStep(i);
            d += m.getDistance();
            t += m.getTimeToNext();
            delay += m.getTotalDelay();
        }
        if (dist != null) {
            dist[0] = d;
        }
        if (time != null) {
            time[0] = (long) t;
            time[1] = (long) delay;
        }
    }

    /** Metres from the point remain before the end of segment of the maneuver to the maneuver's end. */
    public static double getRemainingDistance(int maneuver, int segment, double remain, RouteInfo2 route) {
        Polyline2 road = route.getStep(maneuver).getRoad();
        double[] length = new double[1];
        double d = remain;
        for (int i = segment + 1; i < road.getNumSegments(); i++) {
            road.getSegment(i, null, null, length, null);
            d += length[0];
        }
        return d;
    }

    /** Metres from the route start to the point remain before the end of segment of the maneuver. */
    public static double distanceAlongRoute(int maneuver, int segment, double remain, RouteInfo2 route) {
        double d = 0;
        for (int i = 0; i <= maneuver; i++) {
            d += route.getStep(i).getRoad().getLength();
        }
        return d - getRemainingDistance(maneuver, segment, remain, route);
    }

    /** Route step range [range[0], range[1]) of a maneuver: the step and the pass-through steps after it. */
    public static boolean getIndexRange(NavContext trip, int maneuver, int[] range) {
        RouteInfo2 route = trip.getRoute();
        if (route.getStep(maneuver) == null) {
            return false;
        }
        int end = maneuver + 1;
        while (route.getStep(end) != null && isNonManeuver(route.getStep(end).getCommand())) {
            end++;
        }
        range[0] = maneuver;
        range[1] = end;
        return true;
    }
}
