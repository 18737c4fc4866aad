package evridor.sdk;

import com.jalnetec.nb.data.NavPosition;

/**
 * PositionCallbackTask handles the logic of filtering out location fixes before
 * they get propagated to the application
 */
public abstract class PositionCallbackTask implements Runnable {

    private static final String TAG = "[PositionCallbackTask] ";

    /**
     * minimumTimeDelta is compared with the distance returned by losDistance; a move beyond it
     * counts as newer whatever the timestamps. Zero or less turns this test off.
     */
    private boolean isNewerFix(NavPosition a, NavPosition b, double minimumTimeDelta) {

        double[] distance = new double[1];
        double deltaDistance = GeoMath.losDistance(b.getX(), b.getY(), a.getX(), a.getY(), distance);
        if (minimumTimeDelta > 0 && deltaDistance > minimumTimeDelta) {
            return true;
        }

        // Otherwise a later fix time wins; on equal fix time (points extrapolated from one fix) their own time decides; on equal fraction too,
        // a is accepted only if its heading is within 10 degrees of distance[0].
        return a.getPositionTime() >= b.getPositionTime()
                && (a.getPositionTime() != b.getPositionTime() || a.getTime() >= b.getTime()
                        && (a.getTime() != b.getTime() || (!(Utils_GetAngularDifference(a.getHeading(), distance[0]) > 10))));
    }

    /**
     * Smallest gap around the circle: 350 and 10 give 20, not 340.
     */
    private static double Utils_GetAngularDifference(double h1, double h2) {
        double min;
        double max;
        min = (h1 < h2) ? h1 : h2;
        max = (h1 > h2) ? h1 : h2;
        double upper = max - min;
        double lower = 360 - max + min;
        return (upper < lower) ? upper : lower;
    }

    protected boolean isDebug() {
        return DebugConfig.DEBUG;
    }

    protected void logException(Exception ex) {
        DebugLog2.logExceptionLevel(ex, 1024L, (byte) 1);
    }

    /**
     * An invalid current fix, a missing or invalid old fix, or a newer fix all trigger an update,
     * with 50.0 as threshold.
     */
    public boolean shouldUpdate(NavPosition current, NavPosition old){
        return !current.isValid() || old == null || !old.isValid() || isNewerFix(current, old, 50.0);
    }
    
    protected void logError(Object info) {
        DebugLog2.logMessage(TAG + info, 1024L, (byte) 8);
    }

    protected void logDebug(Object info) {
        DebugLog2.logMessage(TAG + info, 1024L, (byte) 1);
    }

    protected void logInfo(Object info) {
        DebugLog2.logMessage(TAG + info, 1024L, (byte) 4);
    }
}
