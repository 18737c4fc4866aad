/*
 * Holds two optional settings as Long values, where null means absent. It converts them to and
 * from a TpsNode and to an XML string. fromTps and toTps carry over only the fields that are set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class GeneralSettings {
    private Long distanceDisplay;

    private Long nightMode;

    public static GeneralSettings fromTps(TpsNode tnode) {
        // A null node yields null rather than an empty object, and a missing attribute leaves its
        // field null.
        if (tnode == null) {
            return null;
        }

        GeneralSettings gs = new GeneralSettings();

        if (tnode.hasAttr("distance-display")) {
            gs.setDistanceDisplay(new Long(TypedAttrReader.readLong(tnode, "distance-display")));
        }
        if (tnode.hasAttr("night-mode")) {
            gs.setNightMode(new Long(TypedAttrReader.readLong(tnode, "night-mode")));
        }

        return gs;
    }

    public TpsElement toTps() {
        TpsElement tenode = new TpsElement("general-settings");

        // Null fields are skipped, so an object built by fromTps writes back only the attributes
        // it read.
        if (distanceDisplay != null) TypedAttrReader.writeLong(tenode, "distance-display", distanceDisplay);
        if (nightMode != null) TypedAttrReader.writeLong(tenode, "night-mode", nightMode);

        return tenode;
    }

    public GeneralSettings() {
    }

    public Long getDistanceDisplay() {
        return this.distanceDisplay;
    }

    public Long getNightMode() {
        return this.nightMode;
    }

    public void setDistanceDisplay(Long distanceDisplay) {
        this.distanceDisplay = distanceDisplay;
    }

    public void setNightMode(Long nightMode) {
        this.nightMode = nightMode;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();

        // Set values become child elements marked as uint32 attributes. For example,
        // distanceDisplay 1 with nightMode null gives the wrapper holding only a distance-display
        // element with text 1.
        sb.append("<general-settings attribute=\"false\">");
        if (this.distanceDisplay != null ) {
            sb.append("<distance-display attribute=\"true\" type=\"uint32\">");
            sb.append(distanceDisplay.longValue());
            sb.append("</distance-display>");
        }
        if (this.nightMode != null ) {
            sb.append("<night-mode attribute=\"true\" type=\"uint32\">");
            sb.append(nightMode.longValue());
            sb.append("</night-mode>");
        }
        sb.append("</general-settings>");

        return sb.toString();
    }
}
