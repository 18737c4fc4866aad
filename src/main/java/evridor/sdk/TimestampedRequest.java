/*
 * Adds a timestamp and an integer request type to RegionInfo. TileMetadataFetcher fills it with
 * the stored tile source time and its request type before sending, and both values can still be
 * changed after construction.
 */
package evridor.sdk;

public class TimestampedRequest extends RegionInfo
{
    
    private long timestamp;
    private int requestType;

    public TimestampedRequest(long timeStamp, int requestType)
    {
        this.timestamp = timeStamp;
        this.requestType = requestType;
    }
    
    public int getRequestType()
    {
        return requestType;
    }
    
    public long getTimestamp()
    {
        return timestamp;
        
    }

    public void setRequestType(int requestType)
    {
        this.requestType = requestType;
    }
    
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
