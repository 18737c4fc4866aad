package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.PlaceResult;
import com.jalnetec.nb.data.SearchResult;

/**
 * EventPOI class provides the information about the EventPOI and extends from POI class.
 * <p>
 *  EventPOI class mimics the same functionality and usability as of the POI class with some 
 *  additional methods.
 * </p>
 * 
 *  
 */
public class EventPOI extends POI implements LTKObject
{
	/**
	 * This is the same object given to POI, held here under its PlaceResult type.
	 */
	private PlaceResult internal2;
	
	/**
     * Constructor of the class with the internal SearchResult Object.
     * 
     * @param object Internal SearchResult object
     */
	public EventPOI(Object object)
	{
		// The argument must be both a SearchResult and a PlaceResult, or one of the two casts
		// throws ClassCastException.
		super((SearchResult)object);
		this.internal2 = (PlaceResult)object;
	}
	
	/**
     * Returns the EventPlace object of the EventPOI.
     * 
     * @return EventPlace
     */
	public EventPlace getEventPlace()
	{
		return new EventPlace(this.internal2.getPlace());
	}
	
	/**
	 * Returns the object that is used internally
	 *
	 * @return Object
	 */
	@Override
	public Object getInternalObject()
	{
		// This returns the object that was passed to the constructor.
		return this.internal2;
	}
}
