/*
 * Receives network position results through listener callbacks and passes them to a
 * LocationObserver. onResult drops fixes that fail the coordinate checks, copies position,
 * accuracy and source into a new PositionFix, and hands it to onLocationChanged. Cancels, errors
 * and time-outs become onLocationError calls with numeric codes. When LogFlags.networkEnabled is
 * set, replies and errors are also written through ConfigLog and NavLogger. With a null observer,
 * the callbacks skip the observer but still log.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.location.LocationObserver;

import java.util.Vector;

/**
 * This class receives network location fixes and passes them to the
 * application
 */
public class NetworkLocationProvider implements SearchListener {
    private LocationObserver listener;

    public static final String TCS_CELL_CDMA = "TCS/cdma-bid"; 
    public static final String TCS_CELL_GSM = "TCS/gsm"; 
    public static final String TCS_WIFI = "TCS/wifi"; 
    public static final String OTHER_CELL_CDMA = "NAVIZON/cdma-bid"; 
    public static final String OTHER_CELL_GSM = "NAVIZON/gsm"; 
    public static final String OTHER_WIFI = "NAVIZON/wifi"; 
    public static final String TCS_CELL_LOCAL = "TCS/cell/local"; 
    public static final String TCS_WIFI_LOCAL = "TCS/wifi/local"; 

    public NetworkLocationProvider(LocationObserver listener, String ip) {

        // A null observer leaves the field null, and each callback checks it before use.
        if (listener == null) {
            return;
        }
        this.listener = listener;

    }

    private void populateFix(PositionFix2 location, PositionFix fix) {

        if (location == null || fix == null) {
            return;
        }

        fix.setLatitude(location.getLocation().getLatitude());
        fix.setLongitude(location.getLocation().getLongitude());

        fix.setAccuracy(location.getAccuracy());

        fix.setLocationType(2);
        fix.setValid(387);
        fix.setProvider(location.getSource());

        if (LogFlags.networkEnabled) {
            // TCS cell sources give 0, TCS_WIFI gives 1, OTHER_CELL_* gives 2 and OTHER_WIFI gives
            // 3. Any other source, including the local ones, keeps 0. Matching ignores case, so
            // "tcs/WIFI" gives 1.
            byte logtype = 0x0;
            if (location.getSource().equalsIgnoreCase(TCS_CELL_CDMA)
                    || location.getSource().equalsIgnoreCase(TCS_CELL_GSM)) {
            	logtype = 0x0;
            } else if (location.getSource().equalsIgnoreCase(TCS_WIFI)) {
            	logtype = 0x1;
            }
            else if (location.getSource().equalsIgnoreCase(OTHER_CELL_CDMA)
                    || location.getSource().equalsIgnoreCase(OTHER_CELL_GSM)) {
            	logtype = 0x2;
            }
            else if (location.getSource().equalsIgnoreCase(OTHER_WIFI)) {
            	logtype = 0x3;
            }
            // Longitude is passed before latitude, with error code 0 for a successful reply.
            ConfigLog.writeNbiLocationReply(location.getLocation().getLongitude(),
            		location.getLocation().getLatitude(), (short) 0, logtype);
        }
    }

    private boolean isValidLocation(PositionFix2 location) {
        double latitude =  location.getLocation().getLatitude();
        double longitude = location.getLocation().getLongitude();
        
       
        // Exact zero in either coordinate is rejected, so (0.0, 12.5) is dropped. The range checks
        // also drop (91, 10) and (10, -181).
        if (latitude == 0 || longitude == 0) return false;
        
        if (latitude > 90f || latitude < -90f) {
            return false;
        }

        if (longitude > 180f || longitude < -180f) {
            return false;
        }

        return true;
    }

    /**
     * Always reports disabled.
     */
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onRouteError(int error, ListenerRequest request) {
        if (listener == null) {
            return;
        }

        listener.onLocationError(error);

    }

    @Override
    public void onResults(Vector resultSets, ListenerRequest request,
            boolean wasClipped) {
    }

    @Override
    public void onResult(PositionFix2 location, ListenerRequest request) {
        if (listener == null) {
            return;
        }

        // Invalid fixes are dropped without any error callback.
        if (!isValidLocation(location)) {
            return;
        }

        PositionFix fix = new PositionFix();

        populateFix(location, fix);
        PlatformServices session = NavContext.getInstance().getSession();
        if (session != null) {
            session.getSensorProvider();
        }
        // The observer is notified before the accuracy is logged.
        listener.onLocationChanged(fix);
        if (LogFlags.networkEnabled) {
            ConfigLog.writeLocationAccuracy(location);
        }

    }

    public void onTiles(TileBundle tiles, ListenerRequest request, boolean flag) {

    }

    public void onStateChanged(boolean flag, ListenerRequest request) {

    }

    @Override
    public boolean shouldRetry(boolean hasNetworkErrors) {
        return false;
    }

    @Override
    public void onRequestCancelled(NBRequest request) {
        if (listener != null) {
            // A cancel is reported as error code 2000.
            listener.onLocationError(2000);
        }
    }

    @Override
    public void onRequestComplete(NBRequest request) {

    }

    @Override
    public void onRequestError(NBException error, NBRequest request) {

        // A non-null error passes its own code to the observer and, when logging is on, is logged
        // with zero coordinates and type 2. A null error reports 9030 and logs nothing.
        if (error != null) {

            if (listener != null) {
                listener.onLocationError(error.getErrorCode());
            }
            String logData = "Netwrklocation Error: "
                    + Integer.toString(error.getErrorCode());
            if (LogFlags.networkEnabled) {
            	NavLogger.logMessage(logData);
            	// The cast to short wraps codes beyond its range, so 40000 is logged as -25536.
            	ConfigLog.writeNbiLocationReply(0.0, 0.0, (short) error.getErrorCode(),
                        (byte) 2);
            }
        } else if (listener != null) {
            listener.onLocationError(9030);
        }

    }

    @Override
    public void onRequestProgress(int percent, NBRequest request) {

    }

    @Override
    public void onRequestStart(NBRequest request) {

    }

    @Override
    public void onRequestTimedOut(NBRequest request) {
        if (listener != null) {
            // A time-out reports 9032, and the message is logged only when the flag is on.
            listener.onLocationError(9032);
        }
        String logData = "NetworkLocation Error: Timeout";
        if (LogFlags.networkEnabled) {
        	NavLogger.logMessage(logData);
        }
    }
}
