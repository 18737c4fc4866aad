/*
 * Converts between location nodes of the TPS tree and GeoPoint objects. The TpsNode constructor
 * fills the address, point, name and box fields from whichever of those children are present.
 * toLocation then copies them into a new GeoPoint, and parseSearchResult wraps that GeoPoint into
 * a SearchResult3 with an accuracy, an incomplete flag and any extapp content. The GeoPoint
 * constructor only stores the point that toXml serializes back into a location element.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.BoundingBox;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.SearchResult3;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ChildAttr;
import com.jalnetec.tps.attrio.IntegerAttr;
import com.jalnetec.tps.attrio.StringAttr;

import java.util.Enumeration;

public class LocationInfo
{
    public AddressInfo address;
    public GeoPoint2 point;
    public String name;
    private BoundingBox box;
    private GeoPoint location;

    public LocationInfo(GeoPoint location)
    {
        this.location = location;
    }

    /**
     * Every child is optional, so each field stays null when its child is absent.
     */
    public LocationInfo(TpsNode xml)
    {

        if (ChildAttr.hasChild(xml, "address"))
        {
            address = new AddressInfo(ChildAttr.getChild(xml, "address"));
        }

        if (ChildAttr.hasChild(xml, "point"))
        {
            point = new GeoPoint2(ChildAttr.getChild(xml, "point"));
        }

        if (ChildAttr.hasChild(xml, "name"))
        {
            name = StringAttr.getText(xml, "name");
        }

        if (ChildAttr.hasChild(xml, "box"))
        {
            box = new BoundingBox(ChildAttr.getChild(xml, "box"));
        }
    }

    /**
     * Gets a <code>SearchResult3</code> object representing a geocode result
     * from an location result node parsed from an XML.
     *
     * @param resultNode an <code>TpsNode</code> representing a location
     * @return a <code>SearchResult3</code> object
     */
    public static SearchResult3 parseSearchResult(TpsNode resultNode)
    {
        LocationInfo loc;
        // When the result has no location child, parsing still succeeds and the SearchResult3
        // carries a null location.
        TpsNode locNode = ChildAttr.getChild(resultNode, "location");

        if (locNode != null)
        {
            loc = new LocationInfo(locNode);
        }
        else
        {
            loc = null;
        }

        GeoPoint location;
        if (loc != null)
        {
            location = loc.toLocation();
        }
        else
        {
            location = null;
        }

        // The flag comes from the mere presence of an "incomplete" child; its content is never
        // read.
        boolean incomplete = ChildAttr.hasChild(resultNode, "incomplete");
        byte accuracy = SearchResult3.DEFAULT_ACCURACY;
        if ((resultNode.hasAttr("accuracy")))
        {
            // The cast keeps only the low 8 bits, so an attribute of 200 becomes -56, while 0 to
            // 127 pass through unchanged.
            accuracy = (byte) IntegerAttr.get(resultNode, "accuracy");
        }

        SearchResult3 result = new SearchResult3(
                location,
                accuracy,
                incomplete);

        // Each extapp-content child is parsed into a pair set and added in the order the
        // enumeration yields them; with none, the result has no ext-app content.
        Enumeration e = resultNode.findChild("extapp-content");
        while (e.hasMoreElements())
        {
            result.addExtAppContent(DataXmlCodec.parsePairSet((TpsNode) e.nextElement()));
        }

        return result;
    }

    public TpsElement toXml()
    {
        return toXmlElement(this.location);
    }

    /**
     * The location must be non-null; it produces a name attribute from the area name, then an
     * address child, then a point child built from its latitude and longitude.
     */
    public static TpsElement toXmlElement(GeoPoint location)
    {
        TpsElement locationNode = new TpsElement("location");
        StringAttr.set(locationNode, "name", location.getAreaName());
        locationNode.addChild(new AddressInfo(location).toElement());
        locationNode.addChild(new GeoPoint2(location.getLatitude(), location.getLongitude()).toNode());
        return locationNode;
    }

    public GeoPoint toLocation()
    {
        GeoPoint location = new GeoPoint();
        // The type starts at 1; a non-empty cross street sets 2 and wins over the airport, so an
        // address with both cross street "A" and airport "B" yields type 2, and only an airport
        // with no cross street yields 3.
        location.setType(1);

        if (this.address != null)
        {
            // The type follows from which address parts are present
            if ((this.address.crossStreet != null) && (this.address.crossStreet.length() > 0))
            {
                location.setType(2);
            }
            else
            {
                if ((this.address.airport != null) && (this.address.airport.length() > 0))
                {
                    location.setType(3);
                }

            }

            location.setAddress(this.address.streetAddress);
            location.setStreet(this.address.street);
            location.setCrossStreet(this.address.crossStreet);
            location.setCity(this.address.city);
            location.setCounty(this.address.county);
            location.setState(this.address.state);
            location.setPostal(this.address.postalCode);
            location.setCountry(this.address.country);
            location.setAirport(this.address.airport);

            // The address line lists are dereferenced without a null check, so AddressInfo must
            // always supply them; the compact record is added before the extension, and each only
            // when its list is non-empty.
            if (this.address.compactAddressLines.size() > 0)
            {
                location.getAddressDetails().add(new com.jalnetec.nb.data.AddressRecord(this.address.lineSeparator,
                        this.address.compactAddressLines));
            }

            if (this.address.extendedAddressLines.size() > 0)
            {
                location.getAddressDetails().add(new com.jalnetec.nb.data.AddressExtension(
                        this.address.extendedAddressLines));
            }
        }

        if (this.point != null)
        {
            // Without a point child, the GeoPoint keeps whatever coordinates its no-argument
            // constructor set.
            location.updateLatLon(this.point.lat, this.point.lon);
        }

        // Name and bounding box are copied even when null.
        location.setAreaName(this.name);
        location.setBoundingBox(this.box);
        return location;
    }
}
