package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

/**
 * Class that represents a Geographic position.
 */
public class GeographicPosition {
    private static final int PRIMARY_CODE = 41;
    private static final int SECONDARY_CODE = 15;
    private Long accuracy;
    /** the latitude value. */
    private Double lat;
    /** the longitude value. */
    private Double lon;
    /** the time value. */
    private Double time;

    /**
     * Parse the TPS message
     * @param node TPS message node.
     * @return GeographicPosition object.
     */
    public static GeographicPosition parse(TpsNode node) {
        // A null node gives null rather than an empty position.
        if (node == null) {
            return null;
        }
        // Every attribute is optional; an absent one leaves its field null, and toElement and
        // toXml then skip it.
        GeographicPosition gp = new GeographicPosition();
        if (node.hasAttr("accuracy")) {
            // Accuracy is read as a long, while lat, lon and time are read as doubles.
            gp.setAccuracy(new Long(TypedAttrReader.readLong(node, "accuracy")));
        }
        if (node.hasAttr("lat")) {
            gp.setLat(new Double(LongAttrReader.readDouble(node, "lat")));
        }
        if (node.hasAttr("lon")) {
            gp.setLon(new Double(LongAttrReader.readDouble(node, "lon")));
        }
        if (node.hasAttr("time")) {
            gp.setTime(new Double(LongAttrReader.readDouble(node, "time")));
        }
        return gp;
    }

    /**
     * Build the TPS element for this position.
     * @return The TpsElement.
     */
    public TpsElement toElement() {
        TpsElement e = new TpsElement(
                "geographic-position");
        // Only non-null fields are written, so a position parsed from a node is written back with
        // the same set of attributes.
        if (accuracy != null) {
            TypedAttrReader.writeLong(e, "accuracy", accuracy);
        }
        if (lat != null) {
            LongAttrReader.writeDouble(e, "lat", lat);
        }
        if (lon != null) {
            LongAttrReader.writeDouble(e, "lon", lon);
        }
        if (time != null) {
            LongAttrReader.writeDouble(e, "time", time);
        }
        return e;
    }

    /**
     * Return the accuracy value.
     * @return long
     */
    public Long getAccuracy() {
        return accuracy;
    }

    /**
     * Return the latitude value.
     * @return double
     */
    public Double getLat() {
        return lat;
    }

    /**
     * Return the longitude value.
     * @return double
     */
    public Double getLon() {
        return lon;
    }

    /**
     * Return the time value.
     * @return double
     */
    public Double getTime() {
        return time;
    }

    /**
     * Set the latitude value.
     * @param lat double
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Set the longitude value.
     * @param lon double
     */
    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Set the time value.
     * @param time double
     */
    public void setTime(Double time) {
        this.time = time;
    }

    /**
     * Set the accuracy value.
     * @param accuracy long
     */
    public void setAccuracy(Long accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Return the XML representation of this position.
     * @return String combined XML.
     */
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        // The outer element is marked attribute="false" and each child attribute="true" with its
        // type. Children always come in the order accuracy, lat, lon, time.
        buffer.append("<geographic-position attribute=\"false\">");

        if (accuracy != null) {
            buffer.append("<accuracy attribute=\"true\" type=\"uint32\">");
            buffer.append(accuracy.longValue());
            buffer.append("</accuracy>");
        }
        if (lat != null) {
            buffer.append("<lat attribute=\"true\" type=\"double\">");
            // Doubles use Java's default text form: 42.5 prints "42.5", but values of 1.0E7 or
            // more print in exponent form.
            buffer.append(lat.doubleValue());
            buffer.append("</lat>");
        }
        if (lon != null) {
            buffer.append("<lon attribute=\"true\" type=\"double\">");
            buffer.append(lon.doubleValue());
            buffer.append("</lon>");
        }
        if (time != null) {
            buffer.append("<time attribute=\"true\" type=\"double\">");
            buffer.append(time.doubleValue());
            buffer.append("</time>");
        }
        buffer.append("</geographic-position>");
        return buffer.toString();
    }
}
