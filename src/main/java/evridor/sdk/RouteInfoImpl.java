/*
 * Exposes one computed route, held in a ServiceRegistry, through the RouteInformation interface,
 * mostly by delegating each getter to the registry's traffic service and converting its types.
 * Remaining distance and time come from the map service, and traffic events come from the POI
 * service. getRouteTrafficSegment colors the route in two steps. First, splitRouteByTraffic walks
 * the deduplicated polyline, inserts interpolated points where congestion events start and end,
 * and records ColorSegments whose index is the polyline size when each color run closes. Then
 * buildTrafficSegments cuts that polyline into per-segment coordinate arrays. Maneuver lists wrap
 * each step with the traffic events starting inside its distance window, and guidance strings are
 * cached lazily in four fields.
 */
package evridor.sdk;

import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.CardinalDirection;
import com.evridor.common.data.ColorSegment;
import com.evridor.common.data.ColorSegment.COLORS;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Maneuver;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteTrafficSegment;
import com.evridor.common.data.TrafficEvent;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.route.RouteInformation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Implementer for the SDK Routing. It provides a set of
 * method that is need to access the routing data. Stores navbuilder route
 * context
 * 
 * The coloring of route material is done here.
 * 
 */
public class RouteInfoImpl implements RouteInformation {
    /**
     * Lazily filled caches for the four guidance strings; a null or blank value counts as not yet
     * loaded, so a blank answer from the service is requested again on the next call.
     */
    private String initialGuidanceFormatted;
    private String startupGuidanceFormatted;
    private String initialGuidanceText;
    private String startupGuidanceText;

    /**
     * Registry for the route; most getters query it on every call rather than copying data at
     * construction.
     */
    private ServiceRegistry route;

    /**
     * Traffic service captured once in the constructor; only getStartupCardinalDirection reads it,
     * while the other methods fetch the service from route each time.
     */
    private RouteInfo2 routeSummary;

    /**
     * The registry must be non-null, since its traffic service is read immediately.
     */
    public RouteInfoImpl(ServiceRegistry route) {
        this.route = route;
        this.routeSummary = route.getTrafficService();
    }

    /**
     * Cuts the colored polyline into one RouteTrafficSegment per ColorSegment, reading each
     * segment's end index as an exclusive bound. The first segment takes points 0..end-1, and
     * every later one starts one point before the previous end, so neighbouring segments share a
     * joint point. Example: polyline P0,S,E,P1,P2 with ends 2, 3, 5 gives [P0,S], [S,E],
     * [E,P1,P2]. Returns null, not an empty list, when either input is null or empty.
     */
    private List<RouteTrafficSegment> buildTrafficSegments(List<Coordinates> polyLineRouteGeo,
                                                           List<ColorSegment> routeSegmentList) {
        List<RouteTrafficSegment> rtSegmentList = null;

        if (polyLineRouteGeo != null && !polyLineRouteGeo.isEmpty() &&
            routeSegmentList != null && !routeSegmentList.isEmpty()) {
            rtSegmentList = new ArrayList<RouteTrafficSegment>();
            ColorSegment previous = null;
            for (ColorSegment segment : routeSegmentList) {
                int size = segment.getEndPointIndex();
                if (previous != null) {
                    // The size counts the shared joint point: end minus previous end plus one,
                    // e.g. 5 - 3 + 1 = 3.
                    size = segment.getEndPointIndex() - previous.getEndPointIndex() + 1;
                }
                Coordinates[] geoPoints = new Coordinates[size];
                int counter = 0;
                int start = previous == null ? 0 : previous.getEndPointIndex() - 1;
                for (int element = start; element < segment.getEndPointIndex(); element++, counter++) {
                    geoPoints[counter] = polyLineRouteGeo.get(element);
                }
                rtSegmentList.add(new RouteTrafficSegment(geoPoints, segment));
                previous = segment;
            }
        }
        return rtSegmentList;
    }

    /**
     * Selects the events whose startFromTrip lies in the half-open window [distanceRemaining,
     * distanceRemaining + distance) of the step, so an event starting exactly at the upper bound
     * is not taken. Example: a step with distanceRemaining 500 and distance 200 takes events
     * starting from 500 up to but not including 700. The list elements must be non-null, and the
     * input list is left unchanged.
     */
    private List<TrafficEvent> eventsWithinManeuver(evridor.sdk.Maneuver step, List<TrafficEvent> events) {
        List<TrafficEvent> trafficEventsOnStep = new ArrayList<TrafficEvent>();
        for (int i = 0; i < events.size(); i++) {
            TrafficEvent te = events.get(i);
            if (te.getStartFromTrip() >= step.getDistanceRemaining() &&
                te.getStartFromTrip() < step.getDistanceRemaining() + step.getDistance()) {
                trafficEventsOnStep.add(te);
            }
        }
        return trafficEventsOnStep;
    }

