/*
 * Holds one traffic incident as public fields: type, severity (MINOR unless set), lanes,
 * description, audio report and media. Its position lives in startPoint, which the latitude and
 * longitude accessors read and write, so startPoint must stay non-null.
 */
package com.jallatro.mapcommon.common.incident;

import android.location.Location;

import java.util.Date;
import java.util.List;

/**
 * The map side's incident: position as a Location, submitter and media user left untyped.
 * Equal by non-null id alone, like the app's incident.
 */
public class Incident {
    public Integer id;
    public Integer marketId;
    public String type;
    public ModifierType modifier;
    public SeverityType severity = SeverityType.MINOR;
    public LaneType lanes;
    public String description;
    public Integer dynaflowId;
    public String note;
    public Object submittedBy;
    public String audioReportUrl;
    public String audioReportTranscript;
    public boolean autoPlayAudio;
    public Double speed;
    public Float direction;
    /**
     * Starts as three null entries.
     */
    public String[] localMedia = new String[3];
    public Integer otherSide;
    public Location startPoint = new Location("");
    public Date localEndTime;
    public List<IncidentMedia> incidentMedia;

    public Double getLatitude() { return startPoint.getLatitude(); }

    public Double getLongitude() { return startPoint.getLongitude(); }

    /**
     * Unboxes the argument, so null throws NullPointerException.
     */
    public void setLatitude(Double latitude) { startPoint.setLatitude(latitude); }

    public void setLongitude(Double longitude) { startPoint.setLongitude(longitude); }

    public Boolean getAutoPlayAudio() { return autoPlayAudio; }

    public void setAutoPlayAudio(boolean autoPlayAudio) { this.autoPlayAudio = autoPlayAudio; }

    @Override
    public int hashCode() { return id == null ? 0 : id.hashCode(); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Incident && id != null && id.equals(((Incident) obj).id);
    }
}
