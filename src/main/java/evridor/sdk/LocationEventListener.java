/*
 * Extends RequestListener with callbacks for a fix status paired with a CityInfo, and for session
 * start and stop.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface LocationEventListener extends RequestListener {

    public abstract void onFixStatus(int status, CityInfo CityInfo);

    public abstract void onSessionStart();

    public abstract void onSessionStop();
}
