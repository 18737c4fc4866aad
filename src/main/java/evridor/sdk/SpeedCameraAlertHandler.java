/*
 * Tracks the next speed camera on the active route and updates its announcement state on each
 * location fix. process runs the base handler, checks that alerts apply, then calls
 * checkCameraPosition. That method steps the ManeuverPoint's kind through the route's camera list
 * and calls computeCameraDistance whenever routeIndex is -1. The ManeuverPoint fields act as
 * storage: kind is the camera index, longitude a signed distance, and latitude and altitude the
 * computed offsets. process then tests the distance against an announce window and sets the
 * camera's alert flags along with the NavigationState and NavigationStatus flags.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.RoutePosition;
import com.jalnetec.nb.data.SpeedCamera;
import com.jalnetec.nb.navigation.internal.CommandKinds;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.NavigationStatus;
import com.jalnetec.nb.navigation.internal.ManeuverPoint;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;

public class SpeedCameraAlertHandler extends BaseHandler {

    SpeedCameraAlertHandler(DrawCommand cmd) {
        super(cmd);
    }

    /**
     * Setting routeIndex back to -1 makes the next checkCameraPosition call recompute the distance
     * for the new camera. Once kind reaches the camera count, calculating is switched off, and
     * process then stops before any announcement logic.
     */
    private void advanceToNextCamera(ManeuverPoint p, NavContext ctxt) {
        p.setRouteIndex(-1);
        p.setLongitude(-1);
        int kind = p.getKind() + 1;
        p.setKind(kind);
        if (kind >= ctxt.getRoute().getSpeedCameras().size()) {
            ctxt.getNavigationState().setCalculating(false);
        }
    }

    /**
     * Returns false when no camera remains or the segment has zero length. A camera without an
     * alert returns false without changing any position fields.
     */
    private boolean computeCameraDistance(ManeuverPoint p, NavContext ctxt) {
        if (p.getKind() >= ctxt.getRoute().getSpeedCameras().size()) {
            return false;
        }
        SpeedCamera cam = (SpeedCamera) ctxt.getRoute().getSpeedCameras()
                .elementAt(p.getKind());
        if (cam.getAlert() == null) {
            return false;
        }
        // Each single-element array is an out-parameter filled in by getPoint, project,
        // losDistance or computeTotals.
        double[] lat0 = new double[1];
        double[] lon0 = new double[1];
        double[] lat1 = new double[1];
        double[] lon1 = new double[1];
        double[] nlat = new double[1];
        double[] t_param = new double[1];
        double[] nlon = new double[1];
        double[] segX1 = new double[1];
        double[] segY1 = new double[1];
        double[] segX2 = new double[1];
        double[] segY2 = new double[1];
        double[] cd = new double[1];
        double[] mov = new double[1];
        p.setEdge(cam);
        p.setStepIndex(cam.getAlert().getStepIndex());
        p.setRouteIndex(cam.getAlert().getRouteIndex());
        Polyline2 polyline = ctxt.getRoute().getStep(p.getRouteIndex())
                .getRoad();
        // The camera's segment runs from polyline point stepIndex to stepIndex + 1 of the road in
        // the alert's route step.
        polyline.getPoint(p.getStepIndex(), lat0, lon0, segX1, segY1);
        polyline.getPoint(p.getStepIndex() + 1, lat1, lon1, segX2, segY2);
        // a zero-length segment gives no usable projection
        if (lat0[0] == lat1[0] && lon0[0] == lon1[0]) {
            return false;
        }
        int side = SegmentProjector.project(cam.getPoint()
                .getLatitude(), cam.getPoint().getLongitude(), lat0[0], lon0[0],
                                                        lat1[0], lon1[0], nlat, nlon, t_param);
        // Longitude is the line-of-sight distance from the segment end to the camera's projected
        // point. It is negated when project reports a positive side.
        p.setLongitude(GeoMath.losDistance(lat1[0], lon1[0], nlat[0], nlon[0],
                                           mov));

        if (side > 0) {
            p.setLongitude(-p.getLongitude());
        }
        p.setLatitude(CommandKinds.distanceAlongRoute(p.getRouteIndex(), p
                                                   .getStepIndex(), p.getLongitude(), (NavRoute) ctxt.getRoute()));
        // Altitude ends up as computeTotals' result for the camera's route index plus the
        // distanceAlongRoute value held in latitude.
        CommandKinds.computeTotals(config, ctxt, p.getRouteIndex(), cd, null);
        p.setAltitude(cd[0]);
        p.setAltitude(p.getAltitude() + p.getLatitude());
        return true;
    }

    /**
     * Advances at most one camera per call past a camera already behind the current position.
     * Example: for a camera at route 2 step 5, a position at route 2 step 6 or at route 3 passes
     * it, while route 2 step 5 does not.
     */
    void checkCameraPosition(RoutePosition pos, NavContext ctxt) {
        ManeuverPoint p = ctxt.getNavigationState().getRoute();
        RoutePosition cur = ctxt.getStatus().getPosition();

        if (p.getRouteIndex() != -1
            && (cur.getRouteIndex() > p.getRouteIndex() || cur.getRouteIndex() == p
                .getRouteIndex()
                && cur.getStepIndex() > p.getStepIndex())) {
            advanceToNextCamera(p, ctxt);
            if (!ctxt.getNavigationState().isCalculating()) {
                return;
            }
        }
        boolean isComputed = true;
        if (p.getRouteIndex() == -1) {
            isComputed = computeCameraDistance(p, ctxt);
        }

        if (isComputed) {
            // Remaining value is base plus offset distance minus the stored altitude. A negative
            // result counts as a failed computation, so the handler moves on to the next camera.
            p.setLongitude(pos.getBaseDistance() + pos.getOffsetDistance() - p.getAltitude());
            if (p.getLongitude() < 0) {
                isComputed = false;
            }
        }
        if (!isComputed) {
            advanceToNextCamera(p, ctxt);
        }
    }

    @Override
    public void process(LocationFix gp, NavContext ctxt, ResultCollector resultCollector)
    throws NBException {
        super.process(gp, ctxt, resultCollector);
        if (!config.isAlertEnabled()
            || ctxt.getRouteRequest().getListener().getMode() != 1
            || ctxt.getNavigationState().getRoute() == null) {
            return;
        }

        NavigationState navState = ctxt.getNavigationState();
        NavigationStatus fix = ctxt.getStatus();
        // Both flags are cleared on every call, so they reflect only the current fix.
        fix.setOverSpeed(false);
        navState.setArrived(false);
        Maneuver step = fix.getCurrentManeuver();
        double speed = fix.getSpeed();
        String command = fix.getPosition().getRouteIndex() == -1
            && fix.getState() != 8 ? "OR." : step.getCommand();
        short kind = CommandKinds.getCommandType(command);
        checkCameraPosition(fix.getPosition(), ctxt);

        ManeuverPoint p = navState.getRoute();
        if (!navState.isCalculating() || kind == 7) {
            return;
        }
        navState.setDistanceLeft(p.getLongitude());

        double district = CommandKinds.getAnnounceDistance(config,
                                                                  speed, (short) 6,
                                                                  (short) 8);
        // The window is the larger of the speed-based announce distance and the configured
        // approach distance. Example: 300 and 500 give 500, so a camera 420 away sets arrived.
        district = Math.max(district, config.getApproachDistance());
        if (p.getLongitude() <= district && p.getLongitude() >= 0) {
            navState.setArrived(true);
            SpeedCamera cam = (SpeedCamera) ctxt.getRoute().getSpeedCameras()
                    .elementAt(p.getKind());
            navState.setTimeLeft(cam.getSpeedLimit());
        }
        Logger2.logObjectBit11Level8("Speed Camera announcement distance: " + district);
        SpeedCamera cam = p.getEdge();
        // Each activation is consumed once. The first pass inside the window sets tolled and queues
        // the approach warning, a second marks the alert announced and queues the speeding warning
        // when over the limit, and a pass outside the window clears tolled.
        if (cam != null && cam.alertActive && !cam.alertAnnounced) {
            cam.setAlertActive(false);
            // Speeding is judged on gp's speed, while the announce window uses the status speed.
            double spd = gp.getSpeed();
            double limit = ((SpeedCamera) ctxt.getRoute().getSpeedCameras()
                            .elementAt(p.getKind())).getSpeedLimit();
            fix.setOverSpeed(spd > limit);
            navState.setTimeLeft(limit);
            if (!navState.isTolled() && navState.hasArrived()) {
                fix.setOverSpeed(false);
                navState.setTolled(true);
                cam.setApproachPending(true);
            } else if (navState.isTolled() && navState.hasArrived()) {
                cam.setAlertAnnounced(true);
                cam.setSpeedingPending(spd > limit);
            } else {
                fix.setOverSpeed(false);
                navState.setTolled(false);
            }
        }
        // Within the window the alert is left active for the next call, so the block above runs on
        // successive fixes until alertAnnounced is set. After a pass outside the window
        // deactivates it, the first fix back inside only re-arms it.
        if (cam != null && !cam.alertActive && navState.hasArrived()) {
            cam.setAlertActive(true);
        }

    }
}
