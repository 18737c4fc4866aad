package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SliceResult;
import com.jalnetec.nb.data.SearchResult3;

import java.util.Vector;

/**
 * Exposes a Vector of SearchResult3 entries and slice metadata through the PlaceResults interface;
 * both stay null until their setters run.
 */
public class SearchResultList implements PlaceResults {
	
	private Vector results = null;
	private SliceResult metadata = null;

	public SearchResultList() {
	}
	
	public void setResults(Vector results) {
		this.results = results;
	}
	
	public void setMetadata(SliceResult metadata) {
		this.metadata = metadata;
	}
	
	@Override
	public SearchResult3 getPlaceAt(int i)
			throws IndexOutOfBoundsException {
		// Elements must be SearchResult3 or the cast fails; an index outside 0 to size-1 throws
		// from Vector.elementAt, and a call before setResults throws NullPointerException.
		return (SearchResult3) results.elementAt(i);
	}

	@Override
	public GeoPoint getPlaceDetailAt(int i) {
		// Delegates to getPlaceAt, so the same index and type rules apply.
		return getPlaceAt(i).getGeoPoint();
	}

	@Override
	public int getResultCount() {
		return results.size();
	}

	@Override
	public SliceResult getMetadata() {
		return metadata;
	}
}