    /**
     * Wraps each raw event in the SDK TrafficEvent type, keeping array order; a null array yields
     * an empty list, so callers never receive null.
     */
    private List<TrafficEvent> toTrafficEvents(com.jalnetec.nb.data.TrafficEvent[] events) {
        ArrayList<TrafficEvent> trafficEvents = new ArrayList<TrafficEvent>();
        if (events != null) {
            for (com.jalnetec.nb.data.TrafficEvent event : events) {
                trafficEvents.add(new TrafficEvent(event));
            }
        }
        return trafficEvents;
    }

    /**
     * Fills polyLineRouteGeo and routeSegmentList, which act as output parameters, from the route
     * points and the congestion events. Distances along the polyline are summed with
     * GeoMath.losDistance, and each event's start and end, measured from the trip start, become
     * points by linear interpolation inside the interval that holds them. Each ColorSegment stores
     * the polyline size at its creation, which is the exclusive end of its run: green before an
     * event, the severity color across it, green again for the tail. The point cursor only moves
     * forward, so events are expected in increasing start order.
     */
    public static void splitRouteByTraffic(List<TrafficEvent> trafficEventList,
                                           Coordinates[] coordsArr,
                                           List<Coordinates> polyLineRouteGeo,
                                           List<ColorSegment> routeSegmentList) {
        // Duplicates are removed before measuring, so repeated consecutive points do not create
        // zero-length intervals that interpolation would divide by. A LinkedHashSet keeps the
        // first occurrence of each point, and this also applies to a point revisited later in the
        // route.
        Coordinates[] tempCoordsArr = removeDuplicateCoordinates(coordsArr);

        int routeSize = tempCoordsArr.length;

        // With a null output list nothing is written; polyLineRouteGeo is cleared first so that
        // points from an earlier call are not kept.
        if (polyLineRouteGeo != null && routeSegmentList != null) {
            // initialize the list
            polyLineRouteGeo.clear();

            int trafficEventListSize = trafficEventList.size();
            // index of the point already added as the end of a traffic event
            int lastTrafficEventIndex = -1;
            // route distance from start to the beginning (previous) and
            // to the end (sum) of the current interval, in meters
            double previous = 0, sum = 0;
            // Index of the first point of the interval being examined; it carries over from one
            // event to the next, so each later event resumes where the previous one ended.
            int startPoint = 0;
            for (int trafficEventIndex = 0; trafficEventIndex < trafficEventListSize;
                    trafficEventIndex++) {
                TrafficEvent trafficEvent = trafficEventList.get(trafficEventIndex);
                if (trafficEvent != null) {
                    // Only congestion events produce colored runs; other types leave the walk and
                    // the cursor untouched.
                    if (trafficEvent.getType() != TrafficEvent.TYPE_CONGESTION) {
                        continue;
                    }
                }
                int currentSeverity = trafficEvent.getSeverity();
                double trafficStartPosition = trafficEvent.getStartFromTrip();
                // The end position is the start plus the event length, compared against the same
                // summed interval distances.
                double trafficEndPosition = trafficStartPosition + trafficEvent.getLength();

                // Each pass examines the interval from point index to index+1. The loop ends when
                // the event has been placed (break) or when no full interval remains.
                while (startPoint + 1 < routeSize) {
                    int index = startPoint;
                    // we add current point if necessary
                    if (index != lastTrafficEventIndex) {
                        polyLineRouteGeo.add(new Coordinates(tempCoordsArr[index].getLatitude(),
                                                             tempCoordsArr[index].getLongitude()));
                    }
                    double interval =
                        GeoMath.losDistance(tempCoordsArr[index].getLatitude(),
                                            tempCoordsArr[index].getLongitude(),
                                            tempCoordsArr[index + 1].getLatitude(),
                                            tempCoordsArr[index + 1].getLongitude(),
                                            null);

                    // Distance bookkeeping advances only on the first visit to an interval. When a
                    // second event falls in an interval already measured, previous and sum still
                    // bracket it.
                    if (index != lastTrafficEventIndex) {
                        previous = sum;
                        sum += interval;
                    }

                    // On a first visit this equals sum; it is the trip distance at which the
                    // current interval ends.
                    double currentIntervalEnd = previous + interval;

                    // The interpolation fraction (start - previous) / interval is applied
                    // separately to latitude and longitude. Example: a 100 m interval beginning at
                    // trip distance 0 and an event start of 30 give a point 0.3 of the way from
                    // point index to index+1.
                    if (trafficStartPosition < currentIntervalEnd) {
                        // creates point inside current interval
                        Coordinates trafficStartCoordinates = new Coordinates(tempCoordsArr[index].getLatitude() +
                                                                              (trafficStartPosition -
                                                                               previous) /
                                                                              interval *
                                                                              (tempCoordsArr[index +
                                                                                             1].getLatitude() -
                                                                               tempCoordsArr[index].getLatitude()),
                                                                              tempCoordsArr[index].getLongitude() +
                                                                              (trafficStartPosition -
                                                                               previous) /
                                                                              interval *
                                                                              (tempCoordsArr[index +
                                                                                             1].getLongitude() -
                                                                               tempCoordsArr[index].getLongitude()));
                        polyLineRouteGeo.add(trafficStartCoordinates);

                        // segment before the traffic event
                        ColorSegment.COLORS segmentColor = ColorSegment.COLORS.GREEN;

                        // Closes the green run at the current polyline size, so the run includes
                        // the interpolated start point, which the event's run also begins from.
                        ColorSegment routeColorSegment =
                            new ColorSegment(polyLineRouteGeo.size(),
                                             segmentColor.ordinal());
                        routeSegmentList.add(routeColorSegment);

                        // traffic end is in the current interval too
                        if (trafficEndPosition < currentIntervalEnd) {
                            // Continuing the example, a length of 40 puts the end at 70, which is
                            // 0.7 of the way along. The polyline P0,S,E then yields a green end of
                            // 2 and a severity end of 3.
                            Coordinates trafficEndCoordinates = new Coordinates(tempCoordsArr[index].getLatitude() +
                                                                                (trafficEndPosition -
                                                                                 previous) /
                                                                                interval *
                                                                                (tempCoordsArr[index +
                                                                                               1].getLatitude() -
                                                                                 tempCoordsArr[index].getLatitude()),
                                                                                tempCoordsArr[index].getLongitude() +
                                                                                (trafficEndPosition -
                                                                                 previous) /
                                                                                interval *
                                                                                (tempCoordsArr[index +
                                                                                               1].getLongitude() -
                                                                                 tempCoordsArr[index].getLongitude()));
                            polyLineRouteGeo.add(trafficEndCoordinates);

                            COLORS color = severityColor(currentSeverity);

                            ColorSegment trafficColorSegment =
                                new ColorSegment(polyLineRouteGeo.size(), color.ordinal());
                            routeSegmentList.add(trafficColorSegment);
                            // Remembering index keeps the cursor on this interval, so a following
                            // event inside the same interval neither adds point index again nor
                            // advances previous and sum again.
                            lastTrafficEventIndex = index;

                            break;
                        }
                        // The event runs past this interval, so whole intervals are appended one
                        // by one, starting with the next point, until the interval holding the end
                        // is found.
                        if (trafficEndPosition > currentIntervalEnd) {
                            // add complete intervals until the traffic end is reached
                            int lastAddedIndex = lastTrafficEventIndex;
                            int first = index + 1;
                            while (true) {
                                // No interval remains, so the walk stops without emitting the
                                // event's colored run. The remaining points are left to the tail
                                // loop and the final green segment.
                                if (first + 1 >= routeSize) {
                                    startPoint = first;
                                    lastTrafficEventIndex = lastAddedIndex;
                                    break;
                                }
                                polyLineRouteGeo.add(new Coordinates(tempCoordsArr[first].getLatitude(),
                                                                     tempCoordsArr[first].getLongitude()));

                                double last =
                                    GeoMath.losDistance(tempCoordsArr[first].getLatitude(),
                                                        tempCoordsArr[first].getLongitude(),
                                                        tempCoordsArr[first +
                                                                      1].getLatitude(),
                                                        tempCoordsArr[first +
                                                                      1].getLongitude(),
                                                        null);

                                // Trip distance at the end of interval first; sum holds the
                                // distance at its start.
                                double current = sum + last;

                                // The end falls inside interval first, so the end point is
                                // interpolated with the fraction (end - sum) / last.
                                if (trafficEndPosition < current) {
                                    Coordinates trafficEndPositionCoordinates =
                                        new Coordinates(tempCoordsArr[first].getLatitude() +
                                                        (trafficEndPosition -
                                                         sum) /
                                                        last *
                                                        (tempCoordsArr[first +
                                                                       1].getLatitude() -
                                                         tempCoordsArr[first].getLatitude()),
                                                        tempCoordsArr[first].getLongitude() +
                                                        (trafficEndPosition -
                                                         sum) /
                                                        last *
                                                        (tempCoordsArr[first +
                                                                       1].getLongitude() -
                                                         tempCoordsArr[first].getLongitude()));

                                    polyLineRouteGeo.add(trafficEndPositionCoordinates);

                                    COLORS color = severityColor(currentSeverity);

                                    ColorSegment trafficColorSegment =
                                        new ColorSegment(polyLineRouteGeo.size(),
                                                         color.ordinal());
                                    routeSegmentList.add(trafficColorSegment);

                                    // The cursor moves to interval first, whose start point is
                                    // already in the polyline, and previous and sum are set to its
                                    // bounds for the next event.
                                    startPoint = first;
                                    lastTrafficEventIndex = first;
                                    previous = sum;
                                    sum = current;

                                    // continue to next event
                                    break;
                                }
                                // Exact floating-point equality: the end coincides with point
                                // first+1, which is added as it is instead of being interpolated.
                                if (trafficEndPosition == current) {
                                    /*** this point is end ***/
                                    Coordinates trafficEndPositionCoordinates =
                                        new Coordinates(tempCoordsArr[first + 1].getLatitude(),
                                                        tempCoordsArr[first + 1].getLongitude());

                                    polyLineRouteGeo.add(trafficEndPositionCoordinates);

                                    COLORS color = severityColor(currentSeverity);

                                    ColorSegment trafficColorSegment =
                                        new ColorSegment(polyLineRouteGeo.size(),
                                                         color.ordinal());
                                    routeSegmentList.add(trafficColorSegment);

                                    // The cursor moves to point first+1, which was just added, and
                                    // marking it makes the next pass skip adding it again.
                                    startPoint = first + 1;
                                    lastTrafficEventIndex = first + 1;
                                    previous = current;
                                    sum = current + last;
                                    break;
                                }
                                /*** pass this point too ***/
                                lastAddedIndex = first;
                                previous = sum;
                                sum = current;
                                first++;
                            }
                            // Ends the point walk for this event; the for loop moves on to the
                            // next event.
                            break;
                        }
                        // traffic end and interval end are same point
                        if (trafficEndPosition == currentIntervalEnd) {
                            // The interval's end point doubles as the event end, so no
                            // interpolation is needed; the cursor moves onto that point and marks
                            // it as already added.
                            Coordinates trafficEndPositionCoordinates =
                                new Coordinates(tempCoordsArr[index + 1].getLatitude(),
                                                tempCoordsArr[index +
                                                              1].getLongitude());

                            startPoint = index + 1;
                            lastTrafficEventIndex = startPoint;
                            polyLineRouteGeo.add(trafficEndPositionCoordinates);

                            COLORS color = severityColor(currentSeverity);

                            ColorSegment trafficColorSegment =
                                new ColorSegment(polyLineRouteGeo.size(),
                                                 color.ordinal());
                            routeSegmentList.add(trafficColorSegment);

                            previous = sum;
                            sum += interval;

                            break;
                        }
                    } else {
                        // The event starts exactly at the end of this interval. That end point
                        // closes the green run, and the walk continues on the next interval, where
                        // the event begins at that point's position.
                        if (trafficStartPosition == currentIntervalEnd) {
                            Coordinates trafficStartCoordinates =
                                new Coordinates(tempCoordsArr[index + 1].getLatitude(),
                                                tempCoordsArr[index +
                                                              1].getLongitude());
                            polyLineRouteGeo.add(trafficStartCoordinates);

                            startPoint = index + 1;
                            lastTrafficEventIndex = startPoint;

                            COLORS color = ColorSegment.COLORS.GREEN;

                            ColorSegment trafficColorSegment =
                                new ColorSegment(polyLineRouteGeo.size(),
                                                 color.ordinal());
                            routeSegmentList.add(trafficColorSegment);

                            previous = sum;
                            sum += interval;

                            continue;
                        }
                        // The event starts beyond this interval, so the walk advances to the next
                        // one without emitting any marker.
                        startPoint = index + 1;
                    }

                }

            }


            // add rest of the points of the track
            for (int index = startPoint; index < routeSize; index++) {
                if (index != lastTrafficEventIndex) {
                    polyLineRouteGeo.add(new Coordinates(tempCoordsArr[index].getLatitude(),
                                                         tempCoordsArr[index].getLongitude()));
                }
            }

            // create the default segment
            COLORS color = ColorSegment.COLORS.GREEN;

            // The closing green run always ends at the final polyline size, so the segment list is
            // never empty when output lists were given; for an empty route its end index is 0.
            ColorSegment trafficColorSegment =
                new ColorSegment(polyLineRouteGeo.size(), color.ordinal());
            routeSegmentList.add(trafficColorSegment);

        }

    }

