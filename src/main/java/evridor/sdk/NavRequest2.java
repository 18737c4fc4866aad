package evridor.sdk;

import com.jalnetec.nb.RequestHandler;
import com.jalnetec.nb.RequestManager;

/**
 * Handles LicenseRequest2 objects. create() always returns a NavRequestImpl.
 */
public abstract class NavRequest2 implements RequestHandler {

    public abstract void handle(LicenseRequest2 p);

    protected NavRequest2() {
    }

    public static NavRequest2 create(LicenseListener2 licenseListener, RequestManager logger) {
        return new NavRequestImpl(licenseListener, logger);
    }

}
