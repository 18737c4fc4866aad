package evridor.sdk;

import com.jalnetec.nb.NbCallback;

public interface ResponseCallback extends NbCallback {
    /**
     * Delivers a search result together with the request that produced it.
     */
    void onResponse(AbstractSearchResult abstractSearchResult, SearchRequest5 searchRequest5);
}