    /**
     * Rejects null steps, steps without a command, and commands with that prefix. In this class it
     * is used only to pick the first maneuver of an upcoming list on a route that is not partial.
     */
    private boolean isNavigableManeuver(evridor.sdk.Maneuver step) {
        // steps whose command starts with "NC." are skipped
        if (step == null) {
            return false;
        }
        if (step.getCommand() == null) {
            return false;
        }
        if (step.getCommand().startsWith("NC.")) {
            return false;
        }
        return true;
    }

    /**
     * Order-preserving deduplication based on Coordinates.equals and hashCode; the result may be
     * shorter than the input but keeps each point at its first position.
     */
    private static Coordinates[] removeDuplicateCoordinates(Coordinates[] geoCoordinatesArr) {
        Set<Coordinates> tempCoordinatesList = new LinkedHashSet<Coordinates>();
        for (int i = 0; i < geoCoordinatesArr.length; i++) {
            tempCoordinatesList.add(geoCoordinatesArr[i]);
        }
        return tempCoordinatesList.toArray(new Coordinates[tempCoordinatesList.size()]);
    }

    /**
     * Walks the steps from the last one backwards, summing their distances, and returns the first
     * index at which the distance from that step to the route end reaches remainingDistance.
     * Example: distances 100, 200, 300 and a remaining distance of 400 give 300 at index 2, then
     * 500 at index 1, so 1 is returned. Null steps are skipped, and -1 means the steps together
     * are shorter than remainingDistance or there are no steps.
     */
    private int findManeuverIndex(double remainingDistance) {
        int maneuverIndex;

        int idx; // init index to the lastone
        double distance;

        maneuverIndex = -1;

        distance = 0;
        for (idx = route.getTrafficService().getSegmentCount() - 1; idx >= 0; idx--) {
            evridor.sdk.Maneuver step = route.getTrafficService().getStep(idx);

            if (step == null) {
                continue;
            }

            distance += step.getDistance();

            if (distance >= remainingDistance) {
                maneuverIndex = idx;
                break;
            }
        }

        return maneuverIndex;

    }

