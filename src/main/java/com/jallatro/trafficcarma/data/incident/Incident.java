/*
 * Holds one reported traffic incident and reads it from JSON through a nested deserializer that
 * accepts three location layouts. Identity rests on id alone: equals and hashCode use only it, so
 * two incidents without ids are never equal. Coordinates are kept in startPoint, which the
 * latitude and longitude accessors and setLocation all read and write. The enum fields take their
 * values from the string codes defined by the incident enums.
 */
package com.jallatro.trafficcarma.data.incident;

import android.location.Location;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.jallatro.mapcommon.common.incident.LaneType;
import com.jallatro.mapcommon.common.incident.ModifierType;
import com.jallatro.mapcommon.common.incident.SeverityType;
import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;
import com.jallatro.trafficcarma.data.account.PublicUser;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.data.serialization.JacksonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Routes Jackson through the nested deserializer instead of field-by-field mapping, so JSON keys
 * such as market_id are read only there.
 */
@JsonDeserialize(using = Incident.IncidentDeserializer.class)
public class Incident extends DataObject implements IIdentifiable<Integer> {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    // Data Fields
    public String type;
    /**
     * Read from the modifier key, where names are capitalised, e.g. "Hidden".
     */
    public ModifierType modifier;
    /**
     * Starts as MINOR for objects built in code. The deserializer always assigns it from the
     * severity key, so a parsed incident need not keep MINOR.
     */
    public SeverityType severity = SeverityType.MINOR;
    /**
     * Read from the lanes_affected key.
     */
    public LaneType lanes;
    public String description;
    public Integer dynaflowId;
    public String note;
    public PublicUser submittedBy;

    // Audio info
    public String audioReportUrl;
    public String audioReportTranscript;
    /**
     * Primitive, so it is false unless set. The deserializer does not read it.
     */
    public boolean autoPlayAudio;

    /**
     * setLocation sets this to 0.0 for any non-null location rather than copying that location's
     * speed, and to null when the location is null.
     */
    public Double speed;
    public Float direction; // In degrees
    /**
     * Holds three slots, all null at construction.
     */
    public String[] localMedia = new String[3];
    public Integer otherSide;

    //Location info
    public Point startPoint = new Point(); // contains latitude / longitude
    public Date localEndTime;

    /**
     * The deserializer fills this only when one of the three location layouts matches; otherwise
     * it stays null.
     */
    public List<IncidentMedia> incidentMedia;

    /**
     * The only field used by equals and hashCode. The deserializer rejects input that leaves it
     * null.
     */
    public Integer id;
    /**
     * Read from the market_id key.
     */
    public Integer marketId;

    /**
     * Leaves severity at MINOR, autoPlayAudio false, startPoint empty, localMedia as three nulls,
     * and all other reference fields null.
     */
    public Incident() {
    }

    public Incident(String type, SeverityType severity) {
        this();
        this.type = type;
        this.severity = severity;
        setAutoPlayAudio(false);
    }

    public Incident(String type, LaneType lanes, SeverityType severity) {
        this();
        this.type = type;
        this.lanes = lanes;
        this.severity = severity;
    }

    /**
     * Severity keeps its MINOR default here.
     */
    public Incident(String type, ModifierType modifier) {
        this();
        this.type = type;
        this.modifier = modifier;
    }

    public Incident(String type, ModifierType modifier, SeverityType severity) {
        this();
        this.type = type;
        this.modifier = modifier;
        this.severity = severity;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. This stays consistent with equals, which never treats null-id
        // incidents as equal to anything.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Incident) {
            final Incident incident = (Incident) obj;
            // Both ids must be set. An incident with a null id is not even equal to itself, e.g.
            // new Incident().equals(sameInstance) returns false.
            if (id != null && incident.id != null) {
                return id.equals(incident.id);
            }
        }
        return false;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Coordinates live only in startPoint; these accessors and setLocation all go through it.
     */
    public Double getLatitude() {
        return startPoint.getLatitude();
    }

