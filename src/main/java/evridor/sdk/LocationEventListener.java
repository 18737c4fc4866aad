package evridor.sdk;

import com.jalnetec.nb.BaseListener;

/**
 * Callbacks for fix status and for session start and stop.
 */
public interface LocationEventListener extends BaseListener {

    public abstract void onFixStatus(int status, CityInfo CityInfo);

    public abstract void onSessionStart();

    public abstract void onSessionStop();
}
