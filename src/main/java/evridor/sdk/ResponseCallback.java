/*
 * Listener that receives a search result together with the `SearchRequest5` that produced it.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface ResponseCallback extends RequestListener {
    void onResponse(AbstractSearchResult abstractSearchResult, SearchRequest5 searchRequest5);
}
