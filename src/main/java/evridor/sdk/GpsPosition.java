package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrElements;
import com.jalnetec.tps.attrio.AttrLongReader;
import com.jalnetec.tps.attrio.AttrLongWriter;

/**
 * A data structure that can contain GPS position information, including a geo
 * point and some of its error metrics.
 */
public class GpsPosition {

    private static final int PRECISION_LOW  = 43;
    private static final int PRECISION_HIGH = 255;

    private GeoPoint point;

    private Float altitude;
    private Float heading;
    private Float speed;
    private Long time;

    private Float uncertaintyAlong;
    private Float uncertaintyAngle;
    private Float uncertaintyMagnitude;
    private Float uncertaintyPerpendicular;

    /**
     * Create a GpsPosition object from a tps element.
     * 
     * @param e
     *            tps element
     * @return the GpsPosition, or null if e is null
     */
    public static GpsPosition fromXml(TpsElement e) {
        if (null == e) {
            return null;
        }

        // Each Float field below is set only when e carries the attribute and stays null
        // otherwise, so toXml writes back only the values e carried.
        GpsPosition gps = new GpsPosition();
        gps.setAltitude(e.hasAttr("altitude") ? new Float(AttrDoubles.read(e, "altitude")) : null);
        gps.setHeading(e.hasAttr("heading") ? new Float(AttrDoubles.read(e, "heading")) : null);
        gps.setPoint(GeoPoint.fromElement(AttrElements.read(e, "point")));
        gps.setSpeed(e.hasAttr("speed") ? new Float(AttrDoubles.read(e, "speed")) : null);

        // Time is guarded likewise, so getTime stays null when the attribute is absent and both
        // serializers then omit it.
        if (e.hasAttr("time")) {
            gps.setTime(new Long(AttrLongReader.read(e, "time")));
        }

        gps.setUncertaintyAlong(e.hasAttr("ua") ? new Float(AttrDoubles.read(e, "ua")) : null);
        gps.setUncertaintyAngle(e.hasAttr("uang") ? new Float(AttrDoubles.read(e, "uang")) : null);
        gps.setUncertaintyMagnitude(e.hasAttr("umag") ? new Float(AttrDoubles.read(e, "umag")) : null);
        gps.setUncertaintyPerpendicular(e.hasAttr("up") ? new Float(AttrDoubles.read(e, "up")) : null);
        return gps;
    }

    /**
     * Gets the GPS point of the GpsPosition.
     * 
     * @return the point
     */
    public GeoPoint getPoint() {
        return point;
    }

    /**
     * Encodes a GpsPosition object into a tps node object.
     * 
     * @return created tps node
     */
    public TpsElement toXml() {
        // Each value is written only when it is non-null. The point becomes a child element rather
        // than an attribute.
        TpsElement node = new TpsElement("gps");

        // the optional part
        if (null != altitude) {
            AttrDoubles.write(node, "altitude", altitude);
        }

        if (null != heading) {
            AttrDoubles.write(node, "heading", heading);
        }

        if (null != point) {
            node.addChild(point.toElement());
        }

        if (null != speed) {
            AttrDoubles.write(node, "speed", speed);
        }

        if (null != time) {
            AttrLongWriter.write(node, "time", time);
        }

        if (null != uncertaintyAlong) {
            AttrDoubles.write(node, "ua", uncertaintyAlong);
        }

        if (null != uncertaintyAngle) {
            AttrDoubles.write(node, "uang", uncertaintyAngle);
        }

        if (null != uncertaintyMagnitude) {
            AttrDoubles.write(node, "umag", uncertaintyMagnitude);
        }

        if (null != uncertaintyPerpendicular) {
            AttrDoubles.write(node, "up", uncertaintyPerpendicular);
        }

        return node;
    }

    /**
     * Gets the altitude data of the GpsPosition.
     * 
     * @return the altitude data
     */
    public Float getAltitude() {
        return altitude;
    }

    /**
     * Gets the heading property of the GpsPosition.
     * 
     * @return the heading
     */

    public Float getHeading() {
        return heading;
    }

    /**
     * Gets the speed of the GpsPosition.
     * 
     * @return the speed
     */
    public Float getSpeed() {
        return speed;
    }

    /**
     * Gets the timestamp of the GpsPosition.
     * 
     * @return the timestamp
     */
    public Long getTime() {
        return time;
    }

    /**
     * Gets the accuracy of the GPS position in the along-track direction.
     * 
     * @return the along-track uncertainty
     */

    public Float getUncertaintyAlong() {
        return uncertaintyAlong;
    }

