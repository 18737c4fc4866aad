package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Counters with a fixed binary layout. toBytes and fromBytes must write and read the fields in
 * exactly the same order.
 */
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
     * Defaults to 7, not DEFAULT_VALUE. It is never serialized, so every object from fromBytes has
     * 7.
     */
    private int pollInterval = 7;

    private Vector events = new Vector();

    private Vector extras;
    private long timestamp;

    /**
     * Reads an int count, then that many UTF strings. addEvent drops duplicates, so the list can
     * end up shorter than the count.
     */
    private static void readEvents(DataInputStream paramDataInputStream, AnalyticsInfo paramAnalyticsInfo)
            throws IOException
    {
        int i = paramDataInputStream.readInt();
        for (int j = 0; j < i; j++) {
            paramAnalyticsInfo.addEvent(paramDataInputStream.readUTF());
        }
    }

    /**
     * The order route, nav, map, search, share must mirror writeCounters.
     */
    private static void readCounters(DataInputStream paramDataInputStream, AnalyticsInfo paramAnalyticsInfo)
            throws IOException
    {
        paramAnalyticsInfo.setWifiProbesPriority(paramDataInputStream.readInt());
        paramAnalyticsInfo.setWifiMaxSpeed(paramDataInputStream.readInt());
        paramAnalyticsInfo.setWifiCollectionInterval(paramDataInputStream.readInt());
        paramAnalyticsInfo.setMinimumDistanceDelta(paramDataInputStream.readInt());
        paramAnalyticsInfo.setMaxHorizontalUncertainty(paramDataInputStream.readInt());
    }

    private void writeEvents(DataOutputStream paramDataOutputStream)
            throws IOException
    {
        int i = this.events.size();
        paramDataOutputStream.writeInt(i);
        for (int j = 0; j < i; j++) {
            paramDataOutputStream.writeUTF((String)this.events.elementAt(j));
        }
    }

    /**
     * Returns successCount only for a non-null, open result. A null result counts as failure.
     */
    private int pickCount(PoiResult2 paramPoiResult2)
    {
        return (paramPoiResult2 != null) && (paramPoiResult2.isOpen()) ? this.successCount : this.failureCount;
    }

    private void writeCounters(DataOutputStream paramDataOutputStream)
            throws IOException
    {
        paramDataOutputStream.writeInt(this.routeCount);
        paramDataOutputStream.writeInt(this.navCount);
        paramDataOutputStream.writeInt(this.mapCount);
        paramDataOutputStream.writeInt(this.searchCount);
        paramDataOutputStream.writeInt(this.shareCount);
    }

    /**
     * Layout: nine ints (hour, day, week, success, failure, cancel, timeout, limit, query), then
     * the event block, then five counters. A null array throws NullPointerException here, outside
     * the try. Truncated or malformed input is logged, and the partly filled object is returned,
     * with unread fields left at their defaults.
     */
    public static AnalyticsInfo fromBytes(byte[] paramArrayOfByte)
    {
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        AnalyticsInfo localAnalyticsInfo = null;
        try
        {
            localAnalyticsInfo = new AnalyticsInfo();
            localAnalyticsInfo.setMaxHoldTime(localDataInputStream.readInt());
            localAnalyticsInfo.setMaxDataAge(localDataInputStream.readInt());
            localAnalyticsInfo.setMaxRequestSize(localDataInputStream.readInt());
            localAnalyticsInfo.setGoldPriority(localDataInputStream.readInt());
            localAnalyticsInfo.setPoiPriority(localDataInputStream.readInt());
            localAnalyticsInfo.setRouteTrackingPriority(localDataInputStream.readInt());
            localAnalyticsInfo.setGpsProbesPriority(localDataInputStream.readInt());
            localAnalyticsInfo.setGpsProbesSampleRate(localDataInputStream.readInt());
            localAnalyticsInfo.setAppErrorsPriority(localDataInputStream.readInt());
            readEvents(localDataInputStream, localAnalyticsInfo);
            readCounters(localDataInputStream, localAnalyticsInfo);
        }
        catch (Exception localException)
        {
            DebugLog2.logException(localException);
        }                          finally
        {
            // Closing byte-array streams frees nothing external, so a failure to close is ignored.
            try
            {
                localDataInputStream.close();
                localByteArrayInputStream.close();
            }
            catch (IOException localIOException) {
            }
        }
        return localAnalyticsInfo;
    }

    /**
     * Unlisted event types return 0. Type 14 returns the poll interval rather than a count.
     */
    public int countFor(NavEvent paramNavEvent)
    {
        int i;
        switch (paramNavEvent.getEventType())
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
                i = pickCount(paramNavEvent.getPrimaryResult());
                break;
            case 7:
            case 8:
            case 9:
            case 23:
                i = this.cancelCount;
                break;
            case 10:
                i = this.timeoutCount;
                break;
            case 13:
                i = this.routeCount;
                break;
            case 14:
                i = this.pollInterval;
                break;
            case 15:
                i = this.queryCount;
                break;
            case 22:
                i = this.fallbackCount;
                break;
            default:
                i = 0;
        }

        return i;
    }

    public void setMaxHoldTime(int paramInt)
    {
        this.hourCount = paramInt;
    }

    public void setMaxDataAge(int paramInt)
    {
        this.dayCount = paramInt;
    }

    public void setMaxRequestSize(int paramInt)
    {
        this.weekCount = paramInt;
    }

    public void setGoldPriority(int paramInt)
    {
        this.successCount = paramInt;
    }

    public void setPoiPriority(int paramInt)
    {
        this.failureCount = paramInt;
    }

    public void setRouteTrackingPriority(int paramInt)
    {
        this.cancelCount = paramInt;
    }

    public void setGpsProbesPriority(int paramInt)
    {
        this.timeoutCount = paramInt;
    }

    public void setGpsProbesSampleRate(int paramInt)
    {
        this.limitCount = paramInt;
    }

    public void setGoldMaxHoldTime(int paramInt)
    {
        this.pendingCount = paramInt;
    }

    public void setWifiProbesPriority(int paramInt)
    {
        this.routeCount = paramInt;
    }

    public void setMinimumDistanceDelta(int paramInt)
    {
        this.searchCount = paramInt;
    }

    public void setWifiCollectionInterval(int paramInt)
    {
        this.mapCount = paramInt;
    }

    public void setWifiMaxSpeed(int paramInt)
    {
        this.navCount = paramInt;
    }

    public void setMaxHorizontalUncertainty(int paramInt)
    {
        this.shareCount = paramInt;
    }

    public void setFeedbackPriority(int paramInt)
    {
        this.pollInterval = paramInt;
    }

    public void setAppErrorsPriority(int paramInt)
    {
        this.queryCount = paramInt;
    }

    public void setNavInvocationPriority(int paramInt)
    {
        this.cacheCount = paramInt;
    }

    public void setCouponPriority(int paramInt)
    {
        this.hitCount = paramInt;
    }

    public void setExtpoiPriority(int paramInt)
    {
        this.fallbackCount = paramInt;
    }

    /**
     * Duplicates are detected with equals and silently ignored.
     */
    public void addEvent(String paramString)
    {
        if (!this.events.contains(paramString)) {
            this.events.addElement(paramString);
        }
    }

    /**
     * Compares the serialized counters plus pendingCount and events. pollInterval, cacheCount,
     * hitCount, fallbackCount, timestamp and extras are not compared.
     */
    @Override
    public boolean equals(Object paramObject)
    {
        if (!(paramObject instanceof AnalyticsInfo)) {
            return false;
        }
        AnalyticsInfo other = (AnalyticsInfo)paramObject;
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
        int i = 25 + this.hourCount + this.dayCount + this.weekCount + this.pendingCount + this.successCount + this.failureCount + this.cancelCount + this.timeoutCount + this.limitCount + this.queryCount + this.routeCount + this.searchCount + this.mapCount + this.navCount + this.shareCount;

        Vector localVector = this.events;
        i += (localVector == null ? 0 : localVector.hashCode());

        return i;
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
     * Returns the live vector. Elements added through it bypass the duplicate check in addEvent.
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
     * Writes the layout fromBytes reads. pendingCount, pollInterval, cacheCount, hitCount,
     * fallbackCount, timestamp and extras are not written. Returns null if writing fails, for
     * example when an event encodes to more than 65535 bytes for writeUTF.
     */
    public byte[] toBytes()
    {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
        try
        {
            localDataOutputStream.writeInt(this.hourCount);
            localDataOutputStream.writeInt(this.dayCount);
            localDataOutputStream.writeInt(this.weekCount);
            localDataOutputStream.writeInt(this.successCount);
            localDataOutputStream.writeInt(this.failureCount);
            localDataOutputStream.writeInt(this.cancelCount);
            localDataOutputStream.writeInt(this.timeoutCount);
            localDataOutputStream.writeInt(this.limitCount);
            localDataOutputStream.writeInt(this.queryCount);
            writeEvents(localDataOutputStream);
            writeCounters(localDataOutputStream);


            localDataOutputStream.flush();
            // The finally block still closes both streams after this return.
            return localByteArrayOutputStream.toByteArray();
        }
        catch (Exception localException)
        {
            DebugLog2.logException(localException);
        }                                                  finally
        {
            try
            {
                localDataOutputStream.close();
            }
            catch (IOException localIOException4) {
            }
            try
            {
                localByteArrayOutputStream.close();
            }
            catch (IOException localIOException5) {
            }
        }
        return null;
    }

    public int getEnhancedPoiPriority()
    {
        return this.fallbackCount;
    }

    public void setExtras(Vector paramVector)
    {
        this.extras = paramVector;
    }

    @Override
    public String toString()
    {
        // Lists a subset of the counters in a fixed order. Parsers of this text depend on that
        // order.
        return "Analytics:" + this.hourCount + "," + this.dayCount + "," + this.weekCount + "," + this.successCount + "," + this.failureCount + "," + this.cancelCount + "," + this.timeoutCount + "," + this.routeCount + "," + this.pollInterval + "," + this.queryCount + "," + this.limitCount;
    }

    public void setTimestamp(long paramLong)
    {
        this.timestamp = paramLong;
    }

}
