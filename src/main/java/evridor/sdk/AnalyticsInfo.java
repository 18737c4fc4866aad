/*
 * Holds a set of integer settings, a duplicate-free list of event strings, optional extras and a
 * timestamp, and converts part of that state to and from a byte array with DataOutputStream and
 * DataInputStream. fromBytes and toBytes must stay in step: both use nine ints, then an event
 * count followed by that many UTF strings, then five ints. A field moved in one must move in the
 * other. countFor maps a NavEvent's type code to one of the stored ints. Many setter and getter
 * names differ from the field they touch, so go by the field to see what pairs with what.
 */
package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AnalyticsInfo
{
    public static final int DEFAULT_VALUE = 0;
    private int hourCount;
    private int dayCount;
    private int weekCount;
    private int pendingCount;
    private int successCount;
    private int failureCount;
    private int cancelCount;
    private int timeoutCount;
    private int limitCount;
    private int queryCount;
    private int cacheCount;
    private int hitCount;
    private int fallbackCount;
    private int routeCount;
    private int searchCount;
    private int mapCount;
    private int navCount;
    private int shareCount;
    /**
     * Starts at 7 and is never written to the byte form, so an instance built by fromBytes keeps 7
     * until setFeedbackPriority changes it. countFor returns it for event type 14.
     */
    private int pollInterval = 7;

    /**
     * addEvent keeps this free of duplicates. readEvents also goes through addEvent, so repeated
     * strings in the input collapse to one entry.
     */
    private Vector events = new Vector();

    private Vector extras;
    private long timestamp;

    /**
     * Reads an int count and then that many UTF strings. A count of zero or less reads no strings.
     */
    private static void readEvents(DataInputStream in, AnalyticsInfo info)
            throws IOException
    {
        int count = in.readInt();
        for (int j = 0; j < count; j++) {
            info.addEvent(in.readUTF());
        }
    }

    /**
     * Reads five ints in the order writeCounters writes them: routeCount, navCount, mapCount,
     * searchCount, shareCount. The setters used here have names that do not match those fields.
     */
    private static void readCounters(DataInputStream in, AnalyticsInfo info)
            throws IOException
    {
        info.setWifiProbesPriority(in.readInt());
        info.setWifiMaxSpeed(in.readInt());
        info.setWifiCollectionInterval(in.readInt());
        info.setMinimumDistanceDelta(in.readInt());
        info.setMaxHorizontalUncertainty(in.readInt());
    }

    private void writeEvents(DataOutputStream out)
            throws IOException
    {
        int count = this.events.size();
        out.writeInt(count);
        for (int j = 0; j < count; j++) {
            out.writeUTF((String)this.events.elementAt(j));
        }
    }

    /**
     * Returns successCount only when a result exists and reports isOpen. A null or closed result
     * gives failureCount.
     */
    private int pickCount(PoiResult2 result)
    {
        return (result != null) && (result.isOpen()) ? this.successCount : this.failureCount;
    }

    /**
     * Writes the five trailing ints. readCounters must read the same five in this order for a
     * round trip.
     */
    private void writeCounters(DataOutputStream out)
            throws IOException
    {
        out.writeInt(this.routeCount);
        out.writeInt(this.navCount);
        out.writeInt(this.mapCount);
        out.writeInt(this.searchCount);
        out.writeInt(this.shareCount);
    }

    /**
     * Parses the layout written by toBytes. The instance is created before any read, so short or
     * malformed data is logged and the partly filled object is returned, not null, with unread
     * fields left at their defaults. pendingCount, cacheCount, hitCount, fallbackCount, extras and
     * timestamp are not in the byte form and stay at their defaults.
     */
    public static AnalyticsInfo fromBytes(byte[] data)
    {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytesIn);
        AnalyticsInfo info = null;
        try
        {
            info = new AnalyticsInfo();
            info.setMaxHoldTime(in.readInt());
            info.setMaxDataAge(in.readInt());
            info.setMaxRequestSize(in.readInt());
            info.setGoldPriority(in.readInt());
            info.setPoiPriority(in.readInt());
            info.setRouteTrackingPriority(in.readInt());
            info.setGpsProbesPriority(in.readInt());
            info.setGpsProbesSampleRate(in.readInt());
            info.setAppErrorsPriority(in.readInt());
            readEvents(in, info);
            readCounters(in, info);
        }
        catch (Exception e)
        {
            DebugLog2.logException(e);
        }                          finally
        {
            // Closing byte-array streams has no effect on the data. Failures here are ignored so
            // the parsed object is still returned.
            try
            {
                in.close();
                bytesIn.close();
            }
            catch (IOException ignored) {
            }
        }
        return info;
    }

    /**
     * Chooses a stored int by the event's type code. Type 3 with an open primary result gives
     * successCount, type 9 gives cancelCount and type 14 gives pollInterval (7 by default). Types
     * not listed, such as 16 or 20, give 0.
     */
    public int countFor(NavEvent event)
    {
        int count;
        switch (event.getEventType())
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 18:
            case 19:
            case 21:
                count = pickCount(event.getPrimaryResult());
                break;
            case 7:
            case 8:
            case 9:
            case 23:
                count = this.cancelCount;
                break;
            case 10:
                count = this.timeoutCount;
                break;
            case 13:
                count = this.routeCount;
                break;
            case 14:
                count = this.pollInterval;
                break;
            case 15:
                count = this.queryCount;
                break;
            case 22:
                count = this.fallbackCount;
                break;
            default:
                count = 0;
        }

        return count;
    }

    public void setMaxHoldTime(int value)
    {
        this.hourCount = value;
    }

    public void setMaxDataAge(int value)
    {
        this.dayCount = value;
    }

    public void setMaxRequestSize(int value)
    {
        this.weekCount = value;
    }

    public void setGoldPriority(int value)
    {
        this.successCount = value;
    }

    public void setPoiPriority(int value)
    {
        this.failureCount = value;
    }

    public void setRouteTrackingPriority(int value)
    {
        this.cancelCount = value;
    }

    public void setGpsProbesPriority(int value)
    {
        this.timeoutCount = value;
    }

    public void setGpsProbesSampleRate(int value)
    {
        this.limitCount = value;
    }

    public void setGoldMaxHoldTime(int value)
    {
        this.pendingCount = value;
    }

    public void setWifiProbesPriority(int value)
    {
        this.routeCount = value;
    }

    public void setMinimumDistanceDelta(int value)
    {
        this.searchCount = value;
    }

    public void setWifiCollectionInterval(int value)
    {
        this.mapCount = value;
    }

    public void setWifiMaxSpeed(int value)
    {
        this.navCount = value;
    }

    public void setMaxHorizontalUncertainty(int value)
    {
        this.shareCount = value;
    }

    public void setFeedbackPriority(int value)
    {
        this.pollInterval = value;
    }

    public void setAppErrorsPriority(int value)
    {
        this.queryCount = value;
    }

    public void setNavInvocationPriority(int value)
    {
        this.cacheCount = value;
    }

    public void setCouponPriority(int value)
    {
        this.hitCount = value;
    }

    public void setExtpoiPriority(int value)
    {
        this.fallbackCount = value;
    }

    /**
     * Vector.contains compares with equals, so adding "x" twice keeps one entry. A null string can
     * be added once.
     */
    public void addEvent(String event)
    {
        if (!this.events.contains(event)) {
            this.events.addElement(event);
        }
    }

    /**
     * Compares fifteen ints and the two event vectors. pollInterval, cacheCount, hitCount,
     * fallbackCount, extras and timestamp are ignored. Event order matters because Vector.equals
     * compares element by element.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AnalyticsInfo)) {
            return false;
        }
        AnalyticsInfo other = (AnalyticsInfo)obj;
        return this.hourCount == other.hourCount && this.dayCount == other.dayCount && this.weekCount == other.weekCount
                && this.successCount == other.successCount && this.failureCount == other.failureCount
                && this.cancelCount == other.cancelCount && this.timeoutCount == other.timeoutCount
                && this.limitCount == other.limitCount && this.searchCount == other.searchCount
                && this.navCount == other.navCount && this.mapCount == other.mapCount
                && this.routeCount == other.routeCount && this.shareCount == other.shareCount
                && this.pendingCount == other.pendingCount && this.queryCount == other.queryCount
                && this.events.equals(other.events);
    }

    @Override
    public int hashCode()
    {
        // Sums the counters that equals compares. Overflow wraps silently.
        int hash = 25 + this.hourCount + this.dayCount + this.weekCount + this.pendingCount + this.successCount + this.failureCount + this.cancelCount + this.timeoutCount + this.limitCount + this.queryCount + this.routeCount + this.searchCount + this.mapCount + this.navCount + this.shareCount;

        Vector eventList = this.events;
        // An empty Vector hashes to 1, so a new instance with every counter at zero hashes to 25 +
        // 0 + 1 = 26.
        hash += (eventList == null ? 0 : eventList.hashCode());

        return hash;
    }

    public int getUploadInterval()
    {
        return this.hourCount;
    }

    public int getMaxRecordAge()
    {
        return this.dayCount;
    }

    public int getMaxDataSize()
    {
        return this.weekCount;
    }

    public int getGeneralPriority()
    {
        return this.successCount;
    }

    public int getPoiPriority()
    {
        return this.failureCount;
    }

    public int getRoutePriority()
    {
        return this.cancelCount;
    }

    public int getGpsProbesPriority()
    {
        return this.timeoutCount;
    }

    public int getGpsSampleInterval()
    {
        return this.limitCount;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public Vector getExtras()
    {
        return this.extras;
    }

    public int getPriorityUploadInterval()
    {
        return this.pendingCount;
    }

    public int getWifiProbesPriority()
    {
        return this.routeCount;
    }

    public int getWifiMinDistance()
    {
        return this.searchCount;
    }

    public int getWifiSampleInterval()
    {
        return this.mapCount;
    }

    public int getWifiMaxSpeed()
    {
        return this.navCount;
    }

    public int getWifiMaxUncertainty()
    {
        return this.shareCount;
    }

    public int getExtendedEventPriority()
    {
        return this.pollInterval;
    }

    public int getQueryCount()
    {
        return this.queryCount;
    }

    /**
     * Returns the internal vector itself. Elements added through it skip addEvent's duplicate
     * check and change equals and hashCode.
     */
    public Vector getEvents()
    {
        return this.events;
    }

    public int getTrafficPriority()
    {
        return this.cacheCount;
    }

    public int getHitCount()
    {
        return this.hitCount;
    }

    /**
     * Writes nine ints, the events and the five trailing ints in the order fromBytes reads them.
     * The array is taken before the finally block closes the streams. Any exception is logged and
     * null is returned; one case is an event string whose encoded form exceeds 65535 bytes, which
     * writeUTF rejects.
     */
    public byte[] toBytes()
    {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytesOut);
        try
        {
            out.writeInt(this.hourCount);
            out.writeInt(this.dayCount);
            out.writeInt(this.weekCount);
            out.writeInt(this.successCount);
            out.writeInt(this.failureCount);
            out.writeInt(this.cancelCount);
            out.writeInt(this.timeoutCount);
            out.writeInt(this.limitCount);
            out.writeInt(this.queryCount);
            writeEvents(out);
            writeCounters(out);


            out.flush();
            return bytesOut.toByteArray();
        }
        catch (Exception e)
        {
            DebugLog2.logException(e);
        }                                                  finally
        {
            try
            {
                out.close();
            }
            catch (IOException ignored) {
            }
            try
            {
                bytesOut.close();
            }
            catch (IOException ignored) {
            }
        }
        return null;
    }

    public int getEnhancedPoiPriority()
    {
        return this.fallbackCount;
    }

    /**
     * Stored and returned as given, with no copy. Like timestamp, it is not part of the byte form,
     * equals or hashCode.
     */
    public void setExtras(Vector extras)
    {
        this.extras = extras;
    }

    /**
     * Lists eleven of the ints, in an order different from the byte form, and includes
     * pollInterval.
     */
    @Override
    public String toString()
    {
        return "Analytics:" + this.hourCount + "," + this.dayCount + "," + this.weekCount + "," + this.successCount + "," + this.failureCount + "," + this.cancelCount + "," + this.timeoutCount + "," + this.routeCount + "," + this.pollInterval + "," + this.queryCount + "," + this.limitCount;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

}
