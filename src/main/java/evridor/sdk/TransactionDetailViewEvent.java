package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

/**
 * A transaction detail view event object.
 */
public class TransactionDetailViewEvent {
    private static final int              EVENT_CODE_MIN    = 0;
    private static final int              EVENT_CODE_LIMIT  = 99;

    private AnalyticsEventPlace           analyticsEventPlace;
    private TransactionCookie             transactionCookie;

    /**
     * Parse a TPS element as a transaction detail view event element and create a transaction detail view event object.
     * 
     * @param aTpsElement
     *            The TPS element content of the detail view event.
     * @return The transaction detail view event object of the TPS element content, or null if the element is null.
     */
    public static TransactionDetailViewEvent fromTps(TpsNode aTpsElement) {
        // Children are read by name. Their contents are left to AnalyticsEventPlace.fromTps and
        // TransactionCookie.parse.
        if (aTpsElement == null) {
            return null;
        }

        TransactionDetailViewEvent result = new TransactionDetailViewEvent();
        result.setAnalyticsEventPlace(AnalyticsEventPlace.fromElement(AttrChild.getAttribute(aTpsElement,
                                        "analytics-event-place")));
        result.setTransactionCookie(TransactionCookie.parse(AttrChild.getAttribute(aTpsElement,
                "transaction-cookie")));

        return result;
    }

    /**
     * Gets the analytics event place object in this object.
     * 
     * @return A analytics event place object.
     */
    public AnalyticsEventPlace getAnalyticsEventPlace() {
        return analyticsEventPlace;
    }

    /**
     * @return The TPS element generated from this.
     */
    public TpsElement toTps() {
        // Null members are skipped, so an event with neither member is an element with no
        // children. The place comes before the cookie, the same order as toXmlString.
        TpsElement detailViewEventElement = new TpsElement("transaction-detail-view-event");

        if (analyticsEventPlace != null) {
            detailViewEventElement.addChild(analyticsEventPlace.toElement());
        }

        if (transactionCookie != null) {
            detailViewEventElement.addChild(transactionCookie.toElement());
        }
        return detailViewEventElement;
    }

    /**
     * Gets the transaction cookie in this object.
     * 
     * @return A transaction cookie object.
     */
    public TransactionCookie getTransactionCookie() {
        return transactionCookie;
    }

    /**
     * Set the transaction cookie object.
     * 
     * @param aCookie
     *            The transaction cookie object.
     */
    public void setTransactionCookie(TransactionCookie aCookie) {
        this.transactionCookie = aCookie;
    }

    /**
     * Set the analytics event place object that describes the place of the event
     * 
     * @param aEventPlace
     *            The analytics event place object that describes the place of the event
     */
    public void setAnalyticsEventPlace(AnalyticsEventPlace aEventPlace) {
        this.analyticsEventPlace = aEventPlace;
    }

    /**
     * @return A string which represents this transaction detail view event.
     */
    public String toXmlString() {
        // The root carries attribute="false", which toTps does not set. Null members are skipped
        // here too, in the same order.
        StringBuffer result = new StringBuffer();
        result.append("<transaction-detail-view-event attribute=\"false\">");
        if (analyticsEventPlace != null) {
            result.append(analyticsEventPlace.toXml());
        }
        if (transactionCookie != null) {
            result.append(transactionCookie.toXmlString());
        }
        result.append("</transaction-detail-view-event>");

        return result.toString();
    }
}
