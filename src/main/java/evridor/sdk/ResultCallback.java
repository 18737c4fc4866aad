package evridor.sdk;

public interface ResultCallback
{
    void onResult(KeyedBytes data);
    
    /**
     * Failures are reported per MapTile, with the cause in e.
     */
    void onError(MapTile id, Exception e);
}
