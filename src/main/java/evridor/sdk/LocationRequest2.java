/*
 * Requests one location fix from a network provider that the base class supplies. start obtains
 * that provider, starts it with the inner listener and the API key, and then asks it for a fix.
 * The listener keeps the first non-null fix with its arrival time, passes it to notifyFix and
 * cancels the request, so one fix ends it. Error and status callbacks mark the request failed and
 * hand the code to the base class's error or timeout handling.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

public class LocationRequest2 extends BaseLocationRequest {
    private long fixTime;
    private boolean failed;
    private FixRequest provider;

    private LocationListener3 locationListener = new LocationListener3() {
        @Override
        public void onLocationUpdate(PositionFix fix) {
            // A null fix is ignored and the request keeps running.
            if(fix == null) {
                return;
            }

            LocationRequest2.this.fixTime = System.currentTimeMillis();
            LocationRequest2.this.lastFix = fix;
            LocationRequest2.this.notifyFix(LocationRequest2.this.lastFix);
            // Cancelling right after the first delivered fix makes the request one-shot.
            LocationRequest2.this.cancel();
        }

        @Override
        public void onLocationError(int errorCode) {
            LocationRequest2.this.failed = true;
            LocationRequest2.this.handleError(NBLocationException.mapErrorCode(errorCode));
        }

        @Override
        public void providerStateChanged(int newState) {
        }

        public void onStatusUpdate(int status) {
            LocationRequest2.this.failed = true;
            LocationRequest2.this.handleTimeout(status);
        }
    };

    public LocationRequest2(LocationObserver observer) {
        super(observer);
    }

    private boolean requestFix() {
        try {
            this.provider = super.getNetworkLocation();
            this.provider.start(this.locationListener, super.getApiKey());
            return this.provider != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean start() {
        boolean success = this.requestFix();
        if(!success) {
            return success;
        } else if(!this.provider.requestLocationFix()) {
            if(this.listener != null) {
                this.provider.onLocationError(NBLocationException.mapErrorCode(9030));
            }

            return false;
        } else {
            return true;
        }
    }
}
