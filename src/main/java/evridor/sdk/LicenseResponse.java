/*
 * Carries the result of a license request: product id, key and request id, an optional error code
 * and description, and a list of bundles, each a name, end date and type. Bundle types are
 * single-letter codes gathered in BUNDLE_TYPES, but addBundle stores the type as given without
 * checking it against that list. The error code, unlike the other fields, goes through
 * LicenseRequest2.checkValid with LicenseRequest2.STATUS_CODES before it is stored.
 */
package evridor.sdk;

import java.util.Vector;

public class LicenseResponse {
    public static final String BUNDLE_TYPE_NON_RECURRING = "n";
    public static final String BUNDLE_TYPE_RECURRING = "r";
    public static final String BUNDLE_TYPE_MONTH = "m";
    public static final String BUNDLE_TYPE_WEEK = "w";
    public static final String BUNDLE_TYPE_DAY = "d";
    public static final String BUNDLE_TYPE_TRIAL = "t";
    public static final String BUNDLE_TYPE_FREE_FEATURES = "f";

    /**
     * Holds every bundle type constant above in declaration order, so a type code can be matched
     * against it.
     */
    public static final String[] BUNDLE_TYPES = new String[] {BUNDLE_TYPE_NON_RECURRING,
                    BUNDLE_TYPE_RECURRING, BUNDLE_TYPE_MONTH, BUNDLE_TYPE_WEEK, BUNDLE_TYPE_DAY,
                    BUNDLE_TYPE_TRIAL, BUNDLE_TYPE_FREE_FEATURES};

    private String key;
    private String productId;
    private String licRequestId;
    private String errorCode;
    private String errorDescription;
    /**
     * Raw Vector of LicenseBundle elements in the order addBundle was called; getBundles returns
     * this same Vector, so changes made through it show here.
     */
    private Vector bundles = new Vector();

    public LicenseResponse() {
    }

    public LicenseResponse(String productId, String key, String licRequestId) {
        this.productId = productId;
        this.key = key;
        this.licRequestId = licRequestId;
    }

    public void addBundle(String name, String endDate, String type) {
        bundles.addElement(new LicenseBundle(name, endDate, type));
    }

    public Vector getBundles() {
        return bundles;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getKey() {
        return key;
    }

    public String getLicRequestId() {
        return licRequestId;
    }

    public String getProductId() {
        return productId;
    }

    public void setErrorCode(String errorCode) {
        // The check runs before the assignment, so if it throws, the previous error code stays in
        // place.
        LicenseRequest2.checkValid(errorCode, LicenseRequest2.STATUS_CODES);
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLicRequestId(String licRequestId) {
        this.licRequestId = licRequestId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Holds one bundle; its values are set only by the constructor and end date and type stay
     * plain strings.
     */
    public static class LicenseBundle {
        private String name;
        private String endDate;
        private String type;

        public LicenseBundle(String name, String endDate, String type) {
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
}
