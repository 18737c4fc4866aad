/*
 * Abstract Handler base for LicenseRequest3 objects; create builds an AuthRequest2 from the given
 * listener and log and returns it as this type.
 */
package evridor.sdk;

import com.jalnetec.nb.Handler;
import com.jalnetec.nb.LogBase;

/**
 * Abstract base whose instances are obtained through {@link #create}.
 *
 */
public abstract class MapTileSession
    implements Handler
{

    protected MapTileSession()
    {
    }

    public static MapTileSession create(AuthListener2 authlistener2, LogBase logbase)
    {

        return new AuthRequest2(authlistener2, logbase);
    }

    public abstract void handle(LicenseRequest3 licenserequest3);
}
