/*
 * Holds a destination made of an optional GpsPayload, a GeoPoint and two strings, sa and str, and
 * converts it to and from a TPS element tree and to XML text. fromTps returns null for a null
 * node; otherwise it reads the gps and point children and the sa and str attributes into a new
 * instance through the setters. toTps writes the same four parts back under a destination element.
 * toXml renders the two strings first and then appends the nested gps and point XML.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class Destination
{

    private static final int ID_CODE = 27;

    private static final int VERSION_CODE = 3;

    private GpsPayload gps;

    private GeoPoint point;

    private String sa;

    private String str;

    public static Destination fromTps(TpsNode source)
    {
        if ( source == null )
            return null;

        Destination destination = new Destination();

        destination.setGps(GpsPayload.parse(AttrChild.getChild(source, "gps")));
        destination.setPoint(GeoPoint.fromElement(AttrChild.getChild(source, "point")));
        destination.setSa(AttrStrings.getString(source, "sa"));
        destination.setStr(AttrStrings.getString(source, "str"));

        return destination;
    }

    public GeoPoint getPoint()
    {
        return point;
    }

    public TpsElement toTps()
    {
        TpsElement element = new TpsElement("destination");

        // Null fields are skipped, so a Destination with nothing set produces a bare destination
        // element with no children or attributes.
        if ( gps != null )
            element.addChild(gps.toElement());
        if ( point != null )
            element.addChild(point.toElement());
        if ( sa != null )
        {
            AttrStrings.setString(element, "sa", sa);
        }
        if ( str != null )
        {
            AttrStrings.setString(element, "str", str);
        }
        return element;
    }

    public GpsPayload getGps()
    {
        return gps;
    }

    public String getSa()
    {
        return sa;
    }

    public String getStr()
    {
        return str;
    }

    public void setGps(GpsPayload gps)
    {
        this.gps = gps;
    }

    public void setPoint(GeoPoint point)
    {
        this.point = point;
    }

    public void setSa(String sa)
    {
        this.sa = sa;
    }

    public void setStr(String str)
    {
        this.str = str;
    }

    public String toXml()
    {
        StringBuffer xmlbf = new StringBuffer();
        xmlbf.append("<destination attribute=\"false\">");
        // sa child
        String sa = this.sa;
        // Unlike toTps, sa and str are always written here, as empty elements when null. gps and
        // point follow only when set, so the order is always sa, str, gps, point.
        xmlbf.append("<sa attribute=\"true\" type=\"string\">");
        if ( sa != null )
        {
            xmlbf.append(this.sa);
        }
        else
        {
            xmlbf.append("");
        }
        xmlbf.append("</sa>");
        // str child
        String str = this.str;
        xmlbf.append("<str attribute=\"true\" type=\"string\">");
        if ( str != null )
        {
            xmlbf.append(this.str);
        }
        else
        {
            xmlbf.append("");
        }
        xmlbf.append("</str>");
        // gps child
        if ( gps != null )
        {
            xmlbf.append(gps.toXml());
        }

        // point child
        if ( point != null )
        {
            xmlbf.append(point.toXml());
        }

        xmlbf.append("</destination>");
        return xmlbf.toString();
    }

}
