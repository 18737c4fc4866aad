package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.SearchResult2;

/**
 * Event content class provides the content of an Event.
 * <p>
 * Attributes are stored as key-value pairs, which can be retrieved by calling getPair() or getPairValue().
 * Each pair has a key defined as one of the static values starting with EVENT_CONTENT_PAIR_KEY_ and a value.
 * </p>
 *  
 *  
 */
public class EventContent implements LTKObject
{
	/**
	 * These keys are public and not final. Lookups use whatever value a key holds at call time.
	 */
	public static String EVENT_CONTENT_PAIR_KEY_ACTORS		 = "actors";
	public static String EVENT_CONTENT_PAIR_KEY_DESCRIPTION	 = "description";
	public static String EVENT_CONTENT_PAIR_KEY_DIRECTOR	 = "director";
	public static String EVENT_CONTENT_PAIR_KEY_DURATION	 = "duration";
	public static String EVENT_CONTENT_PAIR_KEY_FILM_FORMAT	 = "film-format";
	public static String EVENT_CONTENT_PAIR_KEY_GENRE	 = "genre";
	public static String EVENT_CONTENT_PAIR_KEY_LANGUAGE	 = "language";
	public static String EVENT_CONTENT_PAIR_KEY_MOVIE_ID	 = "movie-id";
	public static String EVENT_CONTENT_PAIR_KEY_POSTER_URL	 = "poster-url";
	
	
	private SearchResult2 internal;
	
	/**
	 * Constructs an Event Content with internal SearchResult2 object.
	 * 
	 * @param object Internal SearchResult2 object
	 */
	public EventContent(Object object)
	{
		// The argument must be a SearchResult2, or this cast throws ClassCastException.
		this.internal = (SearchResult2)object;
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
	 * Returns the category at specified index.
	 * 
	 * @param index Index of the category. In range (0 to category count - 1)
	 *
	 * @return Category
	 * @throws IndexOutOfBoundsException for invalid index 
	 */
    public Category getCategory(int index) throws IndexOutOfBoundsException
    {
        // The value from getCategoryAt() must be a RequestInfo for the Category cast to succeed.
        return new Category(this.internal.getCategoryAt(index));        
    }

    /**
	 * Returns total number of categories
	 * 
	 * @return Number of categories
	 */
    public int getCategoryCount()
    {
        // Only this count and getRatingStar() through hasRating() touch a null check; this one
        // reports 0 when there is no wrapped result. The other accessors dereference the wrapped
        // result directly.
        return this.internal != null ? this.internal.getCategoryCount() : 0;
    }

    /**
	 * Returns the filter at specified index.
	 * 
	 * @param index Index of the filter. In range (0 to FilterCount - 1)
	 * @return Pair Key-Value pair representing the filter index
	 * @throws IndexOutOfBoundsException
	 */
    public Pair getFilter(int index) throws IndexOutOfBoundsException
    {
        return new Pair(this.internal.getFilterAt(index));
    }

    /**
	 * Returns total number of filters.
	 * 
	 * @return number of filters
	 */
    public int getFilterCount()
    {
        return this.internal.getFilterCount();
    }

    /**
	 * Returns the event's review(FixedDate).
	 * 
	 * @return FixedDate review of event
	 */
    public FixedDate getFixedDate()
    {
        // The reviews object is wrapped as a FixedDate. FixedDate accepts a null record and then
        // reports zeros and an empty type.
        return new FixedDate(this.internal.getReviews());
    }

    /**
	 * Returns the formatted block of the EventContent.
	 * 
	 * @return FormattedTextBlock The FormattedTextBlock of the desired location
	 */
    public FormattedTextBlock getFormattedTextBlock()
    {
        return new FormattedTextBlock(this.internal.getLocation());
    }

    /**
	 * Returns the MPAA rating.
	 * 
	 * @return String MPAA rating. Null if the rating is not set.
	 */
  public String getMPAARating()
  {
  	try
  	{
    	// Only NullPointerException is turned into null here, unlike Event.getMPAARating(), which
    	// catches every Exception.
    	return this.internal.getMPAARating();
  	}
  	catch (NullPointerException e)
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
	 * Returns the pair at specified index.
	 * 
	 * @param index Index of the pair. In range (0 to PairCount - 1)
	 * @return Pair Key-Value pair at the index
	 * @throws IndexOutOfBoundsException 
	 */
    public Pair getPair(int index) throws IndexOutOfBoundsException
    {
        return new Pair(this.internal.getPairAt(index));
    }
    
    /**
	 * Returns total number of pairs.
	 * 
	 * @return number of pairs
	 */
    public int getPairCount()
    {
        return this.internal.getPairCount();
    }
    
    /**
     * Returns the value of the specified key.
     * 
     * @param key Key of the pair
     * @return String Value of the pair. Returns Null if the key is not found
     */
    public String getPairValue(String key)
    {
        return this.internal.getPairValue(key);
    }

    /**
	 * Returns the rating star of the event, halved.
	 * 
	 * @return float Rating star of the event
	 */
    public float getRatingStar()
    {
        // The wrapped rating is halved only when hasRating() is true. For example, a rating of 7
        // gives 3.5.
        float rating = this.hasRating() ? this.internal.getRatingStar() : 0;
        // Zero and negative ratings give 0.
        return !(rating <= 0) ? rating / 2 : 0;
    }

    /**
     * Returns the type of the search result.
     * 
     * @return String Type of the search result
	 */
    public String getType()
    {
        return this.internal.getType();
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
