/*
 * Carries a position in up to three forms (geographic, GPS payload, point) plus an optional
 * variant string, and converts it between a parsed TPS response node, an outgoing TPS query
 * element and an XML string. fromResponse fills a fresh object from named children of the response
 * node. buildQuery and toXml each write only the forms that are non-null, so any mix of them may
 * be set. No field is required, and none is validated here.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class Position
{

    private GpsPayload gpsPosition;
    private GeographicPosition geoPosition;
    private GeoPoint pointPosition;
    private static final int POSITION_TAG = 77;
    private static final int VERSION = 1;
    private String variant;

    public Position()
    {
    }

    /**
     * Returns null for a null node; otherwise each part is handed to its own type's parser, with
     * no check here for missing children.
     */
    public static Position fromResponse(TpsNode response)
    {
        if(response == null)
        {
            return null;
        } else
        {
            Position v = new Position();
            v.setGeoPosition(GeographicPosition.parse(AttrChild.getChild(response, "geographic-position")));
            v.setGpsPosition(GpsPayload.parse(AttrChild.getChild(response, "gps")));
            v.setPointPosition(GeoPoint.fromElement(AttrChild.getChild(response, "point")));
            v.setVariant(AttrStrings.getString(response, "variant"));
            return v;
        }
    }

    public GeoPoint getPointPosition()
    {
        return pointPosition;
    }

    /**
     * Child order in the query is geographic, then GPS, then point; the variant goes on as a
     * string attribute of the position element only when it is set.
     */
    public TpsElement buildQuery()
    {
        TpsElement res = new TpsElement("position");
        if(geoPosition != null)
        {
            TpsElement e = geoPosition.toElement();
            res.addChild(e);
        }
        if(gpsPosition != null)
        {
            TpsElement e = gpsPosition.toElement();
            res.addChild(e);
        }
        if(pointPosition != null)
        {
            TpsElement e = pointPosition.toElement();
            res.addChild(e);
        }
        if(variant != null)
        {
            AttrStrings.setString(res, "variant", variant);
        }
        return res;
    }

    public GeographicPosition getGeoPosition()
    {
        return geoPosition;
    }

    public GpsPayload getGpsPosition()
    {
        return gpsPosition;
    }

    public void setGpsPosition(GpsPayload gpsPosition)
    {
        this.gpsPosition = gpsPosition;
    }

    public void setGeoPosition(GeographicPosition geoPosition)
    {
        this.geoPosition = geoPosition;
    }

    public void setPointPosition(GeoPoint pointPosition)
    {
        this.pointPosition = pointPosition;
    }

    public String getVariant()
    {
        return variant;
    }

    public void setVariant(String variant)
    {
        this.variant = variant;
    }

    public String toXml()
    {
        StringBuffer resultXml = new StringBuffer();
        resultXml.append("<position attribute=\"false\">");
        // Unlike buildQuery, the variant element is always written, empty when variant is null,
        // and it comes before the position children.
        String tmp = variant;
        resultXml.append("<variant attribute=\"true\" type=\"string\">");
        resultXml.append(tmp != null ? variant : "");
        resultXml.append("</variant>");
        if(geoPosition != null)
        {
            resultXml.append(geoPosition.toXml());
        }
        if(gpsPosition != null)
        {
            resultXml.append(gpsPosition.toXml());
        }
        if(pointPosition != null)
        {
            resultXml.append(pointPosition.toXml());
        }
        resultXml.append("</position>");
        return resultXml.toString();
    }
}
