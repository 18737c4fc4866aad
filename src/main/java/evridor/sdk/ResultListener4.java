/*
 * Receives traffic search results one at a time, then a finish or error notice.
 */
package evridor.sdk;

import com.jalnetec.nb.data.TrafficEvent;

public interface ResultListener4 {

    public abstract void onSearchFinished();

    public abstract void onSearchError(GeometryAccessor exception);

    public abstract void onSearchResult(TrafficEvent result);
}
