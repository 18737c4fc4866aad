package evridor.sdk;

public interface ResultCallback
{
    void onResult(KeyedBytes data);
    
    /**
     * Failures are reported per MarkerItem, with the cause in e.
     */
    void onError(MarkerItem id, Exception e);
}
