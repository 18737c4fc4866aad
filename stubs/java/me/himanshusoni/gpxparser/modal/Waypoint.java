// Stand-in for me.himanshusoni.gpxparser.modal.Waypoint (gpxparser, not served): a GPX point (wpt, rtept, trkpt).
package me.himanshusoni.gpxparser.modal;

public class Waypoint {
    private final double latitude;
    private final double longitude;
    private String comment;

    public Waypoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }
}