    /**
     * Severity 1 maps to yellow and 2 to red; 0 and every other value, negative ones included,
     * fall back to green.
     */
    private static COLORS severityColor(int severity_level) {
        COLORS color;

        switch (severity_level) {
        case 0:
            color = COLORS.GREEN;
            break;
        case 1:
            color = COLORS.YELLOW;
            break;
        case 2:
            color = COLORS.RED;
            break;
        default:
            color = COLORS.GREEN;
        }
        return color;
    }

    public ServiceRegistry getRouteContext() {
        return route;
    }

    /**
     * Builds a box from the coordinates of the first two legs only, padded by a tenth of the span
     * on every side; fewer than two legs give null. Example: latitudes 10 and 20 give 9 to 21.
     * Identical points give a zero-size box.
     */
    @Override
    public BoundingBox getBoundingBox() {
        if (route.getTrafficService().getLegs().length < 2) {
            return null;
        }

        double laMax =
            Math.max(route.getTrafficService().getLegs()[0].getLatitude(), route.getTrafficService().getLegs()[1].getLatitude());
        double laMin =
            Math.min(route.getTrafficService().getLegs()[0].getLatitude(), route.getTrafficService().getLegs()[1].getLatitude());
        double loMax =
            Math.max(route.getTrafficService().getLegs()[0].getLongitude(), route.getTrafficService().getLegs()[1].getLongitude());
        double loMin =
            Math.min(route.getTrafficService().getLegs()[0].getLongitude(), route.getTrafficService().getLegs()[1].getLongitude());

        double oldLoMax, oldLoMin;

        // A longitude span over 180 degrees is treated as crossing the antimeridian. Example:
        // longitudes 170 and -170 give a wrapped span of 20, a padding of 2, and the edges loMin
        // 168 and loMax -168, so loMin ends up above loMax.
        if (loMax - loMin > 180) {
            oldLoMin = loMin;
            oldLoMax = loMax;
            loMin = oldLoMax - 180;
            loMax = oldLoMin + 180;
            double d = (loMax - loMin) / 10;
            loMin = loMin - d + 180;
            loMax = loMax + d - 180;
        } else {
            double d = (loMax - loMin) / 10;
            loMin = loMin - d;
            loMax = loMax + d;
        }
        double d = (laMax - laMin) / 10;
        laMin = laMin - d;
        laMax = laMax + d;


        Coordinates bottomLeft;
        Coordinates topRight;
        bottomLeft = new Coordinates(laMin, loMin);
        topRight = new Coordinates(laMax, loMax);
        return new BoundingBox(bottomLeft, topRight);
    }

