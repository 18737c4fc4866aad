/*
 * Abstract request whose create factory returns a MapSearchRequest built from the given listener
 * and log object; subclasses implement dispatch.
 */
package evridor.sdk;

public abstract class RequestBase implements com.jalnetec.nb.NBRequest {

    protected RequestBase() {
    }

    public static RequestBase create(RouteResultListener listener, com.jalnetec.nb.LogBase logBase) {
        RequestBase result = new MapSearchRequest(listener, logBase);

        return result;
    }


    public abstract void dispatch(MapViewState state);
}
