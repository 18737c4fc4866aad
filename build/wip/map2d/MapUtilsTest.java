package com.evridor.map.android;

import static org.junit.Assert.assertEquals;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapVector;

import org.junit.Test;

/** K27: the map math of MapUtils (goes to src/test/java/com/evridor/map/android/ once MapUtils is in the build). */
public class MapUtilsTest {
    @Test
    public void oneDegreeEastIsAbout111KmAtBearingNinetyDegrees() {
        MapVector v = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(0, 1));
        assertEquals(111319, v.getLength(), 1);
        assertEquals(Math.PI / 2, v.getDirection(), 1e-9);
        MapVector north = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(1, 0));
        assertEquals(v.getLength(), north.getLength(), 1e-6);
        assertEquals(0, north.getDirection(), 1e-9);
    }

    @Test
    public void mercatorProjectionMapsTheWorldOntoTheUnitSquare() {
        assertEquals(0.5, MapUtils.projectLatitudeToCartesian(0), 1e-12);
        assertEquals(0.0, MapUtils.projectLatitudeToCartesian(85.0511287798), 1e-9);
        assertEquals(0.0, MapUtils.projectLongitudeToCartesian(-180), 1e-12);
        assertEquals(0.75, MapUtils.projectLongitudeToCartesian(90), 1e-12);
    }
}
