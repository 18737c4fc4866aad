// Stand-in for me.himanshusoni.gpxparser.modal.Track (gpxparser, not served): a GPX <trk>.
package me.himanshusoni.gpxparser.modal;

import java.util.ArrayList;

public class Track {
    private String name;
    private final ArrayList<TrackSegment> trackSegments = new ArrayList<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public ArrayList<TrackSegment> getTrackSegments() { return trackSegments; }

    public void addTrackSegment(TrackSegment segment) { trackSegments.add(segment); }
}
