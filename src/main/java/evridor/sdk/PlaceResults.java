/*
 * Read-only place search results: a count, per-index SearchResult3 and GeoPoint lookups that
 * declare IndexOutOfBoundsException, and SliceResult metadata.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SliceResult;
import com.jalnetec.nb.data.SearchResult3;

public interface PlaceResults {
    public int getResultCount();
    public SearchResult3 getPlaceAt(int index) throws IndexOutOfBoundsException;
    public GeoPoint getPlaceDetailAt(int index) throws IndexOutOfBoundsException;
    public SliceResult getMetadata();
}
