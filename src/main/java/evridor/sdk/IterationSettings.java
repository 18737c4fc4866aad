package evridor.sdk;

public class IterationSettings extends SettingsHolder 
{
	public IterationSettings()
	{
	}
	
	/**
	 * Iteration mode: start.
	 */
	public static final byte ITERATION_START = 1;
	
	/**
	 * Iteration mode: next.
	 */
	public static final byte ITERATION_NEXT = 2;
	
	/**
	 * Iteration mode: previous.
	 */
	public static final byte ITERATION_PREV = 3;
	
	/**
	 * Default number of records to return in result
	 */
	public static final int DEFAULT_COUNT = 10;
	
	/**
	 * A shared empty array, so getPayload returns non-null unless setPayload(null) was called.
	 */
	private static final byte[] EMPTY_DATA = new byte[0];

	/**
	 * New settings start in ITERATION_START mode with a page size of 10 and are enabled.
	 */
	byte iterationMode = ITERATION_START;
    byte [] data = EMPTY_DATA;
    int count = DEFAULT_COUNT;
    boolean enabled = true;

    @Override
    public void setEnabled(boolean allow)
    {
    	enabled = allow;
    }

    /**
     * Sets pageSize to the value provided.
     *
     * @param val the number of items to be returned per page.
     */
    @Override
    public void setPageSize(int val)
    {
        // No range check is done, so zero or negative sizes are stored as given.
        count = val;
    }

    /**
     * Sets the pagination record for this search.
     *
     * @param val the pagination record.
     */
    @Override
    public void setPayload(byte[] val)
    {
        // The array is kept without copying, so later changes by the caller show through.
        data = val;
    }

    /**
     * Sets the iteration mode.
     */
    @Override
    public void setIterationMode(byte iterationMode)
    {
    	this.iterationMode = iterationMode;
    }
    
    /**
     * Returns the current iteration mode
     */
    @Override
    public byte getIterationMode()
    {
    	return iterationMode;
    }

    /**
     * Returns the pagination record for this search.
     *
     * @return byte[] the pagination record.
     */
    @Override
    public byte[] getPayload()
    {
        return data;
    }

    /**
     * Gets the page size for this search.  This size indicates how many
     * items each page of results should contain.
     */
    @Override
    public int getPageSize()
    {
        return count;
    }

    @Override
    public boolean isEnabled()
    {
    	return enabled;
    }

}
