/*
 * Gathers readings or codes into one RouteResult and sends it through a ListenerRequest built from
 * a location provider. addItem and setItems build the pending request, startRequest hands it to
 * the connection, and clearRequest drops it.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;

import java.util.Vector;

public class RequestSender2
{

    private ListenerRequest connection;
    private RouteResult request;
    private String label;

    /**
     * A null provider leaves both label and connection null, and a connection is also made only
     * when InternalManager has a context. cancelRequest and isRequestInProgress call the
     * connection directly and need it to exist.
     */
    public RequestSender2(NetworkLocationProvider provider, String text)
    {
        label = null;
        if(provider == null)
        {
            return;
        }
        LogBase context = InternalManager.getInstance().getContext();
        label = text;
        if(context != null)
            connection = ListenerRequest.create(provider, context);
    }

    public void clearRequest()
    {
        request = null;
    }

    /**
     * Null or empty input leaves any pending request untouched; otherwise it is replaced by a new
     * one holding every element cast to LabeledCode.
     */
    public void setItems(Vector codes)
    {
        if(codes != null && codes.size() > 0)
        {
            request = new RouteResult();
            for(int i = 0; i < codes.size(); i++)
            {
                LabeledCode code = (LabeledCode)codes.elementAt(i);
                request.addNotice(code);
            }

            request.setFromCache(true);
        }
    }

    /**
     * The first reading creates the request and marks it cached, expired and partial, with the
     * label as status text; later readings are appended.
     */
    public void addItem(SignalReading reading)
    {
        if(reading == null)
            return;
        if(request == null)
        {
            request = new RouteResult(reading);
            request.setFromCache(true);
            request.setExpired(true);
            request.setPartial(true);
            request.setStatusText(label);
            return;
        } else
        {
            request.addRoute(reading);
            return;
        }
    }

    public void cancelRequest()
    {
        connection.cancelRequest();
    }

    public Object getInternalObject()
    {
        return connection;
    }

    public void addStringItem(String macAddress, int strength)
    {
        addItem(new WifiAccessPoint2(macAddress, strength));
    }

    public boolean isRequestInProgress()
    {
        return connection.isRequestInProgress();
    }

    /**
     * Does nothing without both a connection and a pending request. The request is kept after
     * sending.
     */
    public void startRequest()
    {
        if(connection != null && request != null)
        {
            connection.startRequest(request);
            if(DebugConfig.networkEnabled)
            {
                ConfigLog.writeCellSignals(request);
                return;
            }
        }
    }
}
