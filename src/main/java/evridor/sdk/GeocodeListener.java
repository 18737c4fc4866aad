/*
 * Request listener that receives an AnalyticsInfo result together with its NBRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBRequestListener;

public interface GeocodeListener extends NBRequestListener
{

    public abstract void onResult(AnalyticsInfo analyticsinfo, NBRequest results);
}
