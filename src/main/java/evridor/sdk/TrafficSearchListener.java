/*
 * Request listener that onTrafficSearch notifies with a SearchResultList2 and its TrafficSearch.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface TrafficSearchListener extends RequestListener {

	public abstract void onTrafficSearch(SearchResultList2 searchResultList2, TrafficSearch trafficSearch);
}
