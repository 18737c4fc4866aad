/*
 * Linearly interpolates a value from start to end over a duration, and holds the end value once
 * the duration has passed.
 */
package com.evridor.map3d.internal.util.smm;

public class LinearInterpolator {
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
        
        // Example: from 10 to 20 over a duration of 100, a timeDiff of 25 gives 12.5.
        return (endValue - startValue) / duration * timeDiff + startValue;
    }

}