    /**
     * Gets the accuracy of the GPS position in the horizontal angular
     * direction.
     * 
     * @return the angular uncertainty
     */
    public Float getUncertaintyAngle() {
        return uncertaintyAngle;
    }

    /**
     * Gets the uncertainty magnitude of the GPS position.
     * 
     * @return the uncertainty magnitude
     */
    public Float getUncertaintyMagnitude() {
        return uncertaintyMagnitude;
    }

    /**
     * Gets the perpendicular uncertainty of the GPS position.
     * 
     * @return the perpendicular uncertainty
     */
    public Float getUncertaintyPerpendicular() {
        return uncertaintyPerpendicular;
    }

    /**
     * Sets the GPS point of the GpsPosition.
     * 
     * @param point
     *            the GPS point to set
     */
    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    /**
     * Sets the altitude data of the GpsPosition.
     * 
     * @param altitude
     *            the altitude data
     */
    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    /**
     * Sets the heading property of the GpsPosition.
     * 
     * @param heading
     *            the heading
     */
    public void setHeading(Float heading) {
        this.heading = heading;
    }

    /**
     * Sets the speed of the GpsPosition.
     * 
     * @param speed
     *            the speed
     */
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    /**
     * Sets the accuracy of the GPS position in the along-track direction.
     * 
     * @param alongTrack
     *            the along-track uncertainty
     */
    public void setUncertaintyAlong(Float alongTrack) {
        this.uncertaintyAlong = alongTrack;
    }

    /**
     * Sets the accuracy of the GPS position in the horizontal angular
     * direction.
     * 
     * @param angular
     *            the angular uncertainty
     */
    public void setUncertaintyAngle(Float angular) {
        this.uncertaintyAngle = angular;
    }

    /**
     * Sets the uncertainty magnitude of the GPS position.
     * 
     * @param mag
     *            the uncertainty magnitude
     */
    public void setUncertaintyMagnitude(Float mag) {
        this.uncertaintyMagnitude = mag;
    }

    /**
     * Sets the perpendicular uncertainty of the GPS position.
     * 
     * @param perpendicular
     *            the perpendicular uncertainty
     */
    public void setUncertaintyPerpendicular(Float perpendicular) {
        this.uncertaintyPerpendicular = perpendicular;
    }

    public String toXmlString() {
        StringBuffer sb = new StringBuffer();
        // The point is appended last, after every field element, whereas toXml adds it between
        // heading and speed. Each field is tagged attribute="true", and time is typed uint64.
        sb.append("<gps attribute=\"false\">");

        if (null != altitude) {
            sb.append("<altitude attribute=\"true\" type=\"float\">");
            // This appends Float.toString output: 12.5f gives "12.5", 3f gives "3.0", and 2.0E7f
            // stays in exponent form as "2.0E7".
            sb.append(altitude.floatValue());
            sb.append("</altitude>");
        }

        if (null != heading) {
            sb.append("<heading attribute=\"true\" type=\"float\">");
            sb.append(heading.floatValue());
            sb.append("</heading>");
        }

        if (null != speed) {
            sb.append("<speed attribute=\"true\" type=\"float\">");
            sb.append(speed.floatValue());
            sb.append("</speed>");
        }

        if (null != time) {
            sb.append("<time attribute=\"true\" type=\"uint64\">");
            sb.append(time.longValue());
            sb.append("</time>");
        }

        if (null != uncertaintyAlong) {
            sb.append("<ua attribute=\"true\" type=\"float\">");
            sb.append(uncertaintyAlong.floatValue());
            sb.append("</ua>");
        }

        if (null != uncertaintyAngle) {
            sb.append("<uang attribute=\"true\" type=\"float\">");
            sb.append(uncertaintyAngle.floatValue());
            sb.append("</uang>");
        }

        if (null != uncertaintyMagnitude) {
            sb.append("<umag attribute=\"true\" type=\"float\">");
            sb.append(uncertaintyMagnitude.floatValue());
            sb.append("</umag>");
        }

        if (null != uncertaintyPerpendicular) {
            sb.append("<up attribute=\"true\" type=\"float\">");
            sb.append(uncertaintyPerpendicular.floatValue());
            sb.append("</up>");
        }

        if (null != point) {
            sb.append(point.toXml());
        }

        sb.append("</gps>");
        return sb.toString();
    }

    /**
     * 
     * Sets the timestamp of the GpsPosition.
     * 
     * @param timeStamp
     *            the timestamp to set
     */
    public void setTime(Long timeStamp) {
        this.time = timeStamp;
    }

}
