package com.evridor.appsupport.license;

import com.evridor.common.LTKListener;

/**
 * Receives the server's answer to a LicenseRequest, besides the common request callbacks.
 */
public interface LicenseListener extends LTKListener {
    void onLicenses(LicenseInformation information, LicenseRequest request);
}
