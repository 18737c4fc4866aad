/*
 * Holds route options, an ordered avoid list plus optimize and vehicle-type strings, and converts
 * them to and from TPS nodes and XML text. parse reads the avoid children and both attributes from
 * a node. toElement writes them back and skips null strings, while toXml builds a string form that
 * always includes both elements.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to configure style of route.
 */
public class RouteStyle {
    private Vector avoids =  new Vector();
    private String optimize;
    private String vehicleType;

    /**
     * A null node yields null, not an empty style. Avoids keep the order in which findChild
     * returns them.
     */
    public static RouteStyle parse(TpsNode node) {
        if (node == null) {
            return null;
        }

        RouteStyle routeStyle = new RouteStyle();
        Enumeration avoids = node.findChild("avoid");
        while (avoids.hasMoreElements()) {
            routeStyle.addAvoid(AvoidOption.parseFromNode(
                    (TpsNode) avoids.nextElement()));
        }

        routeStyle.setOptimize(AttrStrings
                .getString(node, "optimize"));
        routeStyle.setVehicleType(AttrStrings
                .getString(node, "vehicle-type"));

        return routeStyle;
    }

    /**
     * Avoid children are added before the attributes, and a null optimize or vehicle type leaves
     * that attribute out.
     */
    public TpsElement toElement() {
        TpsElement rs = new TpsElement("route-style");

        for (int i = 0; i < avoids.size(); i++) {
            rs.addChild(((AvoidOption) avoids.elementAt(i)).toNode());
        }

        String opt = optimize;
        if (opt != null) {
            AttrStrings.setString(rs, "optimize", opt);
        }
        String vt = vehicleType;
        if (vt != null) {
            AttrStrings.setString(rs, "vehicle-type", vt);
        }
        return rs;
    }

    /**
     * Returns the internal vector itself, so changes made by callers alter this style.
     */
    public Vector getAvoids() {
        return avoids;
    }

    public String getOptimize() {
        return optimize;
    }

    public String getVehicleType() {
        return vehicleType;
    }
    public void addAvoid(AvoidOption avoid) {
        avoids.addElement(avoid);
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    private static final int UNUSED_CODE_LIMIT = 86;
    private static final int UNUSED_CODE_COUNT = 3;
  
    /**
     * Unlike toElement, null values produce empty elements here. Optimize fastest with no vehicle
     * type gives an optimize element containing fastest, then an empty vehicle-type element, then
     * each avoid's XML.
     */
    public String toXml(){
        StringBuffer xml = new StringBuffer();
        xml.append("<route-style attribute=\"false\">");
        
        String tempStr = optimize;
        xml.append("<optimize attribute=\"" + true + "\" type=\"" + "string" + "\">");
        if (tempStr != null) {
        	xml.append(optimize);	
        } else {
        	xml.append("");
        }        
        xml.append("</optimize>");
        
        tempStr = vehicleType;
        xml.append("<vehicle-type attribute=\"" + true + "\" type=\"" + "string" + "\">");
        if (tempStr != null) {
        	xml.append(vehicleType);	
        } else {
        	xml.append("");
        }        
        xml.append("</vehicle-type>");
        
        for (int i = 0; i < avoids.size(); i++) {
            xml.append(((AvoidOption) avoids.elementAt(i)).toXml());
        }
        
        xml.append("</route-style>");
        return xml.toString();
    }    
}
