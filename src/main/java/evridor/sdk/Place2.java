/*
 * Models a place with an optional id and name, a location, and lists of categories and phone
 * numbers. It converts between three forms: parse reads a TpsNode, toElement builds a TpsElement
 * named place, and toXml writes an XML string. Each form hands nested values to the PlaceCategory,
 * LocationInfo and PhoneNumber conversions, and only the name text is escaped here. The getters
 * return the live Vector fields, so a caller that adds to them changes this object.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInt;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

public class Place2 {

    private final static int VERSION_MAJOR = 71;

    private final static int VERSION_MINOR = 3;

    private Integer id;

    /**
     * Holds PlaceCategory objects only; toElement and toXml cast each element back to
     * PlaceCategory.
     */
    private Vector categories = new Vector();

    private LocationInfo location;

    private String name;

    /**
     * Holds PhoneNumber objects only; both serializers cast each element back to PhoneNumber.
     */
    private Vector phones = new Vector();

    /**
     * Returns null for a null node. Category and phone children are appended in the order
     * findChild yields them. The id is set only when the attribute exists, so getId stays null
     * otherwise. Location and name are always assigned from whatever AttrChild and AttrStrings
     * return.
     */
    public static Place2 parse(TpsNode pnode) {
        if (pnode == null) {
            return null;
        }
        Place2 p = new Place2();

        for (Enumeration e = pnode.findChild("category"); e.hasMoreElements();) {
            TpsNode node = (TpsNode) e.nextElement();
            p.addCategory(PlaceCategory.fromTps(node));
        }
        if (pnode.hasAttr("id")) {
            p.setId(new Integer(AttrInt.getInt(pnode, "id")));
        }
        p.setLocation(LocationInfo.fromTpsNode(AttrChild.getChild(pnode,
                                                                  "location")));
        p.setName(AttrStrings.getString(pnode, "name"));
        for (Enumeration e = pnode.findChild("phone"); e.hasMoreElements();) {
            TpsNode node = (TpsNode) e.nextElement();
            p.addPhone(PhoneNumber.fromTps(node));
        }
        return p;
    }

    /**
     * Children go in as categories first, then location, then phones. The id and name become
     * attributes and are left out when null, so a place parsed without an id is written without
     * one.
     */
    public TpsElement toElement() {
        TpsElement pnode = new TpsElement("place");
        for (int i = 0; i < categories.size(); i++) {
            PlaceCategory pc = (PlaceCategory) categories.elementAt(i);
            pnode.addChild(pc.toTps());
        }
        if (id != null)
            AttrInt.setInt(pnode, "id", id);
        if (location != null)
            pnode.addChild(location.toTpsNode());
        if (name != null)
            AttrStrings.setString(pnode, "name", name);
        for (int i = 0; i < phones.size(); i++) {
            PhoneNumber phone = (PhoneNumber) phones.elementAt(i);
            pnode.addChild(phone.toTps());
        }
        return pnode;
    }

    /**
     * @return the categories
     */
    public Vector getCategories() {
        return categories;
    }

    /**
     * @return the location
     */
    public LocationInfo getLocation() {
        return location;
    }

    /**
     * @return the phones
     */
    public Vector getPhones() {
        return phones;
    }

    public void addPhone(PhoneNumber phone) {
        phones.addElement(phone);
    }

    public void setLocation(LocationInfo loc) {
        this.location = loc;
    }

    public void addCategory(PlaceCategory category) {
        categories.addElement(category);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Unlike toElement, the name element is always written, and it is empty when name is null,
     * while id and location are left out when null. The element order is id, name, categories,
     * location, phones.
     */
    public String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<place attribute=\"false\">");
        if (id != null) {
            xml.append("<id attribute=\"true\" type=\"int32\">");
            xml.append(id.intValue());
            xml.append("</id>");
        }
        String pname = name;
        xml.append("<name attribute=\"true\" type=\"string\">");
        // Only the name is escaped here; nested parts supply their own XML through their toXml
        // methods.
        xml.append(pname != null ? escapeXml(name) : "");
        xml.append("</name>");
        for (int i = 0; i < categories.size(); i++) {
            PlaceCategory pc = (PlaceCategory) categories.elementAt(i);
            xml.append(pc.toXml());
        }
        if (location != null) {
            xml.append(location.toXml());
        }
        for (int i = 0; i < phones.size(); i++) {
            PhoneNumber phone = (PhoneNumber) phones.elementAt(i);
            xml.append(phone.toXml());
        }
        xml.append("</place>");
        return xml.toString();
    }

    /**
     * Replaces only &, < and > with entities and copies every other character, which covers
     * element text, where quotes need no escaping. Example: "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     * A null argument would throw, so toXml checks for null before calling.
     */
    private static String escapeXml(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    public void setName(String name) {
        this.name = name;
    }

}
