/*
 * Holds five optional navigation values as Long, where null means unset. It moves them between a
 * TpsNode's attributes, a new navigation-settings TpsElement and an XML string. fromTps, toTps and
 * toXml handle the same five names in the same order and act only on values that are present. As a
 * result, an absent value and a null one stay interchangeable across a round trip.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class NavigationSettings {
    private Long highwaySigns;

    private Long speedAlerts;

    private Long speedLimitSigns;

    private Long speedLimitsWarningTone;

    private Long warningSpeed;

    public static NavigationSettings fromTps(TpsNode tpsNode) {
        // Null input gives null. Each attribute is read only when hasAttr reports it, so a node
        // with none of the five yields an object whose getters all return null.
        if (tpsNode == null) {
            return null;
        }

        // Starts from an all-null object so that only attributes present in the node are filled.
        NavigationSettings ns = new NavigationSettings();

        if (tpsNode.hasAttr("highway-signs")) {
            ns.setHighwaySigns(new Long(TypedAttrReader.readLong(tpsNode, "highway-signs")));
        }
        if (tpsNode.hasAttr("speed-alerts")) {
            ns.setSpeedAlerts(new Long(TypedAttrReader.readLong(tpsNode, "speed-alerts")));
        }
        if (tpsNode.hasAttr("speed-limit-signs")) {
            ns.setSpeedLimitSigns(new Long(TypedAttrReader.readLong(tpsNode, "speed-limit-signs")));
        }
        if (tpsNode.hasAttr("speed-limits-warning-tone")) {
            ns.setSpeedLimitsWarningTone(new Long(TypedAttrReader.readLong(tpsNode, "speed-limits-warning-tone")));
        }
        if (tpsNode.hasAttr("warning-speed")) {
            ns.setWarningSpeed(new Long(TypedAttrReader.readLong(tpsNode, "warning-speed")));
        }

        return ns;
    }
    
    public TpsElement toTps() {
        // Builds a new element on each call. A null field produces no attribute at all, rather
        // than a zero.
        TpsElement tenode = new TpsElement("navigation-settings");

        if ( highwaySigns       != null ) TypedAttrReader.writeLong(tenode, "highway-signs", highwaySigns);
        if ( speedAlerts        != null ) TypedAttrReader.writeLong(tenode, "speed-alerts", speedAlerts);
        if ( speedLimitSigns    != null ) TypedAttrReader.writeLong(tenode, "speed-limit-signs", speedLimitSigns);
        if ( speedLimitsWarningTone != null ) TypedAttrReader.writeLong(tenode, "speed-limits-warning-tone", speedLimitsWarningTone);
        if ( warningSpeed       != null ) TypedAttrReader.writeLong(tenode, "warning-speed", warningSpeed);

        return tenode;

    }

    // Constructor
    public NavigationSettings() {
    }

    /**
     * Getters return null for any value that was never read or set.
     */
    public Long getHighwaySigns() {
        return this.highwaySigns;
    }

    public Long getSpeedAlerts() {
        return this.speedAlerts;
    }

    public Long getSpeedLimitSigns() {
        return this.speedLimitSigns;
    }

    public Long getSpeedLimitsWarningTone() {
        return this.speedLimitsWarningTone;
    }

    public Long getWarningSpeed() {
        return this.warningSpeed;
    }

    /**
     * Writes each set value as a child element marked attribute true and type uint32, inside a
     * wrapper marked attribute false, in declaration order. For example, speedAlerts 1 and
     * warningSpeed 65 with the rest null give the wrapper holding a speed-alerts element with text
     * 1 followed by a warning-speed element with text 65.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();

        sb.append("<navigation-settings attribute=\"false\">");
        if (this.highwaySigns != null ) {
            sb.append("<highway-signs attribute=\"true\" type=\"uint32\">");
            sb.append(highwaySigns.longValue());
            sb.append("</highway-signs>");
        }
        if (this.speedAlerts != null ) {
            sb.append("<speed-alerts attribute=\"true\" type=\"uint32\">");
            sb.append(speedAlerts.longValue());
            sb.append("</speed-alerts>");
        }
        if (this.speedLimitSigns != null ) {
            sb.append("<speed-limit-signs attribute=\"true\" type=\"uint32\">");
            sb.append(speedLimitSigns.longValue());
            sb.append("</speed-limit-signs>");
        }
        if (this.speedLimitsWarningTone != null ) {
            sb.append("<speed-limits-warning-tone attribute=\"true\" type=\"uint32\">");
            sb.append(speedLimitsWarningTone.longValue());
            sb.append("</speed-limits-warning-tone>");
        }
        if (this.warningSpeed != null ) {
            sb.append("<warning-speed attribute=\"true\" type=\"uint32\">");
            sb.append(warningSpeed.longValue());
            sb.append("</warning-speed>");
        }
        sb.append("</navigation-settings>");

        return sb.toString();
    }

    /**
     * Passing null clears a value, which then drops out of toTps and toXml output.
     */
    public void setHighwaySigns(Long highwaySigns) {
        this.highwaySigns = highwaySigns;
    }

    public void setSpeedAlerts(Long speedAlerts) {
        this.speedAlerts = speedAlerts;
    }

    public void setSpeedLimitSigns(Long speedLimitSigns) {
        this.speedLimitSigns = speedLimitSigns;
    }

    public void setSpeedLimitsWarningTone(Long speedLimitsWarningTone) {
        this.speedLimitsWarningTone = speedLimitsWarningTone;
    }

    public void setWarningSpeed(Long warningSpeed) {
        this.warningSpeed = warningSpeed;
    }

}
