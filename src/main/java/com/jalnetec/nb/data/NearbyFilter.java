package com.jalnetec.nb.data;

import java.util.Vector;

import evridor.sdk.GeoMath;
import evridor.sdk.HeapSorter;
import evridor.sdk.LocationFix;
import evridor.sdk.StoreListener;

/**
 *
 * Utility Class
 *
 * Provides methods for narrowing datasets down to the local area from a single location.
 *
 */
public class NearbyFilter {

    private static final int METERS_PER_MILE = 1609;

    /**
     * Collects the GeoPoints of a Vector that lie within a distance of the given location,
     * sorted by ascending distance.
     *
     * @param center A {@link evridor.sdk.LocationFix LocationFix} representing the location from which the distance
     * is measured.
     *
     * @param nodes A Vector containing objects of type {@link com.jalnetec.nb.data.GeoPoint GeoPoint} to filter.
     * The distance of each point inside the bounding box is stored in the point.
     *
     * @param miles An integer value in miles; points within half of this distance are kept.
     * @return A new Vector with the qualified <code>GeoPoint</code> objects, nearest first.
     *
     */
    public static Vector findWithinRadius(LocationFix center, Vector nodes, int miles) {
        Vector output = new Vector();

        if (nodes == null || nodes.size() == 0) {
            return output;
        }

        // A center with -999 in either coordinate is treated as unusable, and the result is empty
        // just as for an empty input.
        if (center == null || center.getLatitude() == -999 || center.getLongitude() == -999) {
            return output;
        }

        // half the distance, computed in whole meters
        double meters = miles * METERS_PER_MILE / 2;
        // 111319.5 meters per degree of latitude. The meters value is computed with int
        // arithmetic, so it is truncated: miles = 10 gives 16090 / 2 = 8045 m, or about 0.0723
        // degrees; miles = 1 gives 804 m. Inputs above about 1,334,000 miles overflow int.
        double yDelta = meters / 111319.5;
        // A degree of longitude shrinks by cos(latitude), so the box widens toward the poles. Near
        // 90 degrees the divisor approaches zero and xDelta becomes huge.
        double xDelta = meters / (Math.cos(Math.toRadians(center.getLatitude())) * 111319.5);

        double minLat = center.getLatitude() - yDelta;
        double maxLat = center.getLatitude() + yDelta;
        double minLon = center.getLongitude() - xDelta;
        double maxLon = center.getLongitude() + xDelta;

        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            GeoPoint point = (GeoPoint) nodes.elementAt(i);

            // quick bounding-box cull before the more expensive distance calculation
            if (!(point.getLatitude() < maxLat && point.getLatitude() > minLat &&
                    point.getLongitude() < maxLon && point.getLongitude() > minLon)) {
                continue;

            }

            // The distance is computed only for points inside the box. Points outside it keep
            // whatever distance they already held.
            point.distance = GeoMath.losDistance(center.getLatitude(), center.getLongitude(), point.getLatitude(),
                    point.getLongitude(), null);

            // The test is strict, so a point exactly at the radius is dropped.
            if (point.distance < meters) {
                output.addElement(point);
            }
        }

        // Only the kept points are sorted. Equal distances compare as 0, so their relative order
        // is left to HeapSorter.
        HeapSorter.sort2(output, new StoreListener() {
            @Override
            public int compare(Object first, Object second) {
                double dist1 = ((GeoPoint) first).distance;
                double dist2 = ((GeoPoint) second).distance;

                if (dist1 > dist2)
                    return 1;
                else if (dist1 < dist2)
                    return -1;
                else
                    return 0;
            }
        });

        return output;
    }
}
