/*
 * Checks the path and sphere helpers on small shapes near the equator, where one degree spans
 * about 111195 m, so expected distances are degree offsets times METERS_PER_DEGREE. The tests
 * cover tolerance on a path, distance to a segment and its ends, heading, interpolation and
 * polygon containment.
 */
package com.jallatro.comtechmap.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    /**
     * Equals an Earth radius of about 6371 km times pi/180.
     */
    private static final double METERS_PER_DEGREE = 111195.08; // on the equator

    private static Location at(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void locationOnPathWithinTolerance() {
        List<Location> path = Arrays.asList(at(0, 0), at(0, 0.01), at(0.01, 0.01));
        Location off = at(0.0005, 0.005); // about 55.6 m north of the first leg
        // The point is about 55.6 m off the first leg, so a 60 m tolerance accepts it and a 50 m
        // one does not.
        assertTrue(PolyUtilLocation.Companion.isLocationOnPath(off, path, false, 60));
        assertFalse(PolyUtilLocation.Companion.isLocationOnPath(off, path, false, 50));
    }

    @Test
    public void distanceToLineIsPerpendicularInsideAndToTheEndBeyond() {
        Location start = at(0, 0), end = at(0, 0.01);
        assertEquals(0.0005 * METERS_PER_DEGREE, PolyUtilLocation.Companion.distanceToLine(at(0.0005, 0.005), start, end), 0.5);
        // Longitude 0.02 lies beyond end, so the distance is measured to end: 0.01 degrees, about
        // 1112 m.
        assertEquals(0.01 * METERS_PER_DEGREE, PolyUtilLocation.Companion.distanceToLine(at(0, 0.02), start, end), 0.5);
        assertEquals(0.01 * METERS_PER_DEGREE, SphericalUtilCoordinates.Companion.computeDistanceBetween(start, end), 0.5);
    }

    @Test
    public void headingAndMidpoint() {
        SphericalUtilCoordinates.Companion s = SphericalUtilCoordinates.Companion;
        // Heading is in degrees clockwise from north, signed: north is 0, east 90, and west -90
        // rather than 270.
        assertEquals(0, s.computeHeading(at(0, 0), at(1, 0)), 1e-9);
        assertEquals(90, s.computeHeading(at(0, 0), at(0, 1)), 1e-9);
        assertEquals(-90, s.computeHeading(at(0, 0), at(0, -1)), 1e-9);
        Location mid = s.interpolate(at(0, 0), at(0, 1), 0.5);
        // Halfway along the equator from 0 to 1 degree of longitude lies 0.5.
        assertEquals(0.5, mid.getLongitude(), 1e-9);
        // A point at the centre of a one-degree square lies inside it.
        assertTrue(PolyUtilLocation.Companion.containsLocation(at(0.5, 0.5), Arrays.asList(at(0, 0), at(0, 1), at(1, 1), at(1, 0)), false));
    }
}