    @Override
    public double getDelay() {
        return route.getTrafficService().getStepDistance(0);
    }

    @Override
    public Place getDestination() {
        return new Place(route.getTrafficService().getCenter());
    }

    @Override
    public double getDistance() {
        return route.getTrafficService().getTotalDistance();
    }

    /**
     * A missing status gives an empty string instead of null; the same rule applies to the
     * secondary name below.
     */
    @Override
    public String getFirstMajorRoadPrimaryName() {
        if (route.getTrafficService().getStatus() == null)
            return "";
        else {
            return route.getTrafficService().getStatus().getPrimary();
        }
    }

    @Override
    public String getFirstMajorRoadSecondaryName() {
        if (route.getTrafficService().getStatus() == null)
            return "";
        else {
            return route.getTrafficService().getStatus().getSecondary();

        }
    }

    /**
     * The text is fetched once and cached, and a null or blank cached value triggers another
     * fetch. It is returned as the service gives it, while getInitialGuidanceText strips span and
     * break tags from the same step text.
     */
    @Override
    public String getInitialGuidanceFormattedText() {
        if (initialGuidanceFormatted == null || initialGuidanceFormatted.trim().length() == 0)
            this.initialGuidanceFormatted = route.getTrafficService().getStepText(-6,
                            false);
        return initialGuidanceFormatted;
    }

    @Override
    public String getInitialGuidanceText() {
        if (initialGuidanceText == null || initialGuidanceText.trim().length() == 0)
            this.initialGuidanceText =
                    StringUtils2.stripBreakTags(StringUtils2.stripSpanTags(route.getTrafficService()
                            .getStepText(-6, false)));

        return initialGuidanceText;
    }

