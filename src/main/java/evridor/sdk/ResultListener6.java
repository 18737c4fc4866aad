/*
 * Request listener whose onResult gets an item list together with a status callback.
 */
package evridor.sdk;

public interface ResultListener6 extends com.jalnetec.nb.RequestListener {
    public void onResult(ItemList itemList, StatusCallback statusCallback);
}
