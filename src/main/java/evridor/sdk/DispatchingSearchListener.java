/*
 * Forwards single-search results to the NBDispatcher as a request event for the wrapped
 * application listener.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchListener;

public class DispatchingSearchListener extends DispatchingRequestListener implements SingleSearchListener {
    public DispatchingSearchListener(IAppRequestListener litener) {
        super(litener);
    }

    @Override
    public void onSearchResults(RouteSegmentList rs, NBRequest request) {
        // Results are queued under status 101, with the route segment list as the event's payload.
        NBDispatcher.getDispatcher().putNBRequestEvent(
            request, this, 101, rs);
    }

}
