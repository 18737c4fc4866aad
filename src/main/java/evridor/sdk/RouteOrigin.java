package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * <p>RouteOrigin represents origin of a route.
 * </p>
 */
public class RouteOrigin {
    private static final int CLASS_ID = 68;
    private static final int VERSION = 3;
    private GpsPayload gps;	//The gps of the origin
    private GeoPoint point;	//The origin geocoordinate
    private String streetAddress; //The origin's street address
    private String streetName;	//The origin's street name
    
    /**
     * Reads gps and point from child elements. Reads the street address and street name from the
     * parent's sa and str attributes.
     */
    public static RouteOrigin parse(TpsNode parent) {
        if (parent == null) return null;
        RouteOrigin di = new RouteOrigin();
        TpsNode child;
        child = AttrChild.getChild(parent, "gps");
        di.setGps(GpsPayload.parse(child));
        child = AttrChild.getChild(parent, "point");
        di.setPoint(GeoPoint.fromElement(child));
        di.setStreetAddress(AttrStrings.getString(parent, "sa"));
        di.setStreetName(AttrStrings.getString(parent, "str"));
        
        return di;
    }
    
    /**
     * @return The origin's geocoordinate.
     */
    public GeoPoint getPoint() {
        return point;
    }
    
    /**
     * @return The gps of the origin.
     */
    public GpsPayload getGps() {
        return gps;
    }
    
    /**
     * @return The origin's street address if available
     */
    public String getStreetAddress() {
        return streetAddress;
    }
    
    /**
     * @return The origin's street name if available
     */
    public String getStreetName() {
        return streetName;
    }
    
    public void setGps(GpsPayload gps) {
        this.gps = gps;
    }
    
    public void setPoint(GeoPoint point) {
        this.point = point;
    }
    
    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }
    
    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }
    
    /**
     * @hide
     */
    public TpsElement toElement() {
    	// Null fields are left out here. toXml, by contrast, always writes sa and str.
    	TpsElement e = new TpsElement("origin");
        if (gps != null) {
        	TpsElement child = gps.toElement();
            e.addChild(child);
        }
        if (point != null) {
            TpsElement child = point.toElement();
            e.addChild(child);
        }
        if (streetAddress != null) {
        	AttrStrings.setString(e, "sa", streetAddress);
        }
        if (streetName != null) {
        	AttrStrings.setString(e, "str", streetName);
        }
        return e;
    }

    /**
     * @hide
     */
    public String toXml() {
        StringBuffer buf = new StringBuffer();
        buf.append("<origin attribute=\"false\">");
        
        String str = streetAddress;
        // sa and str are always written, empty when unset. gps and point are left out when null.
        // The field order differs from toElement.
        buf.append("<sa attribute=\"true\" type=\"string\">");
        if (str != null) {
            // Street text is escaped so characters like & or < keep the XML well formed. For
            // example, "A & B St" becomes "A &amp; B St".
            buf.append(escapeXml(streetAddress));
        } else {
            buf.append("");
        }
        buf.append("</sa>");
        
        str = streetName;
        buf.append("<str attribute=\"true\" type=\"string\">");
        if (str != null) {
            buf.append(escapeXml(streetName));
        } else {
            buf.append("");
        }
        buf.append("</str>");
        
        if (gps != null) {
            buf.append(gps.toXml());
        }
        
        if (point != null) {
            buf.append(point.toXml());
        }
        
        buf.append("</origin>");
        
        return buf.toString();
    }

    /** Escapes XML special characters in element text. */
    private static String escapeXml(String text) {
        // text must be non-null, and both callers check this. Each character is replaced once, so
        // output is never escaped twice. For example, "<a>" becomes "&lt;a&gt;".
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
