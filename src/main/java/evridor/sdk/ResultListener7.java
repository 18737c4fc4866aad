/*
 * Request listener that also receives a PlaceImageHolder with a ResultHandler.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface ResultListener7 extends RequestListener {
    void onResult(PlaceImageHolder holder, ResultHandler handler);
}
