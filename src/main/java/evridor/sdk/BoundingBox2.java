/*
 * Holds a pair of GeoPoint corners and converts it to and from a "box" TPS element and an XML
 * string. parse takes the first two "point" children in document order as the min and then the max
 * corner. toTps and toXmlString write only the corners that are set, min before max, so a round
 * trip keeps the order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement1;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;

public class BoundingBox2
{

	private static final int TAG_ID = 14;
	private static final int TAG_FLAGS = 0;
    private GeoPoint minPoint;
    private GeoPoint maxPoint;

    public BoundingBox2()
    {
    }

    public static BoundingBox2 parse(TpsNode elem)
    {
        if(elem == null)
        {
            return null;
        }
        BoundingBox2 box = new BoundingBox2();
        // With one point child, that point becomes min and max gets whatever GeoPoint.fromElement
        // returns for null. With no point children, both corners get that value, and any children
        // past the second are ignored.
        Enumeration points = elem.findChild("point");
        box.setMinPoint(GeoPoint.fromElement(points.hasMoreElements() ? (TpsNode) points.nextElement() : null));
        box.setMaxPoint(GeoPoint.fromElement(points.hasMoreElements() ? (TpsNode) points.nextElement() : null));
        return box;
    }

    public TpsElement1 toTps()
    {
        TpsElement1 elem = new TpsElement1("box");
        if(minPoint != null)
        {
            elem.addChild(minPoint.toElement());
        }
        if(maxPoint != null)
        {
            elem.addChild(maxPoint.toElement());
        }
        return elem;
    }

    public GeoPoint getMinPoint()
    {
        return minPoint;
    }

    public GeoPoint getMaxPoint()
    {
        return maxPoint;
    }

    public void setMinPoint(GeoPoint d)
    {
        minPoint = d;
    }

    public void setMaxPoint(GeoPoint d)
    {
        maxPoint = d;
    }

    public String toXmlString()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<box");
        // The box writes attribute as "false", whereas the scalar fields in
        // TrafficAnnouncementInfo write "true".
        xml.append(" attribute=");
        xml.append("\"false\"");
        xml.append(">");
        if(minPoint != null)
        {
            xml.append(minPoint.toXml());
        }
        if(maxPoint != null)
        {
            xml.append(maxPoint.toXml());
        }
        xml.append("</box>");
        return xml.toString();
    }
}
