/*
 * Holds a coupon record and converts it to and from a TpsNode tree. fromTps reads the optional
 * expiry-time and redeemable longs, the id and utc-offset strings, and every "pair" child. toTps
 * writes back only the fields that are set. toXml renders the record as a typed XML string. A null
 * Long field means the attribute is absent.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class Coupon2 {
    private static final int DEFAULT_POINTS = 20;
    private static final int DEFAULT_LIMIT = 15;

    private Long expiryTime;
    private String id;
    private Vector pairs = new Vector();
    private Long redeemable;
    private String utcOffset;

    public static Coupon2 fromTps(TpsNode tps) {
        Coupon2 ret;
        Enumeration e;

        if (tps == null) return null;

        ret = new Coupon2();

        // Expiry-time and redeemable are read only when present, so a missing attribute leaves the
        // field null instead of zero, and toTps later omits it.
        if (tps.hasAttr("expiry-time"))
            ret.setExpiryTime(new Long(TypedAttrReader.getLong(tps, "expiry-time")));

        ret.setId(AttrStrings.getString(tps, "id"));

        // Each child named "pair" becomes a ConfigPair and is kept in document order.
        for (e = tps.findChild("pair"); e.hasMoreElements();)
            ret.addPair(ConfigPair.parse((TpsNode) e.nextElement()));

        if (tps.hasAttr("redeemable"))
            ret.setRedeemable(new Long(TypedAttrReader.getLong(tps, "redeemable")));

        ret.setUtcOffset(AttrStrings.getString(tps, "utc-offset"));

        return ret;
    }

    public void setExpiryTime(Long value) {
        expiryTime = value;
    }

    public TpsElement toTps() {
        TpsElement ret = new TpsElement("coupon");

        // Each field is written only when non-null, so after fromTps followed by toTps, absent
        // attributes stay absent.
        if (expiryTime != null)
            TypedAttrReader.putLong(ret, "expiry-time", expiryTime);
        if (id != null)
            AttrStrings.putString(ret, "id", id);
        for (int i = 0; i < pairs.size(); i++)
            ret.addChild(((ConfigPair) pairs.elementAt(i)).toElement());
        if (redeemable != null)
            TypedAttrReader.putLong(ret, "redeemable", redeemable);
        if (utcOffset != null)
            AttrStrings.putString(ret, "utc-offset", utcOffset);

        return ret;
    }

    public void addPair(ConfigPair data) {
        pairs.addElement(data);
    }

    public void setId(String value) {
        id = value;
    }

    public void setUtcOffset(String value) {
        utcOffset = value;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the Vector field itself, so changes made through it alter what toTps and toXml emit.
     */
    public Vector getPair() {
        return pairs;
    }

    public Long getRedeemable() {
        return redeemable;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public String toXml() {
        String initVal;
        StringBuffer ret = new StringBuffer();

        // Unlike toTps, the id and utc-offset elements are always emitted, and are left empty when
        // the field is null. Expiry-time and redeemable are skipped when null. The pairs come
        // after all attribute elements.
        ret.append("<coupon attribute=\"false\">");
        if (expiryTime != null) {
            ret.append("<expiry-time attribute=\"true\" type=\"uint32\">");
            ret.append(expiryTime.longValue());
            ret.append("</expiry-time>");
        }

        initVal = id;
        ret.append("<id attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(id);
        } else {
            ret.append("");
        }
        ret.append("</id>");

        if (redeemable != null) {
            ret.append("<redeemable attribute=\"true\" type=\"uint32\">");
            ret.append(redeemable.longValue());
            ret.append("</redeemable>");
        }

        initVal = utcOffset;
        ret.append("<utc-offset attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(utcOffset);
        } else {
            ret.append("");
        }
        ret.append("</utc-offset>");

        for (int i = 0; i < pairs.size(); i++)
            ret.append(((ConfigPair) pairs.elementAt(i)).toXmlString());

        ret.append("</coupon>");

        return ret.toString();
    }

    public void setRedeemable(Long value) {
        redeemable = value;
    }
}
