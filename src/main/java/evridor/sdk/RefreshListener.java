package evridor.sdk;

/**
 * The RefreshListener provides the capability to listen to refresh events.
 */
public interface RefreshListener {

    /**
     * Called when a refresh occurs.
     */
    void onRefresh();

}
