/*
 * Copies a Location's heading, speed, time, coordinates, altitude and accuracy into a new GpsFix,
 * which is returned as a LocationFix.
 */
package evridor.sdk;

import com.evridor.common.data.Location;
import com.jalnetec.nb.data.GpsFix;

public class LocationConverter {
    public static LocationFix toPosition(Location loc) {
        GpsFix pos = new GpsFix();
        // A null input yields null rather than an empty fix.
        if (loc == null) return null;
        pos.setHeading(loc.getHeading());
        pos.setSpeed(loc.getHorizontalVelocity());
        pos.setTime(loc.getGpsTime());
        pos.setLatitude(loc.getLatitude());
        pos.setLongitude(loc.getLongitude());
        pos.setAltitude((int)loc.getAltitude());
        pos.setHorizontalAccuracy(loc.getAccuracy());
        return pos;
    }
}
