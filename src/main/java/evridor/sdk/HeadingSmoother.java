/*
 * Returns a copy of each location fix with position and optionally heading smoothed. Position is
 * filtered only while speed is missing or below minSpeed; a fix at or above that speed resets both
 * position filters and keeps its own coordinates. With heading enabled, the heading comes from the
 * bearing between a recent earlier output fix and the raw input position. That bearing is smoothed
 * through its sine and cosine, and each output is stored in a history of at most ten fixes, most
 * recent first.
 */
package evridor.sdk;

import java.util.Vector;

/*
This will filter a series of locations.
Position and heading are smoothed with low pass filters; the heading
is filtered through its sine and cosine.
*/

public class HeadingSmoother {
    private static final int HISTORY_SIZE=10;


    private LowPassFilter latFilter;
    private LowPassFilter lonFilter;
    private LowPassFilter sinFilter;
    private LowPassFilter cosFilter;
    private double minSpeed;
    /**
     * Age limit, in the same units as LocationFix.getTime(), for choosing the earlier fix that the
     * bearing is measured from.
     */
    private int windowMillis;
    private boolean headingEnabled;
    private Vector history = new Vector(HISTORY_SIZE);
    /**
     * One-element out parameter that GeoUtils.losDistance fills with the bearing; reused on every
     * call.
     */
    private double[] bearingOut = new double[1];

    public HeadingSmoother(double latLonGain, double headingGain, double minSpeedValue, int windowMs, boolean enableHeading) {
        latFilter = new LowPassFilter(latLonGain);
        lonFilter = new LowPassFilter(latLonGain);
        sinFilter = new LowPassFilter(headingGain);
        cosFilter = new LowPassFilter(headingGain);

        minSpeed = minSpeedValue;
        windowMillis=windowMs;
        headingEnabled=enableHeading;
    }

    public void resetFilters() {
        latFilter.reset();
        lonFilter.reset();
        sinFilter.reset();
        cosFilter.reset();
    }  

    public LocationFix smooth(LocationFix fix) {
        LocationFix rtn = fix.copy();
        
        //if our speed is good then reset the smoothing
        if (rtn.hasSpeed() && rtn.getSpeed() >= minSpeed) {
            latFilter.reset();
            lonFilter.reset();
        } else {
            rtn.setLatitude(latFilter.filter(rtn.getLatitude()));
            rtn.setLongitude(lonFilter.filter(rtn.getLongitude()));
        }
        
        if (headingEnabled) {
            // -999.0 marks no heading and stays unless an earlier fix exists and lies within 500
            // distance units.
            rtn.setHeading(-999.0);
            LocationFix previous=null;
            
            // Entries run from most recently added to oldest, so previous ends as the oldest entry
            // still inside the window; e.g. windowMillis 3000, a fix at 10000 and stored times
            // 9000, 8000, 6000: 8000 is chosen, since 6000+3000 is not above 10000.
            for (int i=0; i<history.size(); i++) {
                if (((LocationFix)history.elementAt(i)).getTime()+windowMillis>rtn.getTime()) {
                    previous=(LocationFix)history.elementAt(i);
                }
            }
            // If no entry is inside the window, falls back to the oldest stored fix, which is the
            // last element because new fixes go in at index 0.
            if (previous==null && history.isEmpty()==false) {
                previous = (LocationFix)history.lastElement();
            }
            if (previous != null) {
                // Distance and bearing run from the earlier smoothed output to the raw input
                // position, not to the filtered one.
                double distance = GeoUtils.losDistance(previous.getLatitude(), previous.getLongitude(), fix.getLatitude(), fix.getLongitude(), bearingOut);
                if (distance<=500) {
                   rtn.setHeading(bearingOut[0]);
                }
                // Filtering sine and cosine avoids the wrap at 360: averaging 350 and 10 degrees
                // directly gives 180, while their unit vectors average to a bearing near 0.
                if (rtn.getHeading() != -999.0) {
                    // filtered bearing, normalized to 0..360 degrees
                    double heading = Math.toDegrees(MathUtil.atan2(sinFilter.filter(Math.sin(Math.toRadians(bearingOut[0]))),
                           cosFilter.filter(Math.cos(Math.toRadians(bearingOut[0])))));
                    while (heading < 0.0) {
                        heading += 360.0;
                    }
                    while (heading > 360.0) {
                        heading -= 360.0;
                    }
                    rtn.setHeading(heading);
                } else {
                    // A rejected bearing clears the heading filters, so the next accepted bearing
                    // starts fresh instead of blending with old ones.
                    sinFilter.reset();
                    cosFilter.reset();
                }                
            }

            // Drops the oldest entries so that, after the insert below, the history holds at most
            // HISTORY_SIZE fixes.
            while (history.size()>=HISTORY_SIZE) {
                history.removeElementAt(history.size()-1);
            }
            history.insertElementAt(rtn,0);
            
        }
        return rtn;              
    }

    /**
     * Exponentially weighted mean: both weight and totals decay by gain on each call, so the
     * output is the sum of gain^k times the k-th most recent input divided by the sum of gain^k.
     * After reset the first output equals its input; e.g. gain 0.5 with inputs 10 then 20 gives
     * weight 1 then 1.5, totals 10 then 25, outputs 10 then 16.67.
     */
    private static final class LowPassFilter {
        private double gain;
        private double weight;
        private double totals;

        public LowPassFilter(double gain) {
            this.gain = gain;
            reset();
        }

        public double filter(double ts) {
            weight = gain*weight + 1;
            totals = ts + gain * totals;
            return totals / weight;
        }

        public void reset() {
            weight=0;
            totals=0;
        }
    }
}
