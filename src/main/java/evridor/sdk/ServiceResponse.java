/*
 * Mutable holder for a service reply: error code and description, promotional code and
 * description, request and transaction ids, a license notice and a list of licenses, each set and
 * read through plain accessors with no checks between them.
 */
package evridor.sdk;

import java.util.Vector;

public class ServiceResponse {

    private String errorCode;
    private String errorDescription;
    private AbstractNotice licenseInfo;
    private String promoCode;
    private String promoDescription;
    private String requestId;
    private String transactionId;
    /**
     * Starts as an empty Vector, so getLicenses returns a list rather than null until setLicenses
     * replaces it.
     */
    private Vector licenses = new Vector();

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setPromoDescription(String promoDescription) {
        this.promoDescription = promoDescription;
    }

    public void setLicenseInfo(AbstractNotice licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Returns the stored Vector itself, so additions by the caller change this response.
     */
    public Vector getLicenses() {
        return licenses;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public AbstractNotice getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenses(Vector licenses) {
        this.licenses = licenses;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

}
