/*
 * Search results base whose subclasses supply a single PlaceAtOrigin result.
 */
package evridor.sdk;

public abstract class AbstractSearchResult2 extends com.jalnetec.nb.search.SearchResultsBase 
{
	 protected AbstractSearchResult2(){}
	
	 public abstract com.jalnetec.nb.data.PlaceAtOrigin getResult();
	 
}
