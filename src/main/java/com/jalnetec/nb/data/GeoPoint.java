/*
 * Describes a place of one kind at a time, the kind set by whichever constructor or setter ran
 * last: the address setters give ADDRESS, setLatLon gives LAT_LON, and the airport and
 * intersection setters give their own kinds, while updateLatLon and the plain field setters keep
 * it. Coordinates start at INVALID until a setter supplies them. A query around a reference point
 * runs prepare, then finish, then reset. serialize and deserialize carry only the kind, eleven
 * text fields and the coordinates; the box, address details, distance, offsets and reference stay
 * out of the stream.
 */
package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * A location: its kind (address, intersection, airport, lat/lon, my GPS, freeform), the address
 * text fields, an optional box and the coordinates.
 */
public class GeoPoint {
    public static final int NONE = 0;
    public static final int ADDRESS = 1;
    public static final int INTERSECTION = 2;
    public static final int AIRPORT = 3;
    public static final int LAT_LON = 4;
    public static final int MY_GPS = 5;
    public static final int IN_MY_DIRECTION = 8;
    public static final int FREE_FORM = 9;
    /**
     * Marks a coordinate as unset; latitude, longitude and the reference point all start here, and
     * prepare tests refLat against it.
     */
    public static final double INVALID = -999.0;

    /** Distance from the search origin, when the point is a result. */
    public double distance;

