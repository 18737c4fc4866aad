package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.EventListing;

/**
 * Event class provides the information of an Event.
 */
public class Event implements LTKObject
{
	/**
	 * Every accessor delegates to this listing.
	 */
	private EventListing internal;
	
	/**
	 * Constructs an Event with internal EventListing object.
	 * 
	 * @param object Internal EventListing object
	 */
	public Event(Object object)
	{
		// The argument must be an EventListing, or this cast throws ClassCastException.
		this.internal = (EventListing)object;
	}
	
	/**
	 * Returns the content of the event.
	 * 
	 * @return EventContent The content of the event.
	 */
	public EventContent getEventContent()
	{
		// Each call wraps the details in a new EventContent, so repeated calls return distinct
		// objects.
		return new EventContent(this.internal.getDetails());
	}
	
	/**
	 * Returns the filter at specified index.
	 * 
	 * @param index Index of the filter. In range (0 to EventFilterCount-1)
	 * @return Pair The Pair representing filter at the specified index
	 * @throws IndexOutOfBoundsException
	 */
    public com.jalnetec.nb.data.Pair getEventFilter(int index) throws IndexOutOfBoundsException
    {
        // This returns the SDK Pair type itself, whereas the other wrappers here convert to this
        // package's Pair.
        return this.internal.getEventFilter(index);
    }

    /**
	 * Returns number of filters.
	 * 
	 * @return int Number of filters.
	 */
    public int getEventFilterCount()
    {
        return this.internal.getEventFilterCount();
    }

    /**
	 * Returns the performance of the event at given index.
	 * 
	 * @param index Requested index
	 * @return EventPerformance Event performance class
	 * @throws IndexOutOfBoundsException
	 */
	public EventPerformance getEventPerformance(int index) throws IndexOutOfBoundsException
	{
	    // Each call wraps the performance at the given index in a new EventPerformance.
	    return new EventPerformance(this.internal.getPerformance(index));
	}

	/**
	 * Returns the number of performances for the event.
	 * 
	 * @return int the number of performances for the event
	 */
	public int getEventPerformancesCount()
	{
		return this.internal.getEventPerformancesCount();
	}

    /**
     * Returns the value of the specified key.
     * 
     * @param key Key of the filter
     * @return String Value of the filter. Returns Null if the key is not found
     */
    public String getFilter(String key)
    {
        return this.internal.getFilter(key);
    }

    /**
     * Returns the formatted block of the Event.
     * 
     * @return FormattedTextBlock The FormattedTextBlock of the desired location
     */
    public FormattedTextBlock getFormattedTextBlock()
    {
        return new FormattedTextBlock(this.internal.getLocation());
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
	 * Returns the MPAA rating.
	 * 
	 * @return String MPAA rating. Null if the rating is not set.
	 */
  public String getMPAARating()
  {
  	// Any exception from the wrapped listing becomes a null return. EventContent catches only
  	// NullPointerException.
  	try
  	{
    	return this.internal.getMPAARating();
  	}
  	catch (Exception e)
  	{
  		return null;
  	}
  }

	/**
	 * Returns the name of the event.
	 * 
	 * @return String Name of the event.
	 */
	public String getName()
	{
		return this.internal.getName();
	}

	/**
	 * Returns the rating star of the event.
	 * 
	 * @return int Rating star of the event
	 */
    public int getRatingStar()
    {
        // The value is returned unchanged, whereas EventContent.getRatingStar() halves it.
        return this.internal.getRatingStar();
    }

    /**
	 * Returns the Url of the information site of the event
	 * 
	 * @return String 
	 */
    public String getUrl()
    {
        return this.internal.getUrl();
    }

    /**
	 * Check if the event has rating
	 * 
	 * @return boolean 
	 */
    public boolean hasRating()
    {
        return this.internal.hasRating();
    }

}
