package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class CouponCategory {
    private static final int CATEGORY_MAX_LENGTH = 23;

    private static final int CATEGORY_FLAG = 1;

    private String text;

    /**
     * Creates an <code>CouponCategory</code> instance from an xml <code>TpsNode</code>.
     * 
     * @param node
     *            - the corresponding xml node
     * @return a CouponCategory instance, or null if the node is null
     */
    public static CouponCategory parse(TpsNode node) {
        // A missing node yields null rather than an empty category.
        if (node == null) {
            return null;
        }

        CouponCategory categoryValue = new CouponCategory();
        // The text is read from the node's "coupon-category-text" field.
        categoryValue.setText(AttrStrings.readString(node, "coupon-category-text"));
        return categoryValue;
    }

    /**
     * Converts the <code>CouponCategory</code> to an xml <code>TpsElement</code>.
     * 
     * @return the <code>TpsElement</code>
     */
    public TpsElement toXml() {
        TpsElement root = new TpsElement("coupon-category");
        // A null text leaves the field out of the element entirely.
        if (this.text != null) {
            AttrStrings.writeString(root, "coupon-category-text", this.text);
        }
        return root;
    }

    /**
     * Gets the text field of this <code>CouponCategory</code>
     * 
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text field of this <code>CouponCategory</code>
     * 
     * @param theText
     *            - the text to be set
     */
    public void setText(String theText) {
        this.text = theText;
    }

    /**
     * Converts this <code>CouponCategory</code> to xml string.
     * 
     * @return the <code>String</code> format
     */
    public String toXmlString() {
        // Unlike toXml, a null text still produces the inner element, with empty content.
        StringBuffer sb = new StringBuffer();
        // The element and its text field are written with their attribute flags and the string
        // type spelled out by hand.
        sb.append("<coupon-category").append(" attribute=\"false\">");
        sb.append("<coupon-category-text").append(" attribute=\"true\"")
                .append(" type=\"string\">");
        sb.append(this.text == null ? "" : this.text);
        sb.append("</coupon-category-text>");
        sb.append("</coupon-category>");
        return sb.toString();
    }
}
