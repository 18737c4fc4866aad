/*
 * Turns polylines into arrays of Coordinates, one per point, keeping each point's latitude and
 * longitude.
 */
package evridor.sdk;

import com.evridor.common.data.Coordinates;
import com.jalnetec.nb.data.Polyline2;

public class CoordinatesConverter {
    /**
     * A null polyline yields null, while a polyline with zero points yields an empty array.
     */
    public static Coordinates[] toCoordinates(Polyline2 polyline) {
        Coordinates[] coordinates = null;
        if (polyline != null) {
            int pointCount = polyline.getPointCount();
            coordinates = new Coordinates[pointCount];
            for (int i = 0; i < pointCount; i++) {
                coordinates[i] = new Coordinates(polyline.getLatitude(i), polyline.getLongitude(i));
            }
        }
        return coordinates;
    }

    /**
     * Concatenates all polylines into one array, and a null or empty input array yields null. The
     * first loop sizes the result and offset marks where each line starts, so lines of 3 and 2
     * points fill indices 0-2 and then 3-4.
     */
    public static Coordinates[] toCoordinatesArray(Polyline2[] polylines) {
        if (polylines == null || polylines.length <= 0) {
            return null;
        }
        int total = 0;
        for (int i = 0; i < polylines.length; i++) {
            total += polylines[i].getPointCount();
        }
        Coordinates[] coordinates = new Coordinates[total];
        int offset = 0;
        for (int line = 0; line < polylines.length; line++) {
            int pointCount = polylines[line].getPointCount();
            for (int point = 0; point < pointCount; point++) {
                coordinates[offset + point] = new Coordinates(polylines[line].getLatitude(point), polylines[line].getLongitude(point));
            }
            offset += pointCount;
        }
        return coordinates;
    }
}
