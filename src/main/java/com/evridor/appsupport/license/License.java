package com.evridor.appsupport.license;

import java.util.Vector;

import evridor.sdk.LicenseResponse;

/**
 * This class encapsulates the license key, product ID and the license request ID of a response sent by the
 * server in a {@link LicenseInformation} object.
 * 
 * @see LicenseListener
 */
public class License {

    public static final String BUNDLE_TYPE_NON_RECURRING = "n";
    public static final String BUNDLE_TYPE_RECURRING = "r";
    public static final String BUNDLE_TYPE_MONTH = "m";
    public static final String BUNDLE_TYPE_WEEK = "w";
    public static final String BUNDLE_TYPE_DAY = "d";
    public static final String BUNDLE_TYPE_TRIAL = "t";
    public static final String BUNDLE_TYPE_FREE_FEATURES = "f";
    /**
     * All bundle type codes, in the order their constants are declared above.
     */
    public static final String[] BUNDLE_TYPES = new String[] { BUNDLE_TYPE_NON_RECURRING, BUNDLE_TYPE_RECURRING, BUNDLE_TYPE_MONTH, BUNDLE_TYPE_WEEK, BUNDLE_TYPE_DAY, BUNDLE_TYPE_TRIAL,
            BUNDLE_TYPE_FREE_FEATURES };

    /**
     * A bundle's name, end date and type code, where the type is expected to be one of the
     * BUNDLE_TYPE constants. The fields are set only in the constructor.
     */
    public static class Bundle {
        private String name;
        private String endDate;
        private String type;

        public Bundle(String name, String endDate, String type) {
            this.name = name;
            this.endDate = endDate;
            this.type = type;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    private LicenseResponse internalLicense;

    public License() {
        internalLicense = new LicenseResponse();
    }

    /**
     * The object must be a LicenseResponse, otherwise the cast throws ClassCastException. This
     * constructor wraps an existing response instead of creating one, so changes made through this
     * License are applied to that response.
     */
    public License(Object internalObject) {
        internalLicense = (LicenseResponse) internalObject;
    }

    public License(String key, String licRequestId, String productId) {
        internalLicense = new LicenseResponse(productId, key, licRequestId);
    }

    /**
     * Arguments go in the order name, type, endDate, which differs from the Bundle constructor's
     * order of name, endDate, type.
     */
    public void addBundle(String name, String type, String endDate) {
        internalLicense.addBundle(name, endDate, type);
    }

    public Vector getBundles() {
        return internalLicense.getBundles();
    }

    /**
     * Retrieve the error code of this license.
     * 
     * @return The error code of this license.
     */
    public String getErrorCode() {
        return internalLicense.getErrorCode();
    }

    /**
     * Retrieve the error description of this license.
     * 
     * @return The error description of this license.
     */
    public String getErrorDescription() {
        return internalLicense.getErrorDescription();
    }

    public Object getInternalObject() {
        return internalLicense;
    }

    /**
     * Retrieve the license key.
     * 
     * @return The license key.
     */
    public String getKey() {
        return internalLicense.getKey();
    }

    /**
     * Retrieve the license request ID for this license.
     * 
     * @return The license request ID.
     */
    public String getLicRequestId() {
        return internalLicense.getLicRequestId();
    }

    /**
     * Retrieve the product ID for this license.
     * 
     * @return The product ID.
     */
    public String getProductId() {
        return internalLicense.getProductId();
    }

    public void setErrorCode(String errorCode) {
        internalLicense.setErrorCode(errorCode);
    }

    public void setErrorDescription(String errorDescription) {
        internalLicense.setErrorDescription(errorDescription);
    }

    public void setKey(String key) {
        internalLicense.setKey(key);
    }

    public void setLicRequestId(String licRequestId) {
        internalLicense.setLicRequestId(licRequestId);
    }

    public void setProductId(String productId) {
        internalLicense.setProductId(productId);
    }

}
