package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.PlaceWithEvents;

/**
 * EventPlace class provides the information about the EventPlace and extends from place class.
 * <p>
 *  EventPlace class mimics the same functionality and use of the place class 
 *  with some additional methods.
 * </p>
 * 
 *  
 */
public class EventPlace extends Place implements LTKObject
{
	/**
	 * This is the same object given to Place, kept under its PlaceWithEvents type so the event
	 * accessors need no cast.
	 */
	private PlaceWithEvents internal;
	
	/**
	 * EventPlace constructor with the internal PlaceWithEvents object.
	 * 
	 * @param object The object of the internal PlaceWithEvents
	 */
	public EventPlace(Object object)
	{
		// The cast fails with ClassCastException before Place is built if the argument is not a
		// PlaceWithEvents.
		super((PlaceWithEvents)object);
		this.internal = (PlaceWithEvents)object;
	}

	/**
	 * Returns the Event present at the given index
	 * 
	 * @return Event event at index 
	 * @throws IndexOutOfBoundsException for invalid index
	 */
    @Override
    public Event getEvent(int index) throws IndexOutOfBoundsException
    {
        // This overrides Place.getEvent, and each call wraps the listing in a new Event.
        return new Event(this.internal.getEvent(index));
    }

    /**
	 * Returns Total number of event
	 * 
	 * @return Number of events
	 */
	public int getEventCount()
	{
		return this.internal.getEventsCount();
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
}