    public Double getLongitude() {
        return startPoint.getLongitude();
    }

    public void setLatitude(Double latitude) {
        startPoint.setLatitude(latitude);
    }

    public void setLongitude(Double longitude) {
        startPoint.setLongitude(longitude);
    }

    /**
     * A null location clears direction, both coordinates and speed together, resetting the
     * position in one call.
     */
    public void setLocation(Location location) {
        if (location != null) {
            // Direction takes the location's bearing, which Android reports in degrees.
            direction = location.getBearing();
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            speed = 0.0;
        } else {
            direction = null;
            setLatitude(null);
            setLongitude(null);
            speed = null;
        }
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Boolean getAutoPlayAudio() {
        return autoPlayAudio;
    }

    public void setAutoPlayAudio(boolean autoPlayAudio) {
        this.autoPlayAudio = autoPlayAudio;
    }

    /**
     * Reads the whole JSON object into a tree first, so it can test which location keys exist
     * before reading them.
     */
    public static class IncidentDeserializer extends JsonDeserializer<Incident> {

        @Override
        public Incident deserialize(final JsonParser jsonParser, final DeserializationContext ctx) throws IOException {
            final Incident incident = new Incident();
            final ObjectCodec oc = jsonParser.getCodec();
            // Reading the tree consumes the object from the parser, so every later lookup goes
            // through node or helper.
            final JsonNode node = oc.readTree(jsonParser);
            final JacksonHelper helper = new JacksonHelper(node);

            // id and type are read first, but they are only checked at the end, after every other
            // field has been parsed.
            incident.id = helper.getIntValue("id");
            incident.type = helper.getStringValue("type");
            incident.modifier = helper.getValue("modifier", ModifierType.class);
            incident.marketId = helper.getIntValue("market_id");
            incident.dynaflowId = helper.getIntValue("dynaflow_id");
            incident.severity = helper.getValue("severity", SeverityType.class);
            incident.lanes = helper.getValue("lanes_affected", LaneType.class);
            incident.description = helper.getStringValue("description");
            incident.audioReportUrl = helper.getStringValue("audio_report_url");
            incident.audioReportTranscript = helper.getStringValue("audio_report_transcript");
            // The user key becomes submittedBy as a PublicUser.
            incident.submittedBy = helper.getValue("user", PublicUser.class);

            // The location fields differ between the supported response formats
            if (node.has("longitude")) {
                // First layout: plain latitude and longitude keys, with media under incidentMedia.
                // Only longitude is tested, and this layout wins when start_long is also present.
                incident.startPoint.setLatitude(helper.getDoubleValue("latitude"));
                incident.startPoint.setLongitude(helper.getDoubleValue("longitude"));
                incident.incidentMedia = helper.getDataAsValue("incidentMedia", new TypeReference<ArrayList<IncidentMedia>>() {
                });
            } else if (node.has("start_long")) {
                // Second layout: start_lat and start_long, with media still under incidentMedia.
                incident.startPoint.setLatitude(helper.getDoubleValue("start_lat"));
                incident.startPoint.setLongitude(helper.getDoubleValue("start_long"));
                incident.incidentMedia = helper.getDataAsValue("incidentMedia", new TypeReference<ArrayList<IncidentMedia>>() {
                });
            } else if (node.has("start_lon")) {
                incident.startPoint.setLatitude(helper.getDoubleValue("start_lat"));
                incident.startPoint.setLongitude(helper.getDoubleValue("start_lon"));
                // Third layout: start_lat and start_lon, with media under the media key, read with
                // getValue rather than getDataAsValue.
                incident.incidentMedia = helper.getValue("media", new TypeReference<ArrayList<IncidentMedia>>() {
                });
            }
            // Fails the whole mapping when id or type ended up null. For example,
            // {"type":"Police"} without an id throws, discarding the partly filled incident.
            if (incident.id == null || incident.type == null) {
                throw ctx.mappingException("Missing field");
            }
            return incident;
        }
    }
}
