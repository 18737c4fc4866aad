package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * <p>
 * EventPerformance class provides performance information for an event.
 * </p>
 */
public class EventPerformance implements LTKObject
{
	private com.jalnetec.nb.data.EventPerformance internal;
	
	/**
	 * The argument must be the SDK EventPerformance type, or this cast throws ClassCastException.
	 */
	public EventPerformance(Object object)
	{
		this.internal = (com.jalnetec.nb.data.EventPerformance)object;
	}
	
	/**
	 * Returns the endtime of the event
	 * 
	 * @return long endtime of the event
	 */
	public long getEndTime()
	{
		return this.internal.getEndTime();
	}
	
	/**
	 * Returns the object that is used internally
	 *
	 * @return Object
	 */
	@Override
	public Object getInternalObject()
	{
		return this.internal;
	}

	/**
	 * Returns Key value Pair of the EventPerformance found at the Input Index
	 * 
	 * @return Key-Value Pair
	 */
    public Pair getPerformanceDetail(int index) throws IndexOutOfBoundsException
    {
        // Each call wraps the detail at the given index in a new Pair.
        return new Pair(this.internal.getPerformanceDetail(index));
    }

    /**
	 * Returns the total number of details in EventPerformanceDetails
	 * 
	 * @return Number of performance details.
	 */
    public int getPerformanceDetailsCount()
    {
        return this.internal.getPerformanceDetailsCount();
    }

    /**
	 * Returns the start time of the event
	 * 
	 * @return long startTime of the event
	 */
    public long getStartTime()
    {
        return this.internal.getStartTime();
    }

    /**
	 * Returns the UTC offset
	 * 
	 * @return UTC offset
	 */
    public int getUtcOffset()
    {
        // The offset is returned as an int here, while EventSummary returns its offset as a long.
        return this.internal.getUtcOffset();
    }

    /**
	 * Returns if the performance is of a duration of a day
	 * 
	 * @return Boolean value if the performance is of a duration of a day
	 */
    public boolean isAllDay()
    {
        return this.internal.isAllDay();
    }

    /**
	 * Returns if the event is counted as a performance considering bargain
	 * 
	 * @return Boolean value if the event is counted as a performance considering bargain
	 */
    public boolean isBargainPerformance()
    {
        return this.internal.isBargainPrice();
    }

    /**
	 * Returns if the start time for the event is indeterminate
	 * 
	 * @return Boolean value if the start time for the event is indeterminate
	 */
    public boolean isIndeterminateTime()
    {
        return this.internal.isIndeterminateTime();
    }

}
