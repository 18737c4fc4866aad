/*
 * Tracks the most recent location fix with the wall-clock second it arrived, plus a previous fix
 * whose handling depends on keepAll. getFixes reports the latest fix and also the previous one
 * unless it is flagged as used. getFixWithin applies an age limit to the latest fix. Fixes are
 * stored by reference and clear calls clear on them, so a caller still holding a fix passed to
 * addFix sees it cleared.
 */
package evridor.sdk;

import java.util.Vector;

public class FixHistory
{
    private static final int MAX_AGE_SECONDS = 300;
    private boolean keepAll = false;
    private double minDistance;
    private LocationFix latestFix;
    private boolean hasLatest;
    private long latestTime;
    private LocationFix previousFix;
    private boolean hasPrevious;
    private boolean previousUsed;

    public FixHistory(double distance)
    {
        this(distance, false);
    }

    public FixHistory(double distance, boolean all)
    {
        this.keepAll = all;
        this.minDistance = distance;
        clear();
    }

    public FixHistory(FixHistory fh)
    {
        this(fh, false);
    }

    /**
     * clear runs while both fix fields are still null, so it only resets flags. Fixes are
     * deep-copied through copy and minDistance is copied. keepAll comes from the argument, so
     * copy() always gives a history with keepAll false.
     */
    public FixHistory(FixHistory fh, boolean all)
    {
        clear();
        this.keepAll = all;
        this.minDistance = fh.minDistance;
        if (fh.latestFix != null)
        {
            this.latestFix = fh.latestFix.copy();
            this.hasLatest = fh.hasLatest;
            this.latestTime = fh.latestTime;
        }
        if (fh.previousFix != null)
        {
            this.previousFix = fh.previousFix.copy();
            this.hasPrevious = fh.hasPrevious;
        }
        this.previousUsed = fh.previousUsed;
    }

    public Vector getFixes()
    {
        Vector result = new Vector(2);
        if (this.hasLatest) {
            result.addElement(this.latestFix);
        }
        if ((this.hasPrevious) && (!this.previousUsed)) {
            result.addElement(this.previousFix);
        }
        return result;
    }

    public LocationFix getLatestFix()
    {
        return this.hasLatest ? this.latestFix : null;
    }

    public LocationFix getPreviousFix()
    {
        return this.hasPrevious ? this.previousFix : null;
    }

    public FixHistory copy()
    {
        return new FixHistory(this);
    }

    public void clear()
    {
        if (this.latestFix != null) {
            this.latestFix.clear();
        }
        this.hasLatest = false;
        this.latestTime = 0L;
        if (this.previousFix != null) {
            this.previousFix.clear();
        }
        this.hasPrevious = false;
        this.previousUsed = false;
    }

    public LocationFix getFixWithin(int seconds)
    {
        long now = System.currentTimeMillis() / 1000L;
        // A fix added at second 1000 is returned for seconds 30 at second 1029 but not at 1030.
        // Passing -1 removes the age limit, and 0 never returns a fix.
        boolean valid = (this.latestFix != null) && (this.hasLatest) && ((seconds == -1) || (now - this.latestTime < seconds));
        return valid ? this.latestFix : null;
    }

    public void addFix(LocationFix f)
    {
        this.latestFix = f;
        this.hasLatest = true;
        this.latestTime = (System.currentTimeMillis() / 1000L);
        // In keepAll mode the first fix becomes the previous fix. Later fixes leave it alone while
        // hasPrevious is set.
        if (this.keepAll)
        {
            if (!this.hasPrevious)
            {
                this.previousFix = this.latestFix;
                this.hasPrevious = true;
                this.previousUsed = false;
            }
        }
        else
        {
            // When isWithinRange is true, the latest fix also becomes the previous one and is
            // flagged used, so getFixes lists it once. Otherwise an older previous fix is dropped
            // when the new fix's time is more than 300 ahead of it: 1000 then 1301 drops it, but
            // 1300 keeps it.
            boolean withinRange = this.latestFix.isWithinRange(this.minDistance);
            if (withinRange)
            {
                this.previousFix = this.latestFix;
                this.hasPrevious = true;
                this.previousUsed = true;
            }
            else
            {
                this.previousUsed = false;
                if ((this.previousFix != null) && (this.latestFix.getTime() > this.previousFix.getTime() + 300L))
                {
                    this.previousFix.clear();
                    this.hasPrevious = false;
                }
            }
        }
    }
}
