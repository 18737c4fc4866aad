/*
 * Jackson-mapped record of one media item attached to an incident, with JSON key names given by
 * the annotations.
 */
package com.jallatro.trafficcarma.data.incident;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallatro.mapcommon.common.incident.IncidentMediaType;
import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.account.PublicUser;

public class IncidentMedia extends DataObject {
    @JsonProperty("id")
    public Integer id;

    /**
     * The JSON path key is stored in url.
     */
    @JsonProperty("path")
    public String url;

    /**
     * Unknown media_type codes become UNSUPPORTED through IncidentMediaType's creator instead of
     * null.
     */
    @JsonProperty("media_type")
    public IncidentMediaType incidentMediaType;

    @JsonProperty("thumbnail")
    public String thumbnailUrl;

    @JsonProperty("file_extension")
    public String ext;

    @JsonProperty("file_size")
    public Integer fileSize;

    @JsonProperty("user")
    public PublicUser user;

    /**
     * Stays false when the JSON omits partner_supplied_media.
     */
    @JsonProperty("partner_supplied_media")
    public Boolean isPartnerSupplied = false;
}
