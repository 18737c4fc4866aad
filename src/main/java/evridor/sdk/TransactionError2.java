/*
 * Carries one transaction error read from or written to a TPS element: an optional numeric code,
 * an optional detailed code and a description. parse fills the fields from a node's attributes,
 * toElement writes back only the fields that are set, and toXmlString renders them as tagged text.
 * In the text form the description element is always present, empty when unset, and its text
 * passes through escapeXml.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class TransactionError2 {
    private static final int SCORE_LIMIT = 100;
    private static final int DETAIL_LIMIT = 7;

    private Long code;
    private Long detailedCode;
    private String description;

    public TransactionError2() {
    }

    /**
     * Returns null for a null node. Both codes stay null unless their attributes exist, so an
     * absent code can be told apart from a code of 0.
     */
    public static TransactionError2 parse(TpsNode element) {
        if (element == null) {
            return null;
        }

        TransactionError2 error = new TransactionError2();

        if (element.hasAttr("code")) {
            error.setCode(new Long(TypedAttrReader.getLong(element, "code")));
        }

        error.setDescription(AttrStrings.getString(element, "description"));

        if (element.hasAttr("detailed-code")) {
            error.setDetailedCode(new Long(TypedAttrReader.getLong(element, "detailed-code")));
        }

        return error;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDetailedCode(Long detailedCode) {
        this.detailedCode = detailedCode;
    }

    /**
     * Writes the code, then description, then detailed-code attributes, omitting each one that is
     * null.
     */
    public TpsElement toElement() {
        TpsElement element = new TpsElement("transaction-error");

        Long codeLocal = this.code;
        if (codeLocal != null) {
            TypedAttrReader.addLong(element, "code", codeLocal);
        }

        String descriptionLocal = this.description;
        if (descriptionLocal != null) {
            AttrStrings.addString(element, "description", descriptionLocal);
        }

        Long detailedCodeLocal = this.detailedCode;
        if (detailedCodeLocal != null) {
            TypedAttrReader.addLong(element, "detailed-code", detailedCodeLocal);
        }

        return element;
    }

    public Long getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getDetailedCode() {
        return this.detailedCode;
    }

    /**
     * Codes are written as decimal digits only when set and are not escaped; only the description
     * text goes through escapeXml.
     */
    public String toXmlString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<transaction-error attribute=\"false\">");

        Long codeLocal = this.code;
        if (codeLocal != null) {
            buffer.append("<code attribute=\"true\" type=\"uint32\">");
            buffer.append(codeLocal.longValue());
            buffer.append("</code>");
        }

        String descriptionLocal = this.description;
        buffer.append("<description attribute=\"true\" type=\"string\">");
        buffer.append(descriptionLocal != null ? escapeXml(descriptionLocal) : "");
        buffer.append("</description>");

        Long detailedCodeLocal = this.detailedCode;
        if (detailedCodeLocal != null) {
            buffer.append("<detailed-code attribute=\"true\" type=\"uint32\">");
            buffer.append(detailedCodeLocal.longValue());
            buffer.append("</detailed-code>");
        }

        buffer.append("</transaction-error>");

        return buffer.toString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces &, < and > with entities, checking each character once, so existing entities are
     * escaped again; e.g. "a<b & c" becomes "a&lt;b &amp; c" and "&lt;" becomes "&amp;lt;". Quotes
     * are left as they are.
     */
    private static String escapeXml(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
