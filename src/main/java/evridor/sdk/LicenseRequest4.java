/*
 * Sends a license request and parses the reply into a ServiceResponse. populateQuery writes nested
 * elements: an optional language attribute on the top query, a request element with the request
 * id, and a license-request element with transaction, vendor, country and action fields. Under
 * that it writes one license element for each entry in the request's license list, with that
 * entry's optional error and bundles. onRequestCompleted reads the response element back into
 * licenseResponse, readable through getLicenseResponse, then passes the raw reply on. Cancel,
 * progress, error and timeout events run the base handling first and are then forwarded to the
 * listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

public class LicenseRequest4 extends AbstractRequest {
    private LicenseRequest2 request;
    private RequestStatusListener listener;
    /**
     * Set only when a reply with a response element arrives; it is null before that and keeps the
     * previous parse if a later reply lacks that element.
     */
    private ServiceResponse licenseResponse;

    /**
     * A null request id is rejected at once, so every query built later carries one; the listener
     * is stored without a check and receives every forwarded event.
     */
    public LicenseRequest4(LicenseRequest2 request, RequestStatusListener listener) {
        if (request.getRequestId() == null) {
            throw new IllegalArgumentException("Invalid request id");
        }
        this.request = request;
        this.listener = listener;
    }

    // maps the server's error code string to the numeric code used in event logging
    private int parseErrorCode(String code) {
        int errorCode = 0;

        if (code == null) {
            return errorCode;
        }

        // For example, "-3" maps to 3 and "-10" maps to 6, while null, "-6" or any other text
        // gives 0.
        if (code.equals("-1")) {
            errorCode = 1;
        } else if (code.equals("-2")) {
            errorCode = 2;
        } else if (code.equals("-3")) {
            errorCode = 3;
        } else if (code.equals("-4")) {
            errorCode = 4;
        } else if (code.equals("-5")) {
            errorCode = 5;
        } else if (code.equals("-10")) {
            errorCode = 6;
        }
        return errorCode;
    }

    @Override
    public void populateQuery(TpsElement topQuery) {
        // The language goes on the top query itself, not under the request element, and is left
        // off when null.
        if (request.getLanguage() != null) {
            topQuery.setAttribute("language", request.getLanguage());
        }

        TpsQuery rootRequest = new TpsQuery("request", topQuery);
        AttrStrings.setAttribute(rootRequest, "requestid", request.getRequestId());

        TpsQuery licenseRequest = new TpsQuery("license-request", rootRequest);
        AttrStrings.setAttribute(licenseRequest, "transactionid", request.getTransactionId());
        AttrStrings.setAttribute(licenseRequest, "vendorname", request.getVendorName());
        AttrStrings.setAttribute(licenseRequest, "country", request.getCountry());
        // The attribute names are the server's: vendoruserid carries the device id and
        // subscriberkey carries the client version.
        AttrStrings.setAttribute(licenseRequest, "vendoruserid", request.getDeviceId());
        AttrStrings.setAttribute(licenseRequest, "subscriberkey", request.getClientVersion());
        AttrStrings.setAttribute(licenseRequest, "action", request.getAction());

        // The license list is read without a null check, so it must be set before the query is
        // built; an empty list gives a license-request with no license children.
        Vector licenses = request.getLicenses();
        int size = licenses.size();
        for (int i = 0; i < size; i++) {
            LicenseResponse l = (LicenseResponse) licenses.elementAt(i);
            TpsQuery response = new TpsQuery("license", licenseRequest);
            AttrStrings.setAttribute(response, "key", l.getKey());
            AttrStrings.setAttribute(response, "productid", l.getProductId());
            AttrStrings.setAttribute(response, "licrequestid", l.getLicRequestId());

            // An error child is written only for licenses that carry an error code.
            if (l.getErrorCode() != null) {
                TpsQuery error = new TpsQuery("error", response);
                AttrStrings.setAttribute(error, "code", l.getErrorCode());
                AttrStrings.setAttribute(error, "description", l.getErrorDescription());
            }

            Vector bundles = l.getBundles();
            if (bundles != null && bundles.size() > 0) {
                int count = bundles.size();
                for (int j = 0; j < count; j++) {
                    LicenseResponse.LicenseBundle b = (LicenseResponse.LicenseBundle) bundles
                        .elementAt(j);
                    TpsQuery bundle = new TpsQuery("bundle", response);
                    AttrStrings.setAttribute(bundle, "name", b.getName());
                    AttrStrings.setAttribute(bundle, "enddate", b.getEndDate());
                    AttrStrings.setAttribute(bundle, "type", b.getType());
                    // The single request-level promo code is repeated under every bundle: two
                    // bundles give two promo-code elements, and a license with no bundles carries
                    // none.
                    if (request.getPromoCode() != null) {
                        TpsQuery pc = new TpsQuery("promo-code", bundle);
                        AttrStrings.setAttribute(pc, "value", request.getPromoCode());
                    }
                }
            }
        }

        // Logging reports only the first license and its first bundle, and the fields stay empty
        // strings when the list or the bundles are missing.
        if (LogFlags.networkEnabled) {
            String productId = "";
            String bundle = "";
            String bundleType = "";

            Vector logLicenses = request.getLicenses();
            if (logLicenses != null && logLicenses.size() > 0) {
                LicenseResponse l = (LicenseResponse) logLicenses.elementAt(0);
                productId = l.getProductId();
                Vector bundles = l.getBundles();
                if (bundles != null && bundles.size() > 0) {
                    LicenseResponse.LicenseBundle b = (LicenseResponse.LicenseBundle) bundles
                        .elementAt(0);
                    bundle = b.getName();
                    bundleType = b.getType();
                }
            }

            AsrEventLogger.logLicenseRequest(request.getRequestId(), request.getAction(), request
                .getClientVersion(), request.getVendorName(), request.getCountry(), productId,
                bundle, bundleType, request.getLanguage());
        }
    }

    /**
     * Each forwarded callback runs the base handling before it notifies the listener.
     */
    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        super.onRequestCancelled(request);
        listener.onRequestCancelled(request);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int percentage) {
        super.onRequestProgress(request, percentage);
        listener.onRequestProgress(request, percentage);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException e) {
        super.onRequestError(request, e);
        listener.onRequestError(request, e);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response) {
        // Without a response element nothing is parsed and licenseResponse keeps its prior value,
        // but the logging and the listener call below still run.
        TpsNode responseNode = AttrChild.getChild(response, "response");
        if (responseNode != null) {
            licenseResponse = new ServiceResponse();
            licenseResponse.setRequestId(AttrStrings.getString(responseNode, "requestid"));

            // This local shadows the field of the same name, so inside this block the field is
            // reached through this.
            TpsNode licenseResponse = AttrChild.getChild(responseNode, "license-response");
            if (licenseResponse != null) {
                this.licenseResponse.setTransactionId(AttrStrings.getString(licenseResponse,
                    "transactionid"));

                TpsNode eresponse = AttrChild.getChild(licenseResponse, "error");
                if (eresponse != null) {
                    this.licenseResponse.setErrorCode(AttrStrings.getString(eresponse, "code"));
                    this.licenseResponse.setErrorDescription(AttrStrings.getString(eresponse,
                        "description"));
                }

                TpsNode msg = AttrChild.getChild(licenseResponse, "message");
                if (msg != null) {
                    this.licenseResponse.setLicenseInfo(NoticeParser.parseNotice(msg));
                }

                // A license list, which may be empty, is stored only when findChild returns an
                // enumeration; otherwise setLicenses is not called.
                Enumeration nodes = licenseResponse.findChild("license");
                if (nodes != null) {
                    Vector licenseList = new Vector();
                    while (nodes.hasMoreElements()) {
                        TpsNode licenseNode = (TpsNode) nodes.nextElement();
                        LicenseResponse lr = new LicenseResponse();
                        lr.setKey(AttrStrings.getString(licenseNode, "key"));
                        lr.setLicRequestId(AttrStrings.getString(licenseNode, "licrequestid"));
                        lr.setProductId(AttrStrings.getString(licenseNode, "productid"));

                        // In the reply, a license's error comes from the error attribute of an
                        // error-code child, not from the error element and code attribute the
                        // request writes.
                        TpsNode errorcodeNode = AttrChild.getChild(licenseNode, "error-code");
                        if (errorcodeNode != null) {
                            lr.setErrorCode(AttrStrings.getString(errorcodeNode, "error"));
                        }

                        // Each bundle's name, end date and type are added to the license in reply
                        // order.
                        Enumeration bundleNodes = licenseNode.findChild("bundle");
                        if (bundleNodes != null) {
                            while (bundleNodes.hasMoreElements()) {
                                TpsNode bundleNode = (TpsNode) bundleNodes.nextElement();
                                lr.addBundle(AttrStrings.getString(bundleNode, "name"),
                                    AttrStrings.getString(bundleNode, "enddate"),
                                    AttrStrings.getString(bundleNode, "type"));
                            }
                        }
                        licenseList.addElement(lr);
                    }
                    this.licenseResponse.setLicenses(licenseList);
                }

                TpsNode promoNode = AttrChild.getChild(licenseResponse, "promo-code");
                if (promoNode != null) {
                    this.licenseResponse.setPromoDescription(AttrStrings.getString(promoNode,
                        "description"));
                    this.licenseResponse.setPromoCode(AttrStrings.getString(promoNode, "value"));
                }
            }
        }

        if (LogFlags.networkEnabled) {
            String key = "";
            String productId = "";
            int errorCode = 0;
            Vector licenses = licenseResponse.getLicenses();
            if (licenses != null && licenses.size() > 0) {
                LicenseResponse l = (LicenseResponse) licenses.elementAt(0);
                key = l.getKey();
                productId = l.getProductId();
                // The first license's error code string goes through parseErrorCode, so "-2" is
                // logged as 2 and a missing code as 0.
                errorCode = parseErrorCode(l.getErrorCode());
            }
            AsrEventLogger.logLicenseReply(licenseResponse.getRequestId(), key, productId, errorCode);
        }
        // The listener receives the raw reply node; the parsed form is read through
        // getLicenseResponse.
        listener.onRequestCompleted(request, response);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        super.onRequestTimedOut(request);
        listener.onRequestTimedOut(request);
    }

    @Override
    protected String getType() {
        return "license";
    }

    ServiceResponse getLicenseResponse() {
        return licenseResponse;
    }

}
