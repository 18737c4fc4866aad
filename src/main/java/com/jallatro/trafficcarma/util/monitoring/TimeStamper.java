/*
 * Records tagged, UTC-stamped marks in one shared list and renders them as text reports of the
 * time elapsed between consecutive marks. The static mark methods append under a lock on that
 * list. getTimeStamps reports every mark, getTimeStampsCritical reports only CRITICAL ones, and
 * getDefaultTimeStamps lists DEFAULT marks without gaps. A running total of measured gaps lives on
 * the singleton and grows with every report built, until clear empties the list and zeroes it.
 */
package com.jallatro.trafficcarma.util.monitoring;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class TimeStamper {

    /**
     * The type decides which report a mark appears in; marks start as DEFAULT.
     */
    private static enum TimeStampType {
        CRITICAL, NONCRITICAL, DEFAULT
    }

    class TimeStamp {
        String tag;
        String description;
        LocalDateTime time;
        TimeStampType type;

        public TimeStamp(String tag, String description, LocalDateTime time) {
            this.tag = tag;
            this.description = description;
            this.time = time;
            type = TimeStampType.DEFAULT;
        }

        public TimeStamp setCritical() {
            type = TimeStampType.CRITICAL;
            return this;
        }

        public TimeStamp setNonCritical() {
            type = TimeStampType.NONCRITICAL;
            return this;
        }
    }

    /**
     * Fields in order: report print time, earlier tag, later tag, cumulative seconds, gap seconds,
     * earlier description, later description.
     */
    private static String TEMPLATE = "TimeStamper:%s %s-%s|total %.2f, secs %.2f|(%s -> %s)\n";
    private static String DEFAULTTEMPLATE = "TimeStamper:%s-%s|%s\n";
    private static String DATEFMT = "MM-dd-yy:HH:mm:ss";

    /**
     * Fixed offset used only to print the time a report line was built; mark times themselves stay
     * in UTC.
     */
    private static String EASTERN_DST_ZONE_OFFSET = "UTC-04:00";
    private static String UTC_ZONE_OFFSET = "UTC";

    private static TimeStamper sharedInstance = null;

    /**
     * Shared by all threads; every reader and writer synchronizes on this list object.
     */
    List<TimeStamp> timeStamps;

    /**
     * Cumulative milliseconds over every gap measured by getDiffSeconds, including gaps from
     * earlier reports; only clear resets it.
     */
    private long totalTime = 0;

    private TimeStamper() {
        timeStamps = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    private static synchronized TimeStamper getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TimeStamper();
        }

        return sharedInstance;
    }

    public static void mark(String tag, String desc) {
        mark(tag,desc, TimeStampType.DEFAULT);
    }

    /**
     * All marks are stamped at UTC, so gaps between any two marks are comparable.
     */
    public static void mark(String tag, String desc, TimeStampType type) {
        TimeStamper.getInstance().markIt(tag, desc, type);
    }

    /**
     * Locks the singleton's list, the same monitor that clear and the report methods use, so
     * appends cannot interleave with iteration or clearing.
     */
    private void markIt(String tag, String desc, TimeStampType type) {
        synchronized (TimeStamper.getInstance().timeStamps) {
            switch (type) {
                case CRITICAL:
                    timeStamps.add(new TimeStamp(tag, desc, LocalDateTime.now(ZoneId.of(UTC_ZONE_OFFSET))).setCritical());
                    break;
                case DEFAULT:
                    timeStamps.add(new TimeStamp(tag, desc, LocalDateTime.now(ZoneId.of(UTC_ZONE_OFFSET))));
                    break;
                case NONCRITICAL:
                    timeStamps.add(new TimeStamp(tag, desc, LocalDateTime.now(ZoneId.of(UTC_ZONE_OFFSET))).setNonCritical());
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * Empties the marks and zeroes the running total together under the list lock, so the next
     * report's totals start from zero.
     */
    public static void clear() {

        synchronized (TimeStamper.getInstance().timeStamps) {
            TimeStamper tse = TimeStamper.getInstance();
            tse.timeStamps.clear();
            tse.totalTime = 0;
        }
    }

    /**
     * The full list is rendered first, so the CRITICAL section's total column continues from where
     * the full list's total ended instead of starting at zero.
     */
    public static String getAllTimeStamps() {
        String rlt = TimeStamper.getTimeStamps() +
                "===============================CRITICAL===============================\n" +
                TimeStamper.getTimeStampsCritical();
        return(rlt);
    }

    /**
     * Gives one line per DEFAULT mark with its formatted UTC time, tag and description, encoded
     * with the platform default charset; an empty array means no DEFAULT marks.
     */
    public static byte[] getDefaultTimeStamps() {
        TimeStamper tse = TimeStamper.getInstance();

        StringBuilder b = new StringBuilder();

        synchronized (TimeStamper.getInstance().timeStamps) {
            for (TimeStamp ts : tse.timeStamps) {
                if (ts.type == TimeStampType.DEFAULT) {
                    b.append(String.format(DEFAULTTEMPLATE, ts.time.format(DateTimeFormatter.ofPattern(DATEFMT)), ts.tag, ts.description));
                }
            }
        }

        return ( b.toString().getBytes());
    }

    public static String getTimeStamps() {
        synchronized (TimeStamper.getInstance().timeStamps) {
            return (TimeStamper.getInstance().buildResultsString(TimeStamper.getInstance().timeStamps));
        }
    }

    /**
     * Matching marks are copied under the lock and rendered after it is released.
     */
    public static String getTimeStampsCritical() {
        TimeStamper instance = TimeStamper.getInstance();

        List<TimeStamp> critical = new ArrayList<>();

        synchronized (TimeStamper.getInstance().timeStamps) {
            for (TimeStamp ts : instance.timeStamps) {
                if (ts.type == TimeStampType.CRITICAL) {
                    critical.add(ts);
                }
            }
        }
        return (instance.buildResultsString(critical));
    }

    /**
     * With one mark, a synthetic "???" mark at the current UTC time is added so that a single gap
     * can be shown; with zero marks a fixed message is returned.
     */
    private synchronized String buildResultsString( List<TimeStamp> timeStamps) {
        StringBuffer rlt = new StringBuffer();

        if (timeStamps.size() == 1) {
            List<TimeStamp> withNow = new ArrayList<>(timeStamps);
            withNow.add(new TimeStamp("???", "TimeStamper: Current Time", LocalDateTime.now(ZoneId.of(UTC_ZONE_OFFSET))));

            return ( buildResultsString(withNow));
        } else if (timeStamps.size() > 1) {
            // Each adjacent pair yields one line, so n marks give n-1 lines. Example: marks at 0
            // ms, 1500 ms and 4000 ms with the total at zero print "total 1.50, secs 1.50" and
            // then "total 4.00, secs 2.50"; building the same report again prints totals of 5.50
            // and 8.00.
            for (int i = 1; i < timeStamps.size(); i++) {
                LocalDateTime a = timeStamps.get(i-1).time;
                String a_desc = timeStamps.get(i-1).description;
                String a_tag  = timeStamps.get(i-1).tag;
                LocalDateTime b = timeStamps.get(i).time;
                String b_desc = timeStamps.get(i).description;
                String b_tag  = timeStamps.get(i).tag;

                Pair<Float, Float> secs = getDiffSeconds(a, b);

                String e = String.format( TEMPLATE,
                        LocalDateTime.now(ZoneId.of(EASTERN_DST_ZONE_OFFSET)).format(DateTimeFormatter.ofPattern(DATEFMT)),
                        a_tag,
                        b_tag,
                        secs.first,
                        secs.second,
                        a_desc,
                        b_desc);

                rlt.append(e);
            }
        } else {
            rlt.append("TimeStamper: No TimeStamps, nothing marked\n");
        }

        return (rlt.toString());
    }

    private Pair<Float, Float> getDiffSeconds(LocalDateTime a, LocalDateTime b) {
        // Whole milliseconds from a to b; this is negative if b is earlier, and the running total
        // then goes down.
        long d = a.until(b, ChronoUnit.MILLIS);
        totalTime += d;

        // The total is converted after this gap is added, so it already includes the gap reported
        // as secs.
        Float largeSecs = ((float) (totalTime / 1000.0));
        Float secs = ((float) (d / 1000.0));

        return (new Pair<>(largeSecs, secs));
    }
}
