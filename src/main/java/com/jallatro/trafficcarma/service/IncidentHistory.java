/*
 * Tracks, on each location update, which traffic incidents lie ahead on the current route, which
 * have appeared since the route was first seen, and which have just entered or left a distance
 * range around the driver. update is the entry point: it stores the route position and drive
 * status, then runs the route-ahead, new-incident and range steps in that order, because the later
 * two read incidentsToEndOfRoute. The public lists are rebuilt by each update and read by callers
 * between updates, while clear wipes all history.
 */
package com.jallatro.trafficcarma.service;

import android.location.Location;

import com.jallatro.comtechmap.adapters.ComtechExtensionsKt;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.data.route.IncidentIdent;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.IdentityCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class IncidentHistory {
    public List<Incident> incidentsToEndOfRoute = new LinkedList<>();
    public List<Incident> newIncidents = new LinkedList<>();
    public List<Incident> inRangeIncidents = new LinkedList<>();
    /**
     * Incidents already reported as in range that have not yet been seen to leave it.
     */
    private LinkedList<Incident> previouslyInRangeIncidents = new LinkedList<>();
    public LinkedList<Incident> outOfRangeIncidents = new LinkedList<>();
    /**
     * Idents of incidents that left range, held as a cooldown so they are not reported in range
     * again until their entry duration exceeds incidentNotificationThreshold.
     */
    private IdentityCollection<Integer, IncidentIdent> previouslyOutOfRangeIncidents = new IdentityCollection<>();

    IncidentService incidentService;
    ApplicationProperties properties;
    DiagnosticService diagnosticService;

    float bearingTolerance;
    float distanceThreshold;
    int incidentNotificationThreshold;

    /**
     * Baseline of incidents already known on the route; null means no baseline has been taken yet.
     */
    List<Incident> oldIncidents;

    private LocationOnRoute locationOnRoute;
    private TravelModeService.RouteDriveStatus driveStatus;

    /**
     * Must run before update: with distanceThreshold left at zero the strict less-than test on a
     * route never matches.
     */
    protected void afterInject() {
        bearingTolerance = properties.getFloatProperty("bearingTolerance");
        distanceThreshold = properties.getFloatProperty("distanceThreshold");
        incidentNotificationThreshold = properties.getIntProperty("incidentNotificationThreshold");
    }

    /**
     * Collects incidents from the driver's current segment to the last one, so passed segments are
     * ignored; the list stays empty off route or when the position was not matched.
     */
    private void updateIncidentsToEndOfRoute() {
        incidentsToEndOfRoute.clear();

        if ((driveStatus == TravelModeService.RouteDriveStatus.OFF_ROUTE) || locationOnRoute.notFound())
            return;

        int segmentCount = locationOnRoute.route.segments.size();
        for (int s = locationOnRoute.getSegmentIndex(); s < segmentCount; s++) {
            Segment segment = locationOnRoute.route.segments.get(s);

            if (segment.incidents != null) {
                for (Incident incident : segment.incidents)
                    incidentsToEndOfRoute.add(incident);
            }
        }
    }

    /**
     * The first valid call only records every route incident as the baseline and reports nothing.
     * Later calls fold the last batch into the baseline and report incidents ahead missing from
     * it, e.g. baseline {A, B}, ahead [B, C] gives [C]; next call C joins the baseline. Off route,
     * unmatched or key routes leave newIncidents unchanged.
     */
    private void updateNewIncidents() {

        if ((driveStatus == TravelModeService.RouteDriveStatus.OFF_ROUTE) ||
                locationOnRoute.notFound() ||
                locationOnRoute.isKeyRoute())
            return;

        if (oldIncidents == null) {
            oldIncidents = new LinkedList<>();

            for (Segment segment : locationOnRoute.getRoute().segments) {
                if (segment.incidents == null) continue;

                for (Incident incident : segment.incidents)
                    oldIncidents.add(incident);
            }

            return;
        }
        oldIncidents.addAll(newIncidents);
        newIncidents.clear();

        for (Incident incident : incidentsToEndOfRoute) {
            if (!oldIncidents.contains(incident))
                newIncidents.add(incident);
        }
    }

    /**
     * Expiring an entry lets that incident be reported in range again.
     */
    private void expirePreviouslyOutOfRangeIncidents() {
        previouslyOutOfRangeIncidents.forEach((incidentIdent) -> {
            if (previouslyOutOfRangeIncidents.getEntryDuration(incidentIdent.getId())
                    > incidentNotificationThreshold)
                previouslyOutOfRangeIncidents.remove(incidentIdent);
        });
    }

    private void updateInRangeIncidents() {

        // Last update's results become history first, so the comparisons below are against the
        // previous update.
        previouslyInRangeIncidents.addAll(inRangeIncidents);
        previouslyOutOfRangeIncidents.addAll(
                outOfRangeIncidents
                        .stream()
                        .map(incident -> new IncidentIdent(incident))
                        .collect(Collectors.toList()));

        expirePreviouslyOutOfRangeIncidents();

        Collection<Incident> rangeIncidents = null;

        // On a matched route only incidents ahead are candidates, so ones behind the driver never
        // count as in range.
        if ((driveStatus != TravelModeService.RouteDriveStatus.OFF_ROUTE) &&
                !locationOnRoute.notFound()) {

            rangeIncidents = new LinkedList<>();

            // If this is a route notification update, we've already filtered the incidents for
            // the entire route so we just have to take whichever are within `distanceThreshold`
            // of the current location.
            for (Incident incident : incidentsToEndOfRoute) {
                Location incidentLocation = ComtechExtensionsKt.init(
                        new Location(""), incident.getLatitude(),
                        incident.getLongitude());

                if (locationOnRoute.getLocation().distanceTo(incidentLocation) < distanceThreshold)
                    rangeIncidents.add(incident);
            }
        }
        else {
            // If there is no current route, filter the incidents by distance and bearing
            // to the current location.
            rangeIncidents = incidentService.getIncidentsInRange(
                                    locationOnRoute.getLocation(),
                                    locationOnRoute.getBearing(),
                                    bearingTolerance,
                                    distanceThreshold)
                                .stream()
                                    .map(incident -> RouteExtensionsKt.Incident(incident))
                                    .collect(Collectors.toCollection(ArrayList<Incident>::new));

            if (rangeIncidents == null || rangeIncidents.isEmpty())
                rangeIncidents = new ArrayList<>();
        }

        // Rebuild out-of-range list by removing in-range incidents from previous list:
        outOfRangeIncidents.clear();
        // An incident in the history that is missing from the candidates has left: it is removed
        // from the history and listed as out of range for this update only.
        for (Iterator<Incident> incidentIter = previouslyInRangeIncidents.iterator();
             incidentIter.hasNext(); ) {
            Incident incident = incidentIter.next();

            boolean inRange = false;
            for (Incident current : rangeIncidents) {
                if (incident.equals(current)) inRange = true;

                if (inRange) break;
            }

            if (!inRange) {
                incidentIter.remove();
                outOfRangeIncidents.add(incident);
            }
        }

        // Only first entries are reported. For incident X: update 1 gives inRange [X]; update 2, X
        // still near, gives []; update 3, X gone, gives outOfRange [X]; from update 4 X is in
        // cooldown and stays excluded until it expires.
        inRangeIncidents.clear();
        for (Incident incident : rangeIncidents) {
            if (!previouslyInRangeIncidents.contains(incident) &&
                !outOfRangeIncidents.contains(incident) &&
                !previouslyOutOfRangeIncidents.contains(new IncidentIdent(incident)))
                inRangeIncidents.add(incident);
        }
    }

    public void update(LocationOnRoute locationOnRoute, TravelModeService.RouteDriveStatus driveStatus) {
        this.locationOnRoute = locationOnRoute;
        this.driveStatus = driveStatus;

        updateIncidentsToEndOfRoute();
        updateNewIncidents();
        updateInRangeIncidents();

        // Clean up:
        this.locationOnRoute = null;
        // The position is held in fields only for the duration of update, so none outlives the
        // call.
        this.driveStatus = TravelModeService.RouteDriveStatus.OFF_ROUTE;

        diagnosticService.setIncidentsInRange(
                inRangeIncidents.size(),
                previouslyInRangeIncidents.size(),
                outOfRangeIncidents.size(),
                previouslyOutOfRangeIncidents.size());
    }

    /**
     * A null oldIncidents makes the next on-route update take a fresh baseline instead of
     * reporting every incident as new.
     */
    public void clear() {
        incidentsToEndOfRoute.clear();
        oldIncidents = null;
        newIncidents.clear();

        inRangeIncidents.clear();
        previouslyInRangeIncidents.clear();

        outOfRangeIncidents.clear();
        previouslyOutOfRangeIncidents.clear();

        diagnosticService.setIncidentsInRange(0, 0, 0, 0);
    }
}
