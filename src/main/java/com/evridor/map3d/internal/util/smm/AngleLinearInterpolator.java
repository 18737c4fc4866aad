/*
 * Interpolates an angle in degrees from a start value to an end value over a duration, turning
 * whichever way round the circle is shorter.
 */
package com.evridor.map3d.internal.util.smm;

public class AngleLinearInterpolator {
    private double startValue;
    private double endValue;
    
    private long duration;

    void setRange(long duration, double startValue, double endValue) {
        this.duration = duration;
        this.startValue = startValue;
        this.endValue = endValue;
    }
    
    double valueAt(final long timeDiff) {
        if (timeDiff >= duration) {
            return endValue;
        }
        
        // Take the shorter way around the circle
        double diff = endValue - startValue;
        if (diff > 180) {
            diff -= 360;
        }
        
        if (diff < -180) {
            diff += 360;
        }
        
        // Example: from 350 to 10 the diff is 20, and halfway through (350 + 10 + 360) % 360 gives
        // 0.
        return (startValue + diff / duration * timeDiff + 360) % 360;
    }
}
