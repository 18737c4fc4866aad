/*
 * When a probe arrives, it hands the probe description and its listener to the shared dispatcher,
 * passing itself and a fixed code.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class DispatchRequest extends DispatchingRequestListener implements FilesetListener
{
    public DispatchRequest(IAppRequestListener requestListener)
    {
        super(requestListener);
    }

    @Override
    public void onProbe(Description request, ProbeListener requestListener)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(requestListener, this, 95, request);
    }

}
