/*
 * An abstract search results base exposing three indexed collections: POI categories, POIs and
 * events. Each has a count method and an index accessor that may throw IndexOutOfBoundsException.
 */
package evridor.sdk;

import com.jalnetec.nb.data.PlaceResult;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.search.SearchResultsBase;

public abstract class SearchResultData extends SearchResultsBase {

   protected SearchResultData() { }

   public abstract int getCategoryCount();
   
   public abstract SearchResponse getPoiCategory(int poiIndex) throws IndexOutOfBoundsException;
   
   public abstract int getPOICount();   
   
   public abstract PlaceResult getPoi(int index) throws IndexOutOfBoundsException;
   
   public abstract int getEventCount();
   
   public abstract SearchResult2 getEvent(int index) throws IndexOutOfBoundsException;
}
