package evridor.sdk;

import com.jalnetec.nb.data.GpsLocation;

/**
 * A helper class that contains the logic uploading logging data to analytics server.
 *
 */
public class LocationReporter {
    /**
     * The interval between consequent data uploads.
     */
    private static final int UPLOAD_INTERVAL_MS = 1 * 60 * 1000;
    /**
     * Timestamp of data upload.
     */
    private static long lastUploadTime;

    /**
     * The entrance of sending location data.
     * @param fix The current location.
     */
    public static void report(GpsFix fix) {
        // Every fix is queued, even a null one, which leaves fixData empty. Uploads happen at most
        // once per 60000 ms. lastUploadTime starts at 0, so the first call uploads.
        GpsLocation fixData = new GpsLocation();
        copyFix(fix, fixData);
        AnalyticsLogger.addProbe(fixData);
        if(System.currentTimeMillis() - lastUploadTime >= UPLOAD_INTERVAL_MS){
            AnalyticsLogger.upload();
            lastUploadTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies fix data to the structure that is adopted by may analytics utils.
     * @param src the fix to copy from
     * @param dest the structure to copy into
     */
    private static void copyFix(GpsFix src, GpsLocation dest) {
        if(src == null || dest == null)
            return;

        // Bit 1 gives latitude. All other fields and the valid mask are copied only when bit 2 is
        // also set.
        int mask = src.getValid();
        if((mask & 1) > 0) {
            dest.setLatitude(src.getLatitude());
            if((mask & 2) > 0) {
                dest.setLongitude(src.getLongitude());
                if((mask & 4) > 0)
                    dest.setAltitude((int) src.getAltitude());
                if((mask & 8) > 0)
                    dest.setHeading(src.getHeading());
                if((mask & 0x10) > 0)
                    dest.setHorizontalVelocity(src.getHorizontalVelocity());
                if((mask & 0x20) > 0)
                    dest.setTime((int) src.getGpsTime());
                if((mask & 0x80) > 0) {
                    dest.setUncertaintyAngle(0.0D);
                    dest.setUncertaintyPerpendicular(0.0D);
                    dest.setAccuracy(src.getAccuracy());
                    // The valid mask passed on is 128 when the accuracy bit is set, otherwise 0.
                    // For example 0x83 becomes 128 and 0x23 becomes 0.
                    mask = 128;
                } else
                    mask = 0;
                dest.setValid(mask);
            }
        }
    }
}
