package evridor.sdk;

/**
 * (For internal use only) This class encapsulates an ongoing search query.
 * 
 */

public class SearchHandle {

    private com.jalnetec.nb.search.BaseSearchRequest request;

    private com.jalnetec.nb.search.SearchRequest2 listener;

    public SearchHandle(Object request, Object listener) {
        super();
        // Both arguments are cast immediately. Arguments of the wrong type throw
        // ClassCastException at construction, not at first use.
        this.request = (com.jalnetec.nb.search.BaseSearchRequest) request;
        this.listener = (com.jalnetec.nb.search.SearchRequest2) listener;

    }

    /**
     * Invoke this method to cancel the current search query.
     */
    public void cancelRequest() {
        // Delegates to the wrapped request; this handle keeps no cancel state of its own.
        this.request.cancelRequest();
    }

    /**
     * (For internal use only) Get the current search {@linkplain com.jalnetec.nb.search.BaseSearchRequest request}.
     * 
     * @return A {@linkplain com.jalnetec.nb.search.BaseSearchRequest request} object
     */
    public Object getRequest() {
        return this.request;
    }

    /**
     * (For internal use only) Get the current search {@linkplain com.jalnetec.nb.search.SearchRequest2 listener}.
     * 
     * @return The current {@linkplain com.jalnetec.nb.search.SearchRequest2 listener} object.
     */
    public Object getListener() {
        // The listener is only stored and returned here. This class never calls it.
        return this.listener;
    }

    /**
     * Determine if the current search query has not yet completed.
     * 
     * @return If a search request is in progress <code>true</code> else <code>false</code>
     */
    public boolean isRequestInProgress() {
        return this.request.isRequestInProgress();
    }
}
