/*
 * Models a store's coupon data and converts it three ways: fromAttributes reads a TPS node, toNode
 * builds a "store-data" element, and toXml writes an XML string. Each nested part is parsed or
 * serialized by its own class; this class only decides which parts are present. The two outward
 * conversions differ: toNode skips any null field, while toXml always writes the retailer id and
 * name, empty when null.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInt;
import com.jalnetec.tps.attrio.AttrStrings;

public class StoreCoupon {
    private static final int PAGE_SIZE = 7;
    private static final int SEARCH_LIMIT = 95;

    private CouponBroadCategory broadCategory;
    private CouponCategory category;
    private Place2 place;
    private CouponSubCategory subCategory;
    /**
     * Boxed so that null can mean the node had no coupon-count attribute; both writers skip the
     * count when it is null.
     */
    private Integer couponCount;
    private String retailerId;
    private String retailerName;

    public static StoreCoupon fromAttributes(TpsNode node) {
        // A null node gives null rather than an empty coupon.
        if (node == null) {
            return null;
        } else {
            StoreCoupon storeCoupon = new StoreCoupon();
            // Each child lookup is handed straight to that part's parser; what a missing child
            // yields is up to the parser.
            storeCoupon.setBroadCategory(CouponBroadCategory.fromXml(AttrChild.getChild(node, "coupon-broad-category")));
            storeCoupon.setCategory(CouponCategory.parse(AttrChild.getChild(node, "coupon-category")));
            // The count is read only when the attribute exists, so otherwise it stays null instead
            // of getting a default number.
            if (node.hasAttr("coupon-count")) {
                storeCoupon.setCouponCount(new Integer(AttrInt.getInt(node, "coupon-count")));
            }
            storeCoupon.setSubCategory(CouponSubCategory.fromXml(AttrChild.getChild(node, "coupon-sub-category")));
            storeCoupon.setPlace(Place2.parse(AttrChild.getChild(node, "place")));
            storeCoupon.setRetailerId(AttrStrings.getString(node, "retailer-id"));
            storeCoupon.setRetailerName(AttrStrings.getString(node, "retailer-name"));
            return storeCoupon;
        }
    }

    /**
     * Children and attributes are added only for non-null fields, so a coupon with nothing set
     * gives a bare store-data element.
     */
    public TpsElement toNode() {
        TpsElement e = new TpsElement("store-data");
        if (this.broadCategory != null) {
            e.addChild(this.broadCategory.toElement());
        }
        if (this.category != null) {
            e.addChild(this.category.toXml());
        }
        if (this.couponCount != null) {
            AttrInt.setInt(e, "coupon-count", this.couponCount);
        }
        if (this.subCategory != null) {
            e.addChild(this.subCategory.toElement());
        }
        if (this.place != null) {
            e.addChild(this.place.toElement());
        }
        if (this.retailerId != null) {
            AttrStrings.setString(e, "retailer-id", this.retailerId);
        }
        if (this.retailerName != null) {
            AttrStrings.setString(e, "retailer-name", this.retailerName);
        }
        return e;
    }

    public Place2 getPlace() {
        return this.place;
    }

    public CouponBroadCategory getBroadCategory() {
        return this.broadCategory;
    }

    public CouponCategory getCategory() {
        return this.category;
    }

    public Integer getCouponCount() {
        return this.couponCount;
    }

    public CouponSubCategory getSubCategory() {
        return this.subCategory;
    }

    public String getRetailerId() {
        return this.retailerId;
    }

    public String getRetailerName() {
        return this.retailerName;
    }

    public void setBroadCategory(CouponBroadCategory broadCategory) {
        this.broadCategory = broadCategory;
    }

    public void setSubCategory(CouponSubCategory subCategory) {
        this.subCategory = subCategory;
    }

    public void setPlace(Place2 place) {
        this.place = place;
    }

    public void setCategory(CouponCategory category) {
        this.category = category;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public void setCouponCount(Integer couponCount) {
        this.couponCount = couponCount;
    }

    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        // The order differs from toNode: count and retailer fields come first, then the category
        // parts and the place.
        buffer.append("<store-data attribute=\"false\">");
        if (this.couponCount != null) {
            buffer.append("<coupon-count attribute=\"true\" type=\"int32\">");
            buffer.append(this.couponCount.intValue());
            buffer.append("</coupon-count>");
        }
        // Unlike toNode, the retailer-id element is written even when the id is null, with empty
        // content; retailer-name below works the same way.
        String string = this.retailerId;
        buffer.append("<retailer-id attribute=\"true\" type=\"string\">");
        if (string != null) {
            // Escaped so markup characters in the id cannot break the document; for example "A&B"
            // becomes "A&amp;B".
            buffer.append(escapeXml(this.retailerId));
        } else {
            buffer.append("");
        }
        buffer.append("</retailer-id>");
        string = this.retailerName;
        buffer.append("<retailer-name attribute=\"true\" type=\"string\">");
        if (string != null) {
            buffer.append(escapeXml(this.retailerName));
        } else {
            buffer.append("");
        }
        buffer.append("</retailer-name>");
        if (this.broadCategory != null) {
            buffer.append(this.broadCategory.toXmlString());
        }
        if (this.category != null) {
            buffer.append(this.category.toXmlString());
        }
        if (this.subCategory != null) {
            buffer.append(this.subCategory.toXmlString());
        }
        if (this.place != null) {
            buffer.append(this.place.toXml());
        }
        buffer.append("</store-data>");
        return buffer.toString();
    }

    /**
     * Replaces the five XML special characters with entity references and copies every other
     * character unchanged; the buffer starts at the input length because the output is never
     * shorter. Needs a non-null value, which both callers check first.
     */
    private static String escapeXml(String value) {
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
