/*
 * Packs a LocationFix into a fixed 19-byte record and wraps it in a "gps" TpsElement under the
 * binary attribute "packed". toGpsPacket calls packGpsFix, which writes scaled, truncated fields
 * through BinaryCodec. Horizontal accuracy and distance are stored as indices into
 * LocationFix.ZOOM_SCALES that findLevelIndex finds, and getLevelValue maps such an index back to
 * its scale value.
 */
package evridor.sdk;

public class ByteConverter {

    /**
     * Returns 0 for any non-positive distance and -1 when no adjacent positive pair brackets it. A
     * tie goes to the upper index, so with scales 10 and 20 at i and i+1, a distance of 14 gives i
     * and 15 gives i+1.
     */
    public static int findLevelIndex(double distance) {
        if (distance <= 0.0) {
            return 0;
        }

        int zoomScaleLen = LocationFix.ZOOM_SCALES.length;
        for (int i = 0; i < zoomScaleLen - 1; i++) {
            double a = LocationFix.ZOOM_SCALES[i];
            double b = LocationFix.ZOOM_SCALES[i + 1];

            // both bounds should be positive and enclose the distance.
            if (a > 0 && b > 0 && distance >= a && distance <= b) {
                //return the one that's closest
                return Math.abs(a - distance) < Math.abs(b - distance) ? i : i + 1;
            }
        }

        // this includes those out of the levels offered by ZOOM_SCALES
        return -1;
    }

    /**
     * Any out-of-range index, including -1 from findLevelIndex, falls back to the last scale.
     */
    public static double getLevelValue(int index) {
        int zoomScaleLen = LocationFix.ZOOM_SCALES.length;
        if (index >= 0 && index < zoomScaleLen) {
            return LocationFix.ZOOM_SCALES[index];
        } else {
            return LocationFix.ZOOM_SCALES[zoomScaleLen - 1];
        }
    }

    public static byte[] packGpsFix(LocationFix fix) {

        // Fields sit at fixed offsets: time 0, latitude 4, longitude 8, heading 12, speed 14, then
        // one byte each for vertical accuracy, horizontal accuracy and distance at 16, 17 and 18.
        byte[] data = new byte[19];

        //Time
        BinaryCodec.writeIntAt((int)fix.getTime(),data,0);

        //Latitude
        BinaryCodec.writeIntAt((int)(fix.getLatitude()/5.36441803e-06),data,4);

        //Longitude
        BinaryCodec.writeIntAt((int)(fix.getLongitude()/5.36441803e-06),data,8);

        //Heading
        double heading = (fix.getHeading() == -999.0 ? 65535 : (fix.getHeading()/0.3515625));
        // A missing heading (-999.0) becomes 65535, which the short cast stores as all ones;
        // otherwise 90 / 0.3515625 gives 256.
        BinaryCodec.writeShortAt((short)heading, data, 12);

        //Speed
        double speed = (fix.getSpeed() < 0 ? 65535 : (fix.getSpeed()/0.25));
        BinaryCodec.writeShortAt((short)speed, data, 14);

        //Vertical Accuracy
        double verticalAccuracy = (fix.getVerticalAccuracy() < 0 ? 255 : (fix.getVerticalAccuracy()/5.625));
        data[16] = (byte) verticalAccuracy;

        // Horizontal Accuracy
        data[17] = (byte) findLevelIndex(fix.getHorizontalAccuracy());

        //Distance
        data[18] = (byte) findLevelIndex(fix.getDistance());

        return data;
    }

    public static com.jalnetec.tps.TpsElement toGpsPacket(LocationFix locationFix) {
        byte[] packedData = packGpsFix(locationFix);
        com.jalnetec.tps.TpsElement gpsElement= new com.jalnetec.tps.TpsElement("gps");

        gpsElement.setBinaryAttribute("packed", packedData);
        return gpsElement;
    }

}
