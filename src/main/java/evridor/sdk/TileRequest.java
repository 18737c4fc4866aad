/*
 * Describes a request for one tile by x, y, z and source name. A key string built from these four
 * values drives equals and hashCode, so requests for the same tile and source match regardless of
 * owner, priority, retry count or error. getAttributes exposes tx, ty and tz as decimal strings.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Hashtable;

public class TileRequest implements Attributed
{

    private Hashtable properties;
    private final String key;
    private final int tileX;
    private final int tileY;
    private final int tileZ;
    private final String source;
    /**
     * Package-visible mutable state. toString appends retryCount, but none of these fields affect
     * equality.
     */
    int retryCount;
    long lastRetryTime;
    RequestManager listener;
    NBException exception;

    public TileRequest(int x, int y, int z, String tileSource, RequestManager owner, int priority)
    {
        properties = new Hashtable();
        retryCount = 0;
        lastRetryTime = 0L;
        tileX = x;
        tileY = y;
        tileZ = z;
        source = tileSource;
        listener = owner;
        properties.put("tx", String.valueOf(x));
        properties.put("ty", String.valueOf(y));
        properties.put("tz", String.valueOf(z));
        // For x=3, y=5, z=12 and source base, the key is 3_5_12_base; a null source appends the
        // text null.
        key = (new StringBuilder()).append(x).append("_").append(y).append("_").append(z).append("_").append(tileSource).toString();
    }

    public String getSource()
    {
        return source;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj instanceof TileRequest)
        {
            TileRequest other = (TileRequest)obj;
            if(key.equals(other.key))
                return true;
        }
        return false;
    }

    public int getTileX()
    {
        return tileX;
    }

    public int getTileY()
    {
        return tileY;
    }

    public int getTileZ()
    {
        return tileZ;
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    public String toString()
    {
        return (new StringBuilder()).append(key).append(" Retry:").append(retryCount).toString();
    }

	/**
	 * Returns the table itself, so changes the caller makes to it show in this request.
	 */
	@Override
	public Hashtable getAttributes()
	{
		return properties;
	}

}