    private int type;
    private String address, street, crossStreet, city, county, state, postal, country, airport, freeform, areaName;
    private double latitude = INVALID;
    private double longitude = INVALID;
    private BoundingBox boundingBox;
    private AddressDetails addressDetails = new AddressDetails();
    /** Pushpin offsets, and the reference point of an address-lines query (INVALID when none). */
    private int tx, ty, tz;
    /**
     * Set only by the ten-argument setAddress and stored and cleared in pairs, so prepare can test
     * refLat alone.
     */
    private double refLat = INVALID, refLon = INVALID;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        setLatLon(latitude, longitude);
    }

    public GeoPoint(String latitude, String longitude) {
        // Double.parseDouble throws NumberFormatException for text that is not a number and
        // NullPointerException for null.
        this(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public GeoPoint(String freeform) {
        setFreeform(freeform);
        // Set after the text because setFreeform leaves the kind alone.
        type = FREE_FORM;
    }

    /** An address given as lines (joined by "\n"); the last argument is the extended address. */
    public GeoPoint(String l1, String l2, String l3, String l4, String l5, String l6, String extended) {
        // Goes to the varargs setAddress, so the six lines are joined with nulls dropped and the
        // kind becomes ADDRESS.
        setAddress(l1, l2, l3, l4, l5, l6);
        extend(extended);
    }

    public GeoPoint(String street, String street2, String city, String state, String country, String postalCode,
            String county, String extended) {
        type = ADDRESS;
        this.street = street; crossStreet = street2; this.city = city; this.state = state; this.country = country;
        postal = postalCode; this.county = county;
        extend(extended);
    }

    private void extend(String extended) {
        // A null extended address adds nothing; otherwise the string is wrapped in a one-element
        // Vector inside a new AddressExtension appended to the details.
        if (extended != null) addressDetails.add(new AddressExtension(new java.util.Vector(java.util.Arrays.asList(extended))));
    }

    /** Sets the address lines (nulls skipped) and makes this an address point. */
    public void setAddress(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) {
            // A separator goes in only once text exists, so null lines leave no blank line: ("1
            // Main St", null, "Springfield") gives "1 Main St\nSpringfield"; all-null input gives
            // an empty address, not null.
            if (l != null) b.append(b.length() > 0 ? "\n" : "").append(l);
        }
        address = b.toString();
        type = ADDRESS;
    }

    /** Address lines with the reference point the query is made around. */
    public void setAddress(String l1, String l2, String l3, String l4, String l5, String l6, String l7, String l8,
            double refLat, double refLon) {
        // Eight strings pick the varargs overload, which sets the kind to ADDRESS before the
        // reference is stored.
        setAddress(l1, l2, l3, l4, l5, l6, l7, l8);
        this.refLat = refLat;
        this.refLon = refLon;
    }

    public void setTx(int tx) { this.tx = tx; }

    public void setTy(int ty) { this.ty = ty; }

    public void setTz(int tz) { this.tz = tz; }

    /** Before a query: an address-lines point with a reference carries the reference coordinates. */
    public void prepare() {
        // updateLatLon rather than setLatLon, so the point keeps its ADDRESS kind while carrying
        // the reference coordinates.
        if (refLat != INVALID && type == ADDRESS) updateLatLon(refLat, refLon);
    }

    /** After a query: the reference has been used. */
    public void finish() {
        // Leaves latitude and longitude as prepare set them; a later prepare then does nothing.
        refLat = refLon = INVALID;
    }

    /** After the reply is delivered: back to a plain point (no reference, no offsets). */
    public void reset() {
        finish();
        tx = ty = tz = 0;
    }

    public GeoPoint(GeoPoint that) {
        type = that.type;
        address = that.address; street = that.street; crossStreet = that.crossStreet; city = that.city;
        county = that.county; state = that.state; postal = that.postal; country = that.country;
        airport = that.airport; freeform = that.freeform; areaName = that.areaName;
        latitude = that.latitude; longitude = that.longitude; distance = that.distance;
        tx = that.tx; ty = that.ty; tz = that.tz; refLat = that.refLat; refLon = that.refLon;
        // A new box is built from the source's box so the two points hold different box objects;
        // null stays null.
        boundingBox = that.boundingBox == null ? null : new BoundingBox(that.boundingBox);
        addressDetails = that.addressDetails.copy();
    }

    public GeoPoint copy() { return new GeoPoint(this); }

    public GeoPoint duplicate() { return copy(); }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getAddress() { return address; }

    /**
     * Unlike the varargs form, this one-argument overload replaces the text only and keeps the
     * kind.
     */
    public void setAddress(String address) { this.address = address; }

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getCrossStreet() { return crossStreet; }

    public void setCrossStreet(String crossStreet) { this.crossStreet = crossStreet; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getCounty() { return county; }

    public void setCounty(String county) { this.county = county; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getPostalCode() { return postal; }

    public void setPostal(String postal) { this.postal = postal; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getAirport() { return airport; }

    public void setAirport(String airport) { this.airport = airport; }

    public String getFreeform() { return freeform; }

    public void setFreeform(String freeform) { this.freeform = freeform; }

    public String getAreaName() { return areaName; }

    public void setAreaName(String areaName) { this.areaName = areaName; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public BoundingBox getBoundingBox() { return boundingBox; }

    public void setBoundingBox(BoundingBox boundingBox) { this.boundingBox = boundingBox; }

    public AddressDetails getAddressDetails() { return addressDetails; }

    /** Sets the coordinates and makes this a lat/lon point. */
    public void setLatLon(double latitude, double longitude) {
        updateLatLon(latitude, longitude);
        // The kind is set after the coordinates, so a former address or airport point becomes
        // LAT_LON while its text fields remain.
        type = LAT_LON;
    }

    /** Sets the coordinates and keeps the kind. */
    public void updateLatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setMyGPS() { type = MY_GPS; }

    public void setAirport(String airportCode, String airportName) {
        type = AIRPORT;
        airport = airportCode;
        // The airport name lands in areaName, which isSameLocation ignores but equals compares.
        areaName = airportName;
    }

    public void setAirport(String airportCode, String airportName, String city, String state, String country,
            double refLat, double refLon) {
        setAirport(airportCode, airportName);
        this.city = city; this.state = state; this.country = country;
        // Coordinates are stored directly, not as the reference prepare uses, and the kind stays
        // AIRPORT.
        updateLatLon(refLat, refLon);
    }

    public void setIntersection(String street1, String street2, String city, String state, String country,
            String postalCode, String county) {
        type = INTERSECTION;
        street = street1; crossStreet = street2;
        this.city = city; this.state = state; this.country = country; postal = postalCode; this.county = county;
    }

    public void setIntersection(String street1, String street2, String city, String state, String country,
            String postalCode, String county, double refLat, double refLon) {
        setIntersection(street1, street2, city, state, country, postalCode, county);
        // The coordinates are set without changing the kind, which stays INTERSECTION.
        updateLatLon(refLat, refLon);
    }

    /** Same place: same kind, same coordinates and the same address text. */
    public boolean isSameLocation(GeoPoint that) {
        // Coordinates are compared with ==, so two unset points match through INVALID; county,
        // areaName, distance, the box, the details, offsets and reference are not compared.
        return that != null && type == that.type && latitude == that.latitude && longitude == that.longitude
                && Objects.equals(address, that.address) && Objects.equals(street, that.street)
                && Objects.equals(crossStreet, that.crossStreet) && Objects.equals(city, that.city)
                && Objects.equals(state, that.state) && Objects.equals(postal, that.postal)
                && Objects.equals(country, that.country) && Objects.equals(airport, that.airport)
                && Objects.equals(freeform, that.freeform);
    }

    public boolean equals(Object obj) {
        // Adds areaName to isSameLocation, so two airports with the same code but different names
        // are not equal.
        return obj instanceof GeoPoint && isSameLocation((GeoPoint) obj) && Objects.equals(areaName, ((GeoPoint) obj).areaName);
    }

    /**
     * Uses only fields that equals compares, so equal points hash alike: latitude 45.5, longitude
     * -122.6 and LAT_LON give 25 + (int) -77.1 + 4 = 25 - 77 + 4 = -48.
     */
    public int hashCode() { return 25 + (int) (latitude + longitude) + type; }

    public String toString() {
        // Null text fields print as empty strings; county, country, airport and freeform are left
        // out.
        return "type=" + type + " " + (address == null ? "" : address + " ") + (street == null ? "" : street) + ", "
                + (city == null ? "" : city) + ", " + (state == null ? "" : state) + " " + (postal == null ? "" : postal)
                + " (" + latitude + "," + longitude + ")";
    }

    private String[] texts() {
        // This order is the stream order; deserialize assigns indexes 0 to 10 in the same order,
        // so both must change together.
        return new String[] {address, street, crossStreet, city, county, state, postal, country, airport, freeform, areaName};
    }

    /** Counterpart of deserialize: kind, the text fields behind presence flags, coordinates. */
    public void serialize(DataOutputStream out) throws IOException {
        out.writeInt(type);
        String[] t = texts();
        for (int i = 0; i < t.length; i++) {
            // The presence flag keeps null and empty text distinct after a round trip; writeUTF
            // throws UTFDataFormatException for text over 65535 encoded bytes.
            out.writeBoolean(t[i] != null);
            if (t[i] != null) out.writeUTF(t[i]);
        }
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public void deserialize(DataInputStream in) throws IOException {
        type = in.readInt();
        // The length comes from texts() so the number of flags read matches the number written.
        String[] t = new String[texts().length];
        for (int i = 0; i < t.length; i++) {
            t[i] = in.readBoolean() ? in.readUTF() : null;
        }
        address = t[0]; street = t[1]; crossStreet = t[2]; city = t[3]; county = t[4]; state = t[5];
        postal = t[6]; country = t[7]; airport = t[8]; freeform = t[9]; areaName = t[10];
        // Fields not in the stream, such as distance, the box, details, offsets and reference,
        // keep whatever this object held before.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
}
