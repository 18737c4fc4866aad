/*
 * Request listener that receives a SyncItemSource together with its StoreRequest.
 */
package evridor.sdk;


public interface ResultListener5  extends com.jalnetec.nb.RequestListener {
    void onResult(SyncItemSource sis, StoreRequest sr);
}
