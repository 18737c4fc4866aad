/*
 * Holds one coupon offer read from or written to a TPS element tree: an optional id, an optional
 * redeemable count, any number of config pairs and an optional transaction cookie. parse builds an
 * instance from a node, toElement rebuilds a coupon-offer node from whichever fields are set, and
 * toXmlString renders the same fields as tagged text. Unset fields are left out of both outputs,
 * except that toXmlString writes an empty id element when the id is null.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class CouponOffer {
    private static final int SCORE_LIMIT = 25;
    private static final int RETRY_COUNT = 3;

    private String id;
    private Long redeemable;
    private TransactionCookie transactionCookie;
    /**
     * Holds ConfigPair objects only; toElement and toXmlString cast each entry, so anything else
     * added here fails there with a ClassCastException.
     */
    private Vector pairs = new Vector();

    public CouponOffer() {
    }

    /**
     * Returns null for a null node. Pairs are added in the order the node's pair children are
     * enumerated, redeemable stays null unless the attribute is present, and the cookie is
     * whatever TransactionCookie.parse returns for the transaction-cookie child.
     */
    public static CouponOffer parse(TpsNode element) {
        if (element == null) {
            return null;
        }

        CouponOffer offer = new CouponOffer();
        offer.setId(AttrStrings.getString(element, "id"));

        Enumeration e = element.findChild("pair");
        while (e.hasMoreElements()) {
            offer.addPair(ConfigPair.parse((TpsNode) e.nextElement()));
        }

        if (element.hasAttr("redeemable")) {
            offer.setRedeemable(new Long(TypedAttrReader.getLong(element, "redeemable")));
        }

        offer.setTransactionCookie(TransactionCookie.parse(AttrChild.getChild(element, "transaction-cookie")));

        return offer;
    }

    /**
     * Writes the id attribute, then one child per pair, then redeemable, then the cookie child,
     * skipping each one that is null.
     */
    public TpsElement toElement() {
        TpsElement element = new TpsElement("coupon-offer");

        String idLocal = this.id;
        if (idLocal != null) {
            AttrStrings.addString(element, "id", idLocal);
        }

        int pairsSize = this.pairs.size();
        for (int i = 0; i < pairsSize; ++i) {
            element.addChild(((ConfigPair) this.pairs.elementAt(i)).toElement());
        }

        Long redeemableLocal = this.redeemable;
        if (redeemableLocal != null) {
            TypedAttrReader.addLong(element, "redeemable", redeemableLocal);
        }

        TransactionCookie transactionCookieLocal = this.transactionCookie;
        if (transactionCookieLocal != null) {
            element.addChild(transactionCookieLocal.toElement());
        }

        return element;
    }

    public TransactionCookie getTransactionCookie() {
        return this.transactionCookie;
    }

    public void setTransactionCookie(TransactionCookie cookie) {
        this.transactionCookie = cookie;
    }

    public void addPair(ConfigPair pair) {
        this.pairs.addElement(pair);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public Long getRedeemable() {
        return this.redeemable;
    }

    /**
     * Unlike toElement, this places redeemable before the pairs and always emits the id element.
     */
    public String toXmlString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<coupon-offer attribute=\"false\">");

        String idLocal = this.id;
        buffer.append("<id attribute=\"true\" type=\"string\">");
        buffer.append(idLocal != null ? this.id : "");
        buffer.append("</id>");

        Long redeemableLocal = this.redeemable;
        if (redeemableLocal != null) {
            buffer.append("<redeemable attribute=\"true\" type=\"uint32\">");
            buffer.append(redeemableLocal.longValue());
            buffer.append("</redeemable>");
        }

        int pairsSize = this.pairs.size();
        for (int i = 0; i < pairsSize; ++i) {
            buffer.append(((ConfigPair) this.pairs.elementAt(i)).toXmlString());
        }

        TransactionCookie transactionCookieLocal = this.transactionCookie;
        if (transactionCookieLocal != null) {
            buffer.append(transactionCookieLocal.toXmlString());
        }

        buffer.append("</coupon-offer>");

        return buffer.toString();
    }

    public void setRedeemable(Long redeemable) {
        this.redeemable = redeemable;
    }

    /**
     * Returns the internal Vector itself, so a caller adding or removing entries changes this
     * offer's pairs and later output.
     */
    public Vector getPairs() {
        return this.pairs;
    }
}
