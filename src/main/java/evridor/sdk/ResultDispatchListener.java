/*
 * Adds result delivery to the dispatching listener: each onResult is queued on the NBDispatcher as
 * event code 93, with the status callback as the request and the item list as the payload.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class ResultDispatchListener extends DispatchingRequestListener
    implements ResultListener6
{

    public ResultDispatchListener(IAppRequestListener listener)
    {
        super(listener);
    }

    @Override
    public void onResult(ItemList appRequest, StatusCallback data)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(data, this, 93, appRequest);
    }

}
