package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * The coupon-image request RequestFactory3 gives for a ResultListener7 (RouteResponseHandler): started with the
 * image wanted; the image found goes to ResultListener7.onResult with this request.
 */
public interface ResultHandler extends NBRequest {
    void handleResult(ImageResult result);
}
