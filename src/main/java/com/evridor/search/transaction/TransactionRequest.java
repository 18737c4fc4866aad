package com.evridor.search.transaction;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.POI;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.PoiVendor;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.CouponOffer;
import evridor.sdk.GeoPoint;
import evridor.sdk.InvocationContext2;
import evridor.sdk.PlaceEventCookie;
import evridor.sdk.RouteRequest3;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.TransactionQuery;
import evridor.sdk.TransactionRequestListener;

/**
 * Transaction request for an item (such as a coupon) offered by the "ENT"
 * vendor of a POI.
 */
public class TransactionRequest implements LTKObject, LTKRequest {
    private TransactionQuery searchRequest;
    private RouteRequest3 requestHandle;
    private InvocationContext2 requestInfo;
    private TransactionListener listener;
    /**
     * Only items from a vendor with exactly this name are considered.
     */
    private static String entVendor = "ENT";

    /**
     * Constructor of the Transaction Request.
     * 
     * @param context
     * @param listener
     * @param action
     *            - Action of this request.
     * @param poi
     *            - POI whose "ENT" vendor items are searched for the id.
     * @param id
     *            - Id of the vendor item.
     * @param invocationContext
     *            - InvocationContext of the request.
     */

    public TransactionRequest(LTKContext context, TransactionListener listener, String action,
            POI poi, String id, InvocationContext invocationContext) {
        // Context is checked before listener, so when both are null the context message is thrown.
        if (context == null || listener == null) {
            // Throw Exception
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            } else if (listener == null) {
                throw new IllegalArgumentException("listener is null");
            }
        } else {
            // Generate the TransactionRequest.
            this.listener = listener;
            searchRequest = new TransactionQuery();
            searchRequest.setAction(action);
            searchRequest.setId(id);
            NBIContextImpl internalContext = (NBIContextImpl) context.getInternalObject();
            // The request language follows the context's locale.
            searchRequest.setLanguage(internalContext.getLocale());
            requestInfo = new InvocationContext2();
            // Copies the invocation context field by field into the core type. The point is
            // rebuilt as a GeoPoint from its latitude and longitude.
            requestInfo.setInputSource(invocationContext.getInputSource());
            requestInfo.setInvocationMethod(invocationContext.getInvocationMethod());
            requestInfo.setScreenId(invocationContext.getScreenId());
            requestInfo.setSourceModule(invocationContext.getSourceModule());
            GeoPoint p = new GeoPoint();
            p.setLatitude(invocationContext.getPoint().getLatitude());
            p.setLongitude(invocationContext.getPoint().getLongitude());
            requestInfo.setPoint(p);

            // poi must wrap a SearchResult; any other type throws ClassCastException.
            SearchResult sr = (SearchResult) poi.getInternalObject();
            Vector vendors = sr.getItems();
            Enumeration vendorse = vendors.elements();
            // Loop through vendor that's return by search result, and
            // find the vendor "ENT".
            while (vendorse.hasMoreElements()) {
                // Vendors with another name, or with null items, are skipped.
                PoiVendor poiVendor = ((PoiVendor) vendorse.nextElement());
                // When vendor is named "ENT" and the vendor returns vendor items,
                // go to the next step.
                if (entVendor.equals(poiVendor.getVendorName())
                        && poiVendor.getVendorItems() != null) {
                    // Looking for the item whose id equals the given id.
                    Enumeration items = poiVendor.getVendorItems().elements();
                    while (items.hasMoreElements()) {
                        CouponOffer nb = ((CouponOffer) items.nextElement());
                        // Every item whose id matches adds a query item and a transaction item and
                        // creates a new handle. With duplicate ids, the last match owns
                        // requestHandle.
                        if (nb.getId().equals(id)) {
                            searchRequest.addQueryItem(nb.getTransactionCookie());
                            PlaceEventCookie eventCookie = new PlaceEventCookie();
                            // When the entity has no place event cookie, an empty PlaceEventCookie
                            // is still added.
                            if (sr.getEntity().getProvider() != null) {
                                eventCookie.setProviderId(sr.getEntity().getProvider().getProviderId());
                                eventCookie.setState(sr.getEntity().getProvider().getState());
                            }
                            searchRequest.addTransactionItem(eventCookie);
                            TransactionListenerImpl transactionListener = new TransactionListenerImpl(
                                    this, listener);
                            NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();
                            // requestHandle is set only here. If no ENT item matches the id, it
                            // stays null.
                            requestHandle = SearchRequestFactory.createTransactionRequest(
                                    new TransactionRequestListener(transactionListener),
                                    contextImpl.getNBContext());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancelRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionRequest.cancelRequest()", "");
        }
        // Delegates to the handle created in the constructor, if one was created.
        if (requestHandle != null) {
            requestHandle.cancelRequest();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                    "TransactionRequest.cancelRequest()", "");
        }
    }

    @Override
    public Object getInternalObject() {
        return requestHandle;
    }

    @Override
    public boolean isRequestInProgress() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionRequest.isRequestInProgress()", "");
        }
        boolean result = requestHandle != null && requestHandle.isRequestInProgress();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                    "TransactionRequest.isRequestInProgress()", "" + result);
        }
        return result;
    }

    @Override
    public void startRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionRequest.startRequest()", "");
        }
        // Sends the query and invocation context built in the constructor.
        // Without a matching ENT item there is nothing to send; the listener is told so.
        if (requestHandle != null) {
            requestHandle.execute(searchRequest, requestInfo);
        } else {
            listener.onRequestError(new LTKException(new NBException(LTKException.LTK_ERROR_INVALID_PARAMETER)), this);
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                    "TransactionRequest.startRequest()", "");
        }
    }
}
