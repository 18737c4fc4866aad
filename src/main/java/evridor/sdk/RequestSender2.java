package evridor.sdk;

import com.jalnetec.nb.LogBase;

import java.util.Vector;

/**
 * Collects signal readings or labeled codes into one pending RouteResult and sends it through a
 * ListenerRequest.
 */
public class RequestSender2
{

    private ListenerRequest connection;
    private RouteResult request;
    private String label;

    /**
     * With a null provider this returns early, leaving both label and connection null. Without a
     * context, connection also stays null.
     */
    public RequestSender2(NetworkLocationProvider networklocationprovider, String s)
    {
        label = null;
        if(networklocationprovider == null)
        {
            return;
        }
        LogBase logbase = InternalManager.getInstance().getContext();
        label = s;
        if(logbase != null)
            connection = ListenerRequest.create(networklocationprovider, logbase);
    }

    public void clearRequest()
    {
        request = null;
    }

    /**
     * Null or empty input leaves any pending request untouched. Otherwise the request is replaced.
     * Every element must be a LabeledCode, or the cast throws.
     */
    public void setItems(Vector vector)
    {
        if(vector != null && vector.size() > 0)
        {
            request = new RouteResult();
            for(int i = 0; i < vector.size(); i++)
            {
                LabeledCode labeledcode = (LabeledCode)vector.elementAt(i);
                request.addNotice(labeledcode);
            }

            request.setFromCache(true);
        }
    }

    /**
     * Null readings are ignored. The first reading creates the request, sets its flags and uses
     * the label as status text. Later readings are only appended.
     */
    public void addItem(SignalReading signalreading)
    {
        if(signalreading == null)
            return;
        if(request == null)
        {
            request = new RouteResult(signalreading);
            request.setFromCache(true);
            request.setExpired(true);
            request.setPartial(true);
            request.setStatusText(label);
            return;
        } else
        {
            request.addRoute(signalreading);
            return;
        }
    }

    /**
     * Requires a connection. Unlike startRequest, this does not check for null.
     */
    public void cancelRequest()
    {
        connection.cancelRequest();
    }

    public Object getInternalObject()
    {
        return ((Object) (connection));
    }

    public void addStringItem(String s, int i)
    {
        WifiAccessPoint2 wifiaccesspoint2 = new WifiAccessPoint2(s, i);
        addItem(((SignalReading) (wifiaccesspoint2)));
    }

    /**
     * Requires a connection, as cancelRequest does.
     */
    public boolean isRequestInProgress()
    {
        return connection.isRequestInProgress();
    }

    /**
     * Does nothing without both a connection and a pending request. The request is kept
     * afterwards, so a second call sends it again until clearRequest.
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
