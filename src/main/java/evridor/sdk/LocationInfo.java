package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ElementAttr;
import com.jalnetec.tps.attrio.StringAttr;

/**
 * Represents the location details. In addition to the coordinate, a
 * LocationInfo instance may also contain: a) the address, b) the bounding box
 * and c) the name.
 */
public class LocationInfo {
    private static final int TYPE_ID = 56;
    private static final int FLAGS = 1;

    private Address2 address;
    private BoundingBox2 box;
    private String name;
    private GeoPoint point;

    /**
     * A null node gives null. Each part is read from its own named child element.
     */
    public static LocationInfo fromTpsNode(TpsNode node) {
        if (node == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.setAddress(Address2.fromXml(ElementAttr.getElement(node, "address")));
        info.setBox(BoundingBox2.parse(ElementAttr.getElement(node, "box")));
        info.setName(StringAttr.getString(node, "name"));
        info.setPoint(GeoPoint.fromElement(ElementAttr.getElement(node, "point")));
        return info;
    }


    /**
     * Get the geo point of the location
     * 
     * @return the geo point of the location
     */
    public GeoPoint getPoint() {
        return this.point;
    }

    /**
     * Adds only the parts that are set, in the order address, box, name, point. A missing name is
     * left out.
     */
    public TpsElement toTpsNode() {
        TpsElement element = new TpsElement("location");

        if (this.address != null) {
            element.addChild(this.address.toElement());
        }

        if (this.box != null) {
            element.addChild(box.toTps());
        }

        if (this.name != null) {
            StringAttr.setString(element, "name", this.name);
        }

        if (this.point != null) {
            element.addChild(point.toElement());
        }

        return element;

    }

    /**
     * Get the address of the location
     * 
     * @return the address of the location
     */
    public Address2 getAddress() {
        return this.address;
    }

    /**
     * Get the bounding box of the location
     * 
     * @return the bounding box of the location
     */
    public BoundingBox2 getBox() {
        return this.box;
    }

    /**
     * Set the geo point of the location
     * 
     * @param point
     *            the geo point to be set to the location
     */
    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    /**
     * Set the bounding box of the location
     * 
     * @param box
     *            the bounding box to be set to the location
     */
    public void setBox(BoundingBox2 box) {
        this.box = box;
    }

    /**
     * Set the address of the location
     * 
     * @param address
     *            the address to be set to the location
     */
    public void setAddress(Address2 address) {
        this.address = address;
    }

    /**
     * Get the name of the location
     * 
     * @return the name of the location
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the XML document formatted string of the current instance.
     * 
     * @return the XML document formatted string of the current instance
     */
    public String toXml() {
        // Unlike toTpsNode, this always writes a name element, empty when name is null. Address,
        // box and point are still left out when null.
        StringBuffer buf = new StringBuffer();
        buf.append("<location attribute=\"false\">");
        buf.append("<name attribute=\"true\" type=\"string\">");
        buf.append(name != null ? name : "");
        buf.append("</name>");
        if (address != null)
            buf.append(address.toXmlString());
        if (box != null)
            buf.append(box.toXmlString());
        if (point != null)
            buf.append(point.toXml());
        buf.append("</location>");
        return buf.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

}
