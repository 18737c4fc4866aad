/*
 * Runs a request whose completed TPS data is wrapped in an EntryProviderImpl and handed to the
 * RouteCallback, and then reports the outcome through the base request. onResult starts a
 * follow-up CategoryListRequest for the given window and keeps it in listener.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class ServiceCommand extends BaseRequest3 implements ForwardingStatusRequest
{
    RouteCallback handler;
    CategoryListRequest listener;

    public ServiceCommand(RouteCallback callback, LogBase theLogger)
    {
        super(callback, theLogger);
        handler = callback;
    }

    private EntryProvider parseRequest(TpsNode node)
    {
        return new EntryProviderImpl(node);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback requestCallback, TpsNode parsedData)
    {
        NBException exception = null;
        try
        {
            // Base state is reset before parsing, so it is already cleared when the callback runs.
            super.resetState();
            EntryProvider provider = parseRequest(parsedData);
            handler.onRouteResult(provider, this);
        }
        catch ( Exception e )
        {
            // Any exception from parsing or from the callback is wrapped in an NBException with
            // code 66 that keeps the original cause.
            exception = new NBException(66, e);
        }
        finally
        {
            // The result is always reported, with a null exception on success.
            super.reportResult(exception);
        }
    }

    @Override
    public void onResult(NamedAttribute window)
    {
        listener = new CategoryListRequest(window, this);
        super.startRequest(listener);
    }
}
