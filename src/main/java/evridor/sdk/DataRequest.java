/*
 * Mutable holder for one data request: an int priority, a start offset, a level, a content length,
 * a DownloadListener payload, and two Hashtables. Headers are written through setHeader, and
 * values are read through getValue.
 */
package evridor.sdk;

import java.util.Hashtable;

public class DataRequest
{
    protected DownloadListener payload;
    int priority;
    protected Hashtable headers;
    protected Hashtable values;
    int contentLength;
    int level;
    int offset;

    public DataRequest(int priority)
    {
        // The offset defaults to 0, so the request starts at the beginning.
        this(priority, 0);
    }

    public DataRequest(int priority, int offset)
    {
        this.priority = priority;
        this.offset = offset;
        headers = new Hashtable();
        values = new Hashtable();
    }

    public void setPayload(DownloadListener payload)
    {
        this.payload = payload;
    }

    public void setContentLength(int contentLength)
    {
        this.contentLength = contentLength;
    }

    public String getValue(String key)
    {
        // Returns null for an absent key. The cast throws ClassCastException if a non-String was
        // stored under that key.
        return (String)values.get(key);
    }

    public int getContentLength()
    {
        return contentLength;
    }

    public int getLevel()
    {
        return level;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setHeader(String key, String value)
    {
        // Hashtable.put throws NullPointerException for a null key or value, and it replaces any
        // earlier header with the same key.
        headers.put(key, value);
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public DownloadListener getPayload()
    {
        return payload;
    }
}
