/*
 * One incident media item: URL, thumbnail, type, extension, size and uploader; not
 * partner-supplied by default.
 */
package com.jallatro.mapcommon.common.incident;

public class IncidentMedia {
    public Integer id;
    public String url;
    public IncidentMediaType incidentMediaType;
    public String thumbnailUrl;
    public String ext;
    public Integer fileSize;
    public Object user;
    public Boolean isPartnerSupplied = false;
}
