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

  /**
   * A null node gives null. A missing lat or lon attribute leaves that field null rather than 0.
   */
  public static GeoPoint fromElement(TpsNode paramTpsNode)
  {
    if (paramTpsNode == null) {
      return null;
    }
    GeoPoint localGeoPoint = new GeoPoint();
    if (paramTpsNode.hasAttr("lat")) {
      localGeoPoint.setLatitude(new Double(LongAttrReader.readDouble(paramTpsNode, "lat")));
    }
    if (paramTpsNode.hasAttr("lon")) {
      localGeoPoint.setLongitude(new Double(LongAttrReader.readDouble(paramTpsNode, "lon")));
    }
    return localGeoPoint;
  }

  public Double getLatitude()
  {
    return this.latitude;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  /**
   * Null coordinates are omitted, so a round trip through fromElement keeps them null.
   */
  public TpsElement toElement()
  {
    TpsElement localTpsElement = new TpsElement("point");
    if (this.latitude != null) {
      LongAttrReader.writeAttr(localTpsElement, "lat", this.latitude);
    }
    if (this.longitude != null) {
      LongAttrReader.writeAttr(localTpsElement, "lon", this.longitude);
    }
    return localTpsElement;
  }

  public void setLatitude(Double paramDouble)
  {
    this.latitude = paramDouble;
  }

  public void setLongitude(Double paramDouble)
  {
    this.longitude = paramDouble;
  }

  /**
   * Omits null coordinates the same way. Values use Double's default text, for example 1.0E-4 for
   * 0.0001.
   */
  public String toXml()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("<point attribute=\"false\">");
    if (this.latitude != null) {
      localStringBuffer.append("<lat attribute=\"true\" type=\"double\">");
      localStringBuffer.append(this.latitude.doubleValue());
      localStringBuffer.append("</lat>");
    }
    if (this.longitude != null) {
      localStringBuffer.append("<lon attribute=\"true\" type=\"double\">");
      localStringBuffer.append(this.longitude.doubleValue());
      localStringBuffer.append("</lon>");
    }
    localStringBuffer.append("</point>");
    return localStringBuffer.toString();
  }
}
