package evridor.sdk;

import java.util.Hashtable;

/**
 * A base class for server Places sources.
 */
public abstract class ServerPlacesSource extends SyncRecord {
	/**
	 * Set once at construction and returned unchanged by getServerPlacesCount.
	 */
	protected int count;

	protected ServerPlacesSource(String uuid, long createTime, long lastModified, int count) {
	    super(uuid, createTime, lastModified);
        this.count = count;
	}

    /**
     * Declared to throw IllegalArgumentException, so callers must be prepared for it.
     */
    public abstract String lookupPlaceName(String uuid)
    throws IllegalArgumentException;

	public int getServerPlacesCount()
	{
	    return count;
	}
	
    /** 
     * @return true if search found results
     */
    public abstract boolean hasResults();

    /**
     * @return true if the search sync is complete
     */
    public abstract boolean isReady();

    /**
     * @return the NB error code
     */
    public abstract int getResultCode();

    /**
     * @return true if the search is completed.
     */
    public abstract boolean isComplete();

    public abstract Hashtable getParameters();

}
