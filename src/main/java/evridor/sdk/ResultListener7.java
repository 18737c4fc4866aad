package evridor.sdk;

import com.jalnetec.nb.ServiceListener;

public interface ResultListener7 extends ServiceListener {
    void onResult(PlaceImageHolder holder, ResultHandler handler);
}
