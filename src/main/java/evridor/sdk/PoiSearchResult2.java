package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchResultSet.ScoredText;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * POI search result class. A POI search result set contains a POI ID, a set of
 * POI content values, and a set of opinion index values
 * 
 * 
 */

public class PoiSearchResult2 implements com.jalnetec.nb.search.SearchResultSet {

	/**
	 * content maps item names to string values. opinionIndices holds ScoredText entries built only
	 * from scores that parsed.
	 */
	private String                 poiId;
	private Vector                 opinionIndices;
	private Hashtable              content;

	public PoiSearchResult2(String poiId) {
		this.poiId = poiId;
		this.content = new Hashtable(1);
		this.opinionIndices = new Vector(1);

    }

	/**
	 * Get the names of the available POI content items
	 * @return A list of the POI content item names
	 */
	@Override
	public ArrayList getItems() {
	    // Names come from a Hashtable, so their order is unspecified.
	    ArrayList list = new ArrayList();
	    Enumeration e = content.keys();
	    while( e.hasMoreElements()) {
	        list.add((String)e.nextElement());
	    }
	    return list;
	}

	/**
	 * Get the number of POI content items contained in this search result
	 * @return The number of POI content items contained in this search result
	 */
	@Override
	public int getItemCount() {
	    return content.size();
	}


	/**
	 * Get the available opinion index values
	 * @return A vector holding the opinion index values
	 */
	@Override
	public Vector getReviews() {
	    // Returns the live vector, not a copy, so callers that change it change this result.
	    return opinionIndices;
	}

	/**
	 * Get the number of opinion index values contained in this search result
	 * @return The number of opinion index values contained in this search result
	 */
	@Override
	public int getReviewCount() {
	    return opinionIndices.size();
	}

	/**
	 * Get the value for a POI content item given the name of the POI content
	 * item
	 * @param name
	 *            The name of the POI content item
	 * @return The content value of the specified POI content item
	 */
	@Override
	public String getAttribute(String name) {
	    // Returns null for a name that was never put.
	    return (String)content.get(name);
	}

	/**
	 * Get the POI's unique ID.
	 * 
	 * @return The POI ID
	 */
	@Override
	public String getID() {
	    return poiId;
	}

	/**
	 * @exclude
	 */
	public void putContent(Pair poiContent) {
	    // A repeated key replaces the earlier value. Hashtable throws NullPointerException for a
	    // null key or value.
	    content.put(poiContent.getKey(), poiContent.getValue());
	}

	/**
	 * @exclude
	 */
	public void addOpinionIndex(Pair poiOpinion) {

        // A value that does not parse as a float is logged and dropped, so getReviewCount counts
        // only parsed scores. For example, "4.5" is kept with score 4.5f, while "n/a" is skipped.
        try {
            float score = Float.parseFloat(poiOpinion.getValue());
            ScoredText s = new ScoredText(poiOpinion.getKey(), score);
            opinionIndices.addElement(s);
        }
        catch (NumberFormatException e) {
        	DebugLoggerFactory.logMessage("Can't parse Opinion Index value", 2L, (byte) 2);
    		DebugLoggerFactory.logExceptionLevel(e, 2L, (byte) 2);
        }
    }

	@Override
	public String toString() {
        StringBuffer text = new StringBuffer();
        text.append("POI ID: "); //$NON-NLS-1$
        text.append(poiId);
        text.append("\n"); //$NON-NLS-1$
        // Each section is written only when it has entries, so an empty result prints just the ID
        // line.
        if ( getReviewCount() != 0 ) {
	        text.append("Opinion Indicies: "); //$NON-NLS-1$
	        text.append("\n"); //$NON-NLS-1$
	        for(int i=0; i < opinionIndices.size(); i++){
	            ScoredText st = (ScoredText)opinionIndices.elementAt(i);
	            text.append(st.text + ": "); //$NON-NLS-1$
	            text.append(st.score);
	            text.append("\n"); //$NON-NLS-1$
	        }
        }
        if ( getItemCount() != 0 ) {
	        text.append("POI Content: "); //$NON-NLS-1$
	        text.append("\n"); //$NON-NLS-1$
	        Enumeration e = content.keys();
	        while (e.hasMoreElements()){
	            String key = (String) e.nextElement();
	            String value = (String) content.get(key);
	            text.append(key + ": "); //$NON-NLS-1$
	            text.append(value);
	            text.append("\n"); //$NON-NLS-1$
	        }
        }
        return text.toString();
    }
}
