/*
 * Holds traffic announcement data: an optional traffic color and type, plus an ordered list of
 * ConfigPair entries. It converts this to and from a "traffic-announcement-info" TPS element and
 * an XML string. parse reads each "pair" child in order and copies the two integer attributes only
 * when present, so absent ones stay null. toTps and toXmlString write back only the non-null
 * values. The TPS form keeps the pairs as children and the integers as attributes, while the XML
 * writes traffic-color and type first as int32 elements flagged attribute "true", followed by the
 * pairs.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement1;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrValue;
import java.util.Enumeration;
import java.util.Vector;

public class TrafficAnnouncementInfo
{

	private static final int TAG_ID = 97;
	private static final int TAG_FLAGS = 3;
    private Integer trafficColor;
    private Integer type;
    /**
     * Raw Vector of ConfigPair. getPair hands out this live Vector, so changes made through it
     * show up in toTps and toXmlString.
     */
    private Vector pairs;

    public TrafficAnnouncementInfo()
    {
        pairs = new Vector();
    }

    public static TrafficAnnouncementInfo parse(TpsNode elem)
    {
        if(elem == null)
        {
            return null;
        }
        TrafficAnnouncementInfo info = new TrafficAnnouncementInfo();
        // The loop body sits in the update clause: each step parses the next pair child and
        // appends it, so the pairs keep document order.
        for(Enumeration children = elem.findChild("pair"); children.hasMoreElements(); info.addPair(ConfigPair.parse((TpsNode)children.nextElement())));
        if(elem.hasAttr("traffic-color"))
        {
            // The value is boxed so that null can stand for an absent attribute.
            info.setTrafficColor(new Integer(AttrValue.getInt(elem, "traffic-color")));
        }
        if(elem.hasAttr("type"))
        {
            info.setType(new Integer(AttrValue.getInt(elem, "type")));
        }
        return info;
    }

    public TpsElement1 toTps()
    {
        TpsElement1 elem = new TpsElement1("traffic-announcement-info");
        for(int i = 0; i < pairs.size(); i++)
        {
            elem.addChild(((ConfigPair)pairs.elementAt(i)).toElement());
        }

        if(trafficColor != null)
        {
            AttrValue.setInt(elem, "traffic-color", trafficColor);
        }
        if(type != null)
        {
            AttrValue.setInt(elem, "type", type);
        }
        return elem;
    }

    public Integer getTrafficColor()
    {
        return trafficColor;
    }

    public Integer getType()
    {
        return type;
    }

    public void addPair(ConfigPair pair)
    {
        pairs.addElement(pair);
    }

    public Vector getPair()
    {
        return pairs;
    }

    public void setTrafficColor(Integer color)
    {
        trafficColor = color;
    }

    public void setType(Integer newType)
    {
        type = newType;
    }

    public String toXmlString()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<traffic-announcement-info");
        xml.append(" attribute=");
        xml.append("\"false\"");
        xml.append(">");
        if(trafficColor != null)
        {
            xml.append("<traffic-color");
            xml.append(" attribute=");
            xml.append("\"true\"");
            xml.append(" type=");
            xml.append("\"int32\"");
            xml.append(">");
            xml.append(trafficColor.intValue());
            xml.append("</traffic-color>");
        }
        if(type != null)
        {
            xml.append("<type");
            xml.append(" attribute=");
            xml.append("\"true\"");
            xml.append(" type=");
            xml.append("\"int32\"");
            xml.append(">");
            xml.append(type.intValue());
            xml.append("</type>");
        }
        for(int i = 0; i < pairs.size(); i++)
        {
            xml.append(((ConfigPair)pairs.elementAt(i)).toXmlString());
        }

        xml.append("</traffic-announcement-info>");
        return xml.toString();
    }
}
