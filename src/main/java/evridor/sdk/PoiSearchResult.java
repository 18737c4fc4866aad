/*
 * Collects the pieces of a place search response as a filler adds them, then hands them to readers
 * through the AbstractSearchResult accessors. The pieces are result items, proximity-match
 * contents and summaries, byte-array attributes keyed by name, a summary filter, extras, two
 * Detail ranges and a result description. Each list is a Vector that keeps insertion order, so the
 * index-based getters return items in the order they were added. Several setters write fields
 * inherited from the superclass rather than fields declared here.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Detail;
import com.jalnetec.nb.data.PlaceNearby;
import com.jalnetec.nb.data.ProxmatchEvent;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.nb.search.SearchFilterHolder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PoiSearchResult extends AbstractSearchResult {

	protected Vector results = new Vector();
	protected Vector proxMatchContents = new Vector();
	protected Vector proxMatchSummaries = new Vector();
	protected Hashtable attributes = new Hashtable();
	
	private SearchFilterHolder summary;
	private SearchExtras extras;
	private Detail firstRange;
	private Detail secondRange;
	private com.jalnetec.nb.data.ResultDescription resultDescription;

    @Override
    public Detail getFirstResult() {
		return firstRange;
	}
	
	@Override
	public Detail getSecondResult() {
		return secondRange;
	}
	
	public Enumeration getAttributeKeys() {
		return attributes.keys();
	}
	
	public void clearAttributes() {
		attributes.clear();
	}
	
	/**
	 * Returns all attributes of this POI this is a collection of
	 * Strings = key and byte[] = value
	 * @return Hashtable
	 */
	 public Hashtable getAttributes() {
		// Returns the live table rather than a copy, so a caller that changes it changes this
		// result too.
		return attributes;
	 }
	
	@Override
	public SearchFilterHolder getSummary() {
		return summary;
	}

	public void setSummary(SearchFilterHolder summary) {
		this.summary = summary;
	}
	
	/**
	 * Appends at the end, so the new result's index equals the count before the call.
	 */
	public void addResult(SearchResult result) {
		results.addElement(result);
	}
	
	/**
	 * Stores the filter in the inherited filter field, not in summary, so getSummary does not see
	 * it.
	 */
	public void setSortOrder(SearchFilterHolder filter) {
		this.filter = filter;
	}
	
	public void setExtras(SearchExtras extras) {
		this.extras = extras;
	}
	
	public void addProxMatchContent(ProxmatchEvent content) {
		proxMatchContents.addElement(content);
	}
	
	public void addProxMatchSummary(SearchResponse summary) {
		proxMatchSummaries.addElement(summary);
	}

	public void setFirstRange(Detail firstRange) {
		this.firstRange = firstRange;
	}

	public void setSecondRange(Detail secondRange) {
		this.secondRange = secondRange;
	}

	/**
	 * A second put with the same key replaces the earlier byte array.
	 */
	public void putAttribute(String key, byte[] data) {
		attributes.put(key, data);
	}

	public byte[] getAttribute(String key) {
		return (byte[]) attributes.get(key);
	}
	
	/**
	 * Writes the inherited data field.
	 */
	public void setPayload(Object payload) {
		data = payload;
	}

	/**
	 * Maps the exhausted flag onto the inherited finished field.
	 */
	public void setExhausted(boolean exhausted) {
		finished = exhausted;
	}

	public com.jalnetec.nb.data.ResultDescription getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(com.jalnetec.nb.data.ResultDescription description) {
		resultDescription = description;
	}

    @Override
    public int getProxMatchContentCount()
    {
        return proxMatchContents.size();
    }
	
	@Override
	public int getProxMatchSummaryCount()
	{
		return proxMatchSummaries.size();
	}

    @Override
    public int getResultCount()
    {
        return results.size();
    }

    @Override
    public SearchResult getPoi(int index) throws IndexOutOfBoundsException
    {
        SearchResult poi = null;
        // For a negative or too-large index, Vector.elementAt throws
        // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException. The catch logs
        // the count and index, then rethrows the same exception; with three results, index 3 logs
        // count 3 and index 3.
        try
        {
            poi = (SearchResult) results.elementAt(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            DebugLoggerFactory.logMessage("IndexOutOfBoundsException in POISearchResultImpl.getPOI, poi count="
                    + results.size() + "  index=" + index, 2L,
                    (byte) 1);
            DebugLoggerFactory.logExceptionLevel(e, 2L,
                    (byte) 1);
            throw e;
        }
        return poi;
    }

	/**
	 * Same log-then-rethrow pattern as getPoi, applied to the proximity-match contents.
	 */
	@Override
	public ProxmatchEvent getProxMatchContentAt(int index)  throws IndexOutOfBoundsException
	{
	    ProxmatchEvent poi = null;
	    try {
	        poi = (ProxmatchEvent)proxMatchContents.elementAt(index);
	    }
		catch(IndexOutOfBoundsException e) {
		    DebugLoggerFactory.logMessage("IndexOutOfBoundsException in POISearchResultImpl.getProxMatchContent, getProxMatchContent count=" +
	    	        proxMatchContents.size() + "  index=" + index,
	        		2L, (byte) 1);
	        DebugLoggerFactory.logExceptionLevel(e, 2L,
	        		(byte) 1);
	        throw e;
		}
		return poi;
	}

	/**
	 * Unlike the two getters above, an out-of-range index here propagates without any log entry.
	 */
	@Override
	public SearchResponse getProxMatchSummaryAt(int index)
	  throws IndexOutOfBoundsException {
	    return (SearchResponse)proxMatchSummaries.elementAt(index);
	}
	  
    /**
     * Removes only the first element equal to obj and shifts later results down by one, so their
     * indexes change; an absent obj leaves the list as it was.
     */
    @Override
    public void removeResult(Object obj)
    {
        results.removeElement(obj);
    }
	
    /**
     * Reads the same list as getPoi but casts to PlaceNearby, so it succeeds only for results that
     * are PlaceNearby instances.
     */
    @Override
    public PlaceNearby getItemAt(int i) throws IndexOutOfBoundsException {
        return (PlaceNearby) results.elementAt(i);
    }
}
