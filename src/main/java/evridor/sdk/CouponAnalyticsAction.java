/*
 * Models a coupon analytics action event: an action string plus optional coupon, loyalty-card and
 * store children. parse builds one from a TpsNode, toElement turns it back into a TpsElement named
 * coupon-analytics-action-event, and toXmlString writes the same event as XML text. Both outputs
 * put the children in the order coupon, loyalty card, store, and skip any child that is null. A
 * null action is left out by toElement but written as an empty action element by toXmlString.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class CouponAnalyticsAction {

    private static final int SCHEMA_ID = 21;

    private static final int SCHEMA_VERSION = 1;

    // coupon-analytics-action-event

    private String action;

    private CouponData couponData;

    private LoyaltyCard2 loyaltyProgramCard;

    private StoreCoupon storeData;

    /**
     * Returns null for a null node. Otherwise the action attribute is read, and each child element
     * is looked up by name and passed to that child type's own parser; whatever that parser
     * returns is stored as is.
     */
    public static CouponAnalyticsAction parse(TpsNode node) {
        if (node == null) {
            return null;
        }

        CouponAnalyticsAction couponAction = new CouponAnalyticsAction();

        couponAction.setAction(AttrStrings.getString(node, "action"));

        TpsNode couponDataNode = AttrChild.getChild(node, "coupon-data");
        couponAction.setCouponData(CouponData.parse(couponDataNode));

        TpsNode loyaltyCardNode = AttrChild.getChild(node, "loyalty-program-card");
        couponAction.setLoyaltyProgramCard(LoyaltyCard2.fromXml(loyaltyCardNode));

        TpsNode storeNode = AttrChild.getChild(node, "store-data");
        couponAction.setStoreData(StoreCoupon.fromAttributes(storeNode));

        return couponAction;
    }

    public TpsElement toElement() {
        TpsElement element = new TpsElement("coupon-analytics-action-event");

        // Fields are copied to locals before the null checks, and each present child is serialized
        // by its own method and appended as a child element.
        String tempAction = this.action;
        if (null != tempAction) {
            AttrStrings.setString(element, "action", tempAction);
        }

        CouponData couponData = this.couponData;
        if (null != couponData) {
            element.addChild(couponData.toElement());
        }

        LoyaltyCard2 loyaltyProgramCard = this.loyaltyProgramCard;
        if (null != loyaltyProgramCard) {
            element.addChild(loyaltyProgramCard.toRequest());

        }

        StoreCoupon storeData = this.storeData;
        if (null != storeData) {
            element.addChild(storeData.toNode());

        }

        return element;
    }

    public CouponData getCouponData() {
        return couponData;
    }

    public LoyaltyCard2 getLoyaltyProgramCard() {
        return loyaltyProgramCard;
    }

    public StoreCoupon getStoreData() {
        return storeData;
    }

    public void setLoyaltyProgramCard(LoyaltyCard2 card) {
        loyaltyProgramCard = card;
    }

    public void setCouponData(CouponData data) {
        couponData = data;
    }

    public void setStoreData(StoreCoupon store) {
        storeData = store;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String toXmlString() {
        // Example: action "redeem" with no children gives the opening event tag, an action element
        // holding redeem, and the closing event tag; the action text is appended exactly as
        // stored.
        StringBuffer sb = new StringBuffer();
        sb.append("<coupon-analytics-action-event attribute=\"false\">");
        sb.append("<action attribute=\"true\" type=\"string\">");
        sb.append(null != action ? action : "");
        sb.append("</action>");
        if (couponData != null)
            sb.append(couponData.toXml());
        if (loyaltyProgramCard != null)
            sb.append(loyaltyProgramCard.toXml());
        if (storeData != null)
            sb.append(storeData.toXml());

        sb.append("</coupon-analytics-action-event>");

        return sb.toString();
    }
}
