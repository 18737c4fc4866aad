package com.evridor.common.data;

/**
 * The region a search is made in: its centre and, when given as a box, the box.
 */
public class SearchRegion {
    private Coordinates center;
    private BoundingBox boundingBox;

    public SearchRegion(double latitude, double longitude) {
        center = new Coordinates(latitude, longitude);
    }

    /** A box region; its centre is the middle of the box. */
    public SearchRegion(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        center = new Coordinates((boundingBox.getPoint1().getLatitude() + boundingBox.getPoint2().getLatitude()) / 2,
                (boundingBox.getPoint1().getLongitude() + boundingBox.getPoint2().getLongitude()) / 2);
    }

    public Coordinates getCenter() {
        return center;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