    @Override
    public Object getInternalObject() {
        return route.getTrafficService();
    }

    /**
     * A missing summary point yields null; otherwise its latitude and longitude are copied into a
     * new Coordinates.
     */
    @Override
    public Coordinates getLabelPoint() {
        com.jalnetec.nb.data.LatLon labelPoint = route.getTrafficService().getSummary();
        if (labelPoint == null) {
            return null;
        }
        return new Coordinates(labelPoint.getLatitude(), labelPoint.getLongitude());
    }

    /**
     * Builds one Maneuver per non-null step from getManeuver and keeps the step position i as its
     * index, so indexes skip positions where a step was null. Traffic events are fetched once and
     * shared out per step by eventsWithinManeuver. Returns null when the registry or its traffic
     * service is missing. When tracing is enabled, the call is logged with code 0 before the work
     * and code 1 after it.
     */
    @Override
    public ManeuverList getManeuverList() {
        int i;
        int stepCount;
        ObjectPair op;
        evridor.sdk.Maneuver nbStep;

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                                      "RouteInformationImpl.getManeuverList()", "");
        }

        if (route == null || route.getTrafficService() == null) {
            return null;
        }

        stepCount = route.getTrafficService().getSegmentCount();

        Vector<Maneuver> maneuverList = new Vector<Maneuver>(stepCount);

        List<TrafficEvent> trafficEvents = getTrafficEvents();

        for (i = 0; i < stepCount; i += 1) {
            // op saves the nb step and trip/route info for the method to use
            nbStep = route.getTrafficService().getManeuver(i);
            if (nbStep == null) {
                continue;
            }
            op = new ObjectPair(nbStep, route.getTrafficService());
            maneuverList.addElement(new Maneuver(i, eventsWithinManeuver(nbStep,
                                                                         trafficEvents), op));
        }

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                                      "RouteInformationImpl.getManeuverList()", "");
        }

        return new ManeuverList(maneuverList, this);
    }

    @Override
    public Place getOrigin() {
        return new Place(route.getTrafficService().getStartPoint());
    }

    @Override
    public byte[] getPathDescriptor() {
        return route.getTrafficService().getPathDescriptor();
    }

    @Override
    public Coordinates[] getPolyline() {
        return CoordinatesConverter.toCoordinatesArray(route.getTrafficService().getTolls());
    }

    /**
     * Remaining values come from the map service, not the traffic service; the time is that
     * service's timestamp widened to double.
     */
    @Override
    public double getRemainingDistance() {
        return route.getMapService().getDistance();
    }

    @Override
    public double getRemainingTime() {
        return (double) route.getMapService().getTimestamp();
    }

    @Override
    public String getRouteDescription() {
        return route.getTrafficService().getRouteDescription();
    }

    @Override
    public short getRouteError() {
        return route.getTrafficService().getRouteError();
    }

    /**
     * Gets the route ID byte array.
     * 
     * @return route ID byte array.
     */
    @Override
    public byte[] getRouteID() {
        return route.getTrafficService().getRouteID();
    }

    /**
     * Collects route flags from several sources. hasKind codes 0, 2, 1, 4 and 3 feed the HOV,
     * highway, toll, ferry and unpaved flags in that order, and isTolled feeds congestion.
     * Incident impacts set accident and construction, command prefixes set entering-country and
     * private-road, and warning types set the closures. The result is an EnumSet that is never
     * null and is empty when nothing matches.
     */
    @Override
    public Set<RouteProperty> getRouteProperties() {
        // request service for corresponding properties
        boolean isExpandedForTransit =
            route.getTrafficService().hasKind((byte) 0);

        boolean isHighWay = route.getTrafficService().hasKind((byte) 2);

        boolean isToll = route.getTrafficService().hasKind((byte) 1);

        boolean isFerry = route.getTrafficService().hasKind((byte) 4);

        boolean isUnpaved = route.getTrafficService().hasKind((byte) 3);

        boolean isCongestion = route.getTrafficService().isTolled();

        int stepCount = route.getTrafficService().getSegmentCount();

        boolean isAccident = false;
        boolean isConstruction = false;
        // check for Accident, Construction
        for (int i = 0; i < stepCount; i++) {
            // Scanning stops once both flags are set, since later steps cannot change them.
            if (isAccident && isConstruction)
                break;
            evridor.sdk.Maneuver s = route.getTrafficService().getStep(i);
            if (s == null) {
                continue;
            }
            // Lane entries are cast to TrafficIncident2. Impact 1 sets the accident flag, impacts
            // 5 or 6 set the construction flag, and other values are ignored.
            Vector lanes = s.getLanes();
            if (lanes != null) {
                for (int j = 0; j < lanes.size(); j++) {
                    int impact = ((com.jalnetec.nb.data.TrafficIncident2) lanes.get(j)).getImpact();
                    if (impact == 1) {
                        isAccident = true;
                    } else if (impact == 5 ||
                               impact == 6) {
                        isConstruction = true;
                    }
                }
            }
        }

        // check for country Entering, Private Road
        boolean isEnteringCountry = false;
        boolean isPrivateRoad = false;
        for (int i = 0; i < stepCount; i++) {
            if (isEnteringCountry && isPrivateRoad)
                break;

            evridor.sdk.Maneuver s = route.getTrafficService().getStep(i);
            if (s == null) {
                continue;
            }
            // The command prefix "EC." sets the entering-country flag and "NR." sets the
            // private-road flag; steps without a command are ignored.
            if (s.getCommand() != null && s.getCommand().startsWith("EC.")) {
                isEnteringCountry = true;
            }
            if (s.getCommand() != null && s.getCommand().startsWith("NR.")) {
                isPrivateRoad = true;
            }
        }

        boolean hasClosure = false, hasSeasonalClosure = false;

        // Warnings are cast to RegionDescriptor and matched on their exact, case-sensitive type
        // string.
        Vector warnings = route.getTrafficService().getWarnings();
        if (warnings != null && warnings.size() > 0) {
            for (int i = 0; i < warnings.size(); i++) {
                com.jalnetec.nb.navigation.internal.RegionDescriptor warning =
                    (com.jalnetec.nb.navigation.internal.RegionDescriptor) warnings.get(i);
                if ("closure".equals(warning.getType())) {
                    hasClosure = true;
                }
                if ("seasonal-closure".equals(warning.getType())) {
                    hasSeasonalClosure = true;
                }
            }
        }

        Set<RouteProperty> properties = EnumSet.noneOf(RouteProperty.class);
        if (isExpandedForTransit) {
            properties.add(RouteProperty.HOV);
        }

        if (isHighWay) {
            properties.add(RouteProperty.HIGHWAY);
        }

        if (isToll) {
            properties.add(RouteProperty.TOLL_ROAD);
        }

        if (isFerry) {
            properties.add(RouteProperty.FERRY);
        }
        if (isUnpaved) {
            properties.add(RouteProperty.UNPAVED_ROAD);
        }
        if (isCongestion) {
            properties.add(RouteProperty.CONGESTION);
        }
        if (isAccident) {
            properties.add(RouteProperty.ACCIDENT);
        }
        if (isConstruction) {
            properties.add(RouteProperty.CONSTRUCTION);
        }

        if (isEnteringCountry) {
            properties.add(RouteProperty.ENTERING_COUNTRY);
        }
        if (isPrivateRoad) {
            properties.add(RouteProperty.PRIVATE_ROAD);
        }
        if (hasClosure) {
            properties.add(RouteProperty.CLOSURE);
        }
        if (hasSeasonalClosure) {
            properties.add(RouteProperty.SEASONAL_CLOSURE);
        }
        return properties;

    }

    /**
     * Fresh lists are passed to splitRouteByTraffic as output parameters and then sliced. The
     * traffic events and the polyline are fetched anew on every call, and the result is null when
     * the polyline is empty.
     */
    @Override
    public List<RouteTrafficSegment> getRouteTrafficSegment() {
        List<Coordinates> polyLineRouteGeo = new ArrayList<Coordinates>();
        List<ColorSegment> routeSegmentList = new ArrayList<ColorSegment>();
        splitRouteByTraffic(getTrafficEvents(), getPolyline(), polyLineRouteGeo, routeSegmentList);
        return buildTrafficSegments(polyLineRouteGeo, routeSegmentList);
    }

    /**
     * Matches the cached service's getLocale value case-insensitively against the eight compass
     * names. Any other value, including null, gives UNKNOWN, because equalsIgnoreCase returns
     * false for null.
     */
    @Override
    public CardinalDirection getStartupCardinalDirection() {
        if ("north".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.NORTH;
        }else if ("northeast".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.NORTH_EAST;
        }else if ("east".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.EAST;
        }else if ("southeast".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.SOUTH_EAST;
        }else if ("south".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.SOUTH;
        }else if ("southwest".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.SOUTH_WEST;
        }else if ("west".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.WEST;
        }else if ("northwest".equalsIgnoreCase(routeSummary.getLocale())){
            return CardinalDirection.NORTH_WEST;
        }else{
            return CardinalDirection.UNKNOWN;
        }
    }

    /**
     * When the route is not optimized, an empty string is returned without touching the cache;
     * otherwise the text is fetched once and cached in the same way as the initial guidance.
     */
    @Override
    public String getStartupGuidanceFormattedText() {
        if (!route.getTrafficService().isOptimized())
            return "";

        else {
            if (startupGuidanceFormatted == null ||
                startupGuidanceFormatted.trim().length() == 0)
                startupGuidanceFormatted =
                        route.getTrafficService().getStepText(-3,
                                                                  false);
            return startupGuidanceFormatted;
        }
    }

    /**
     * Uses the same caching as the formatted variant, with span and break tags stripped from the
     * fetched text.
     */
    @Override
    public String getStartupGuidanceText() {
        if (!route.getTrafficService().isOptimized())
            return "";

        else {
            if (startupGuidanceText == null ||
                startupGuidanceText.trim().length() == 0)
                startupGuidanceText =
                        StringUtils2.stripBreakTags(StringUtils2.stripSpanTags(route.getTrafficService()
                                .getStepText(-3,
                                                                                       false)));
            return startupGuidanceText;
        }

    }

    @Override
    public double getTime() {
        return route.getTrafficService().getStepTime(0);
    }

    @Override
    public String getTrafficColor() {
        return route.getTrafficService().getTrafficColor();
    }

    /**
     * A null registry or POI service gives an empty list, since toTrafficEvents maps a null array
     * to no events.
     */
    @Override
    public List<TrafficEvent> getTrafficEvents() {
        com.jalnetec.nb.data.TrafficEvent[] trafficEvents = null;
        if (route != null && route.getPoiService() != null)
            trafficEvents = route.getPoiService().getTrafficEvents(-1.0);
        return toTrafficEvents(trafficEvents);
    }

    @Override
    public String[] getUnsupportedLocales() {
        return route.getTrafficService().getUnsupportedLocales();
    }

    /**
     * Starts at the step found by findManeuverIndex, or at step 0 when none is found, and returns
     * null for a negative distance or a route without steps. The first accepted step must pass
     * isStepOf on a partial route, or isNavigableManeuver otherwise; after that, isStepOf alone
     * decides. Rejected steps collect as shape points and are attached to the next accepted step,
     * then cleared. Steps after the last accepted one are not returned.
     */
    @Override
    public ManeuverList getUpcomingManeuverList(double remainingDistanceMeters) {
        int i, k;
        int stepCount;
        ObjectPair op;
        evridor.sdk.Maneuver nbStep;

        if (remainingDistanceMeters < 0.0) {
            return null;
        }

        k = findManeuverIndex(remainingDistanceMeters);
        if (k < 0) { // k not found , use 0 as index
            k = 0;
        }

        stepCount = route.getTrafficService().getSegmentCount();

        if (stepCount == 0) {
            return null;
        }

        Vector<evridor.sdk.Maneuver> _shapePoints = new Vector<evridor.sdk.Maneuver>();
        Vector<Maneuver> _maneuversToUse = new Vector<Maneuver>();

        List<TrafficEvent> trafficEvents = getTrafficEvents();

        for (i = k; i < stepCount; i++) {
            nbStep = route.getTrafficService().getStep(i);
            if (nbStep == null) {
                continue;
            }
            // only when i=k don't check whether this is a shape point or not
            if (i != k && !_maneuversToUse.isEmpty()) {
                if (route.getTrafficService().isStepOf(nbStep)) {
                    if (_shapePoints != null && _shapePoints.size() > 0) {
                        // withShapePoints yields the step to store, and the buffer is emptied so
                        // that each shape point is attached to only one maneuver.
                        nbStep = nbStep.withShapePoints(_shapePoints);
                        _shapePoints.removeAllElements();

                    }

                    op = new ObjectPair(nbStep, route.getTrafficService());
                    _maneuversToUse.addElement(new Maneuver(i,
                                                            eventsWithinManeuver(nbStep, trafficEvents),
                                                            op));

                } else {
                    _shapePoints.addElement(nbStep);
                }

            } else if ((route.getTrafficService().isPartial() && route.getTrafficService().isStepOf(nbStep)) ||
                       (!route.getTrafficService().isPartial() &&
                                                                                            isNavigableManeuver(nbStep)))
            {
                // collected shape points are attached to this maneuver as one set
                if (_shapePoints != null && _shapePoints.size() > 0) {
                    nbStep = nbStep.withShapePoints(_shapePoints);
                    _shapePoints.removeAllElements();
                }
                op = new ObjectPair(nbStep, route.getTrafficService());
                _maneuversToUse.addElement(new Maneuver(i, eventsWithinManeuver(nbStep,
                                                                                trafficEvents), op));
            } else {
                // Steps rejected before the first maneuver also become shape points, so they end
                // up attached to that first maneuver.
                _shapePoints.addElement(nbStep);
            }

        }

        // The list can be empty when no step qualifies.
        return new ManeuverList(_maneuversToUse, this);

    }

    /**
     * Gets voice byte array for the given media name;
     * 
     * @param mediaName -
     *            media name of the voice to be requested.
     * @return byte[] voice file
     */
    @Override
    public byte[] getVoiceFile(String mediaName) {
        return route.getTrafficService().getVoiceFile(mediaName);
    }

    /**
     * Always reports false. When tracing is enabled, the call and its constant result are logged
     * around it.
     */
    @Override
    public boolean hasMoreResults() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                                      "RouteInformationImpl.hasMoreResults()", "");
        }
        boolean bHasMoreResults = false;

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                                      "RouteInformationImpl.hasMoreResults()",
                                      Boolean.valueOf(bHasMoreResults).toString());
        }

        return bHasMoreResults;
    }



}
