/*
 * Models an "iden" element made of three presence flags (emulator, want-client-guid-assigned,
 * want-iden-receipt) and an optional formatted-iden-parameters block held as a
 * DeviceInfoContainer. fromElement reads each flag from whether a child with that name exists,
 * toElement builds the TPS tree back, and toXmlString writes the same content as XML text. The two
 * writers order children differently: the element puts the parameters second, while the XML string
 * puts them last.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class IdenElement
{
    private static final int DEFAULT_FLAGS = 48;
    private static final int DEFAULT_MODE = 0;
    /**
     * Each flag is written as an empty child element when true and left out when false; nothing
     * encodes an explicit false.
     */
    private boolean emulator;
    private DeviceInfoContainer formattedIdenParams;
    private boolean wantClientGuidAssigned;
    private boolean wantIdenReceipt;
    
    public static IdenElement fromElement(final TpsElement node) {
        if (node == null) {
            return null;
        }
        final IdenElement idenElement = new IdenElement();
        // Only the presence of the child counts; its content is not read.
        idenElement.setEmulator(AttrChild.hasChild(node, "emulator"));
        // The parameters child is handed to DeviceInfoContainer.parse as found, and the result is
        // stored as it is.
        idenElement.setFormattedIdenParams(DeviceInfoContainer.parse(AttrChild.getChild(node, "formatted-iden-parameters")));
        idenElement.setWantClientGuidAssigned(AttrChild.hasChild(node, "want-client-guid-assigned"));
        idenElement.setWantIdenReceipt(AttrChild.hasChild(node, "want-iden-receipt"));
        return idenElement;
    }
    
    public TpsNode toElement() {
        final TpsNode element = new TpsElement("iden");
        // flag children are attached to the parent by their constructor
        if (this.emulator) {
            new TpsElement("emulator", element);
        }
        if (this.formattedIdenParams != null) {
            // The parameters block is built separately by its own toElement and then attached with
            // addChild. The flag children are attached through their constructors instead.
            element.addChild(this.formattedIdenParams.toElement());
        }
        if (this.wantClientGuidAssigned) {
            new TpsElement("want-client-guid-assigned", element);
        }
        if (this.wantIdenReceipt) {
            new TpsElement("want-iden-receipt", element);
        }
        return element;
    }
    
    public boolean isEmulator() {
        return this.emulator;
    }
    
    public DeviceInfoContainer getFormattedIdenParams() {
        return this.formattedIdenParams;
    }
    
    public boolean isWantClientGuidAssigned() {
        return this.wantClientGuidAssigned;
    }
    
    public boolean isWantIdenReceipt() {
        return this.wantIdenReceipt;
    }
    
    public void setFormattedIdenParams(final DeviceInfoContainer formattedIdenParams) {
        this.formattedIdenParams = formattedIdenParams;
    }
    
    public void setEmulator(final boolean emulator) {
        this.emulator = emulator;
    }
    
    public void setWantClientGuidAssigned(final boolean wantClientGuidAssigned) {
        this.wantClientGuidAssigned = wantClientGuidAssigned;
    }
    
    public void setWantIdenReceipt(final boolean wantIdenReceipt) {
        this.wantIdenReceipt = wantIdenReceipt;
    }
    
    public String toXmlString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("<iden attribute=\"false\">");
        if (this.emulator) {
            // Flag tags carry attribute="false", matching toElement, where the flags are child
            // elements rather than attributes.
            sb.append("<emulator attribute=\"false\">");
            sb.append("</emulator>");
        }
        if (this.wantClientGuidAssigned) {
            sb.append("<want-client-guid-assigned attribute=\"false\">");
            sb.append("</want-client-guid-assigned>");
        }
        if (this.wantIdenReceipt) {
            sb.append("<want-iden-receipt attribute=\"false\">");
            sb.append("</want-iden-receipt>");
        }
        if (this.formattedIdenParams != null) {
            // The container's own XML is appended unchanged, after all flag tags.
            sb.append(this.formattedIdenParams.toXml());
        }
        sb.append("</iden>");
        return sb.toString();
    }
}
