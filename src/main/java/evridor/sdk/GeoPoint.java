/*
 * A point with optional latitude and longitude, read from a TpsNode's "lat" and "lon" attributes
 * and written back either as a "point" TpsElement or as an XML string. A missing attribute leaves
 * its field null, and null fields are left out of both outputs, so a round trip keeps absent
 * coordinates absent.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.LongAttrReader;

public class GeoPoint
{
  private static final int CLASS_ID = 76;
  private static final int VERSION = 3;
  private Double latitude;
  private Double longitude;

  public static GeoPoint fromElement(TpsNode node)
  {
    // A null node gives null, not an empty point.
    if (node == null) {
      return null;
    }
    GeoPoint point = new GeoPoint();
    if (node.hasAttr("lat")) {
      point.setLatitude(new Double(LongAttrReader.readDouble(node, "lat")));
    }
    if (node.hasAttr("lon")) {
      point.setLongitude(new Double(LongAttrReader.readDouble(node, "lon")));
    }
    return point;
  }

  public Double getLatitude()
  {
    return this.latitude;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  public TpsElement toElement()
  {
    TpsElement element = new TpsElement("point");
    if (this.latitude != null) {
      LongAttrReader.writeAttr(element, "lat", this.latitude);
    }
    if (this.longitude != null) {
      LongAttrReader.writeAttr(element, "lon", this.longitude);
    }
    return element;
  }

  public void setLatitude(Double latitude)
  {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude)
  {
    this.longitude = longitude;
  }

  /**
   * Example: with only latitude 1.5 set, the result is <point attribute="false"><lat
   * attribute="true" type="double">1.5</lat></point>.
   */
  public String toXml()
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<point attribute=\"false\">");
    if (this.latitude != null) {
      xml.append("<lat attribute=\"true\" type=\"double\">");
      xml.append(this.latitude.doubleValue());
      xml.append("</lat>");
    }
    if (this.longitude != null) {
      xml.append("<lon attribute=\"true\" type=\"double\">");
      xml.append(this.longitude.doubleValue());
      xml.append("</lon>");
    }
    xml.append("</point>");
    return xml.toString();
  }
}
