/*
 * Abstract request type whose static factory returns a LicenseRequestHandler built from the given
 * license listener and logger; subclasses implement handle(LicenseRequest2).
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.LogBase;

public abstract class NavRequest2 implements NBRequest {

    public abstract void handle(LicenseRequest2 p);

    protected NavRequest2() {
    }

    public static NavRequest2 create(LicenseListener2 licenseListener, LogBase logger) {
        return new LicenseRequestHandler(licenseListener, logger);
    }

}
