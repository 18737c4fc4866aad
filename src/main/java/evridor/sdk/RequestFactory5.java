/*
 * Abstract NBRequest type whose static factory builds an AuthenticationRequest from a
 * GeocodeListener and a log fragment.
 */
package evridor.sdk;

public abstract class RequestFactory5
        implements com.jalnetec.nb.NBRequest
{

    protected RequestFactory5()
    {
    }

    public static DataListener createRequest(GeocodeListener listener, com.jalnetec.nb.LogBase logFragment)
    {
        return new AuthenticationRequest(listener, logFragment);
    }
}
