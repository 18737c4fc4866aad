package evridor.sdk;

import com.jalnetec.nb.BaseListener;

/**
 * Receives the licenses delivered for a request, along with the request that produced them.
 */
public interface LicenseListener2 extends BaseListener
{
    /**
     * Called when licenses are delivered.
     * @param licenseRequest the LicenseRequest object for the request
     * @param source the NavRequest2 instance passed with the licenses
     */
    public void onLicenses(
    LicenseRequest licenseRequest, 
    NavRequest2 source);
}
