package evridor.sdk;

import com.jalnetec.nb.NBRequestListener;

/**
 * Receives the licenses delivered for a request, along with the request that produced them.
 */
public interface LicenseListener2 extends NBRequestListener
{
    /**
     * Called when licenses are delivered.
     * @param licenseRequest the LicenseRequest object for the request
     * @param source the NavRequest2 instance passed with the licenses
     */
    public void onLicenses(
    ServiceResponse licenseRequest, 
    NavRequest2 source);
}
