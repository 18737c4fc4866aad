/*
 * Carries a carrier name with optional mcc and mnc numbers and converts them to and from TPS data
 * and to an XML string. fromNode fills an instance from a TpsNode, toNode writes the set fields
 * into a new carrier-info TpsElement, and toXml builds the same data as tagged text. All three
 * treat a null mcc or mnc as absent.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrWriter;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class CarrierInfo {
    private static final int MCC_TAG_LENGTH = 16;
    private static final int MNC_TAG_LENGTH = 7;
    private String carrier;
    private Long mcc;
    private Long mnc;

    /**
     * Returns null for a null node. The carrier is always read, but mcc and mnc are set only when
     * their attribute is present, so a node without them leaves those fields null rather than
     * zero.
     */
    public static CarrierInfo fromNode(TpsNode tpsNode) {
        if (tpsNode == null) {
            return null;
        }
        CarrierInfo carrierInfo = new CarrierInfo();
        carrierInfo.setCarrier(AttrStrings.readString(tpsNode, "carrier"));
        if (tpsNode.hasAttr("mcc")) {
            carrierInfo.setMcc(new Long(TypedAttrReader.readLong(tpsNode, "mcc")));
        }
        if (tpsNode.hasAttr("mnc")) {
            carrierInfo.setMnc(new Long(TypedAttrReader.readLong(tpsNode, "mnc")));
        }
        return carrierInfo;
    }

    public Long getMcc() {
        return this.mcc;
    }

    public Long getMnc() {
        return this.mnc;
    }

    /**
     * Each field is written only when non-null, so an instance built from a node without mcc reads
     * back without it.
     */
    public TpsElement toNode() {
        TpsElement tpsElement = new TpsElement("carrier-info");
        if (this.carrier != null) {
            AttrStrings.writeString(tpsElement, "carrier", this.carrier);
        }
        if (this.mcc != null) {
            AttrWriter.writeLong(tpsElement, "mcc", this.mcc);
        }
        if (this.mnc != null) {
            AttrWriter.writeLong(tpsElement, "mnc", this.mnc);
        }
        return tpsElement;
    }

    public void setMcc(Long mcc) {
        this.mcc = mcc;
    }

    public void setMnc(Long mnc) {
        this.mnc = mnc;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String toXml() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<carrier-info attribute=\"false\">");
        String currentCarrier = this.carrier;
        stringBuffer.append("<carrier attribute=\"true\" type=\"string\">");
        // Unlike mcc and mnc, the carrier element is always emitted, and it holds an empty string
        // when the carrier is null.
        stringBuffer.append(currentCarrier != null ? this.carrier : "");
        stringBuffer.append("</carrier>");
        if (this.mcc != null) {
            stringBuffer.append("<mcc attribute=\"true\" type=\"uint64\">");
            stringBuffer.append(this.mcc.longValue());
            stringBuffer.append("</mcc>");
        }
        if (this.mnc != null) {
            stringBuffer.append("<mnc attribute=\"true\" type=\"uint64\">");
            stringBuffer.append(this.mnc.longValue());
            stringBuffer.append("</mnc>");
        }
        stringBuffer.append("</carrier-info>");
        return stringBuffer.toString();
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
