package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.evridor.common.internal.NullableStreams;
import com.jalnetec.nb.data.AddressRecord;
import com.jalnetec.nb.data.GeoPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class contains all the attributes of a MapLocation. It is serialize-able.
 * 
 */
public class MapLocation implements LTKObject {
    
    /**
     * 0
     */
    public static final int NONE = 0;

    /**
     * 1
     */
    public static final int ADDRESS = 1;

    /**
     * 2
     */
    public static final int INTERSECTION = 2;

    /**
     * 3
     */
    public static final int AIRPORT = 3;

    /**
     * 4
     */
    public static final int LAT_LON = 4;

    /**
     * 5
     */
    public static final int MY_GPS = 5;

    /**
     * 8
     */
    public static final int IN_MY_DIRECTION = 8;

    /**
     * 9
     */
    public static final int FREE_FORM = 9;

    /**
     * Indicates an invalid location
     */
    public static final double INVALID_LOCATION = -999;

    /**
     * Written as the first int of every serialized record, and deserialize rejects any other
     * value. If the layout written after it changes, this number has to change too, and records
     * written under the old number will then fail to load.
     */
    private final static int FORMAT_VERSION = 1;

    /**
     * This is the NavBuilder point that every accessor reads and writes. It is package-private, so
     * other classes in this package can reach it directly. Only getBoundingBox and sameLocation
     * check it for null; every other method dereferences it straight away.
     */
    GeoPoint internal;

    /**
     * Create an empty instance of <code>MapLocation</code>.
     */
    public MapLocation() {
        // Starts from a default GeoPoint, so the setters can be called on an empty location right
        // away.
        this(new GeoPoint());
    }

    /**
     * The parameter is typed Object so the public signature does not expose GeoPoint. Any other
     * type is rejected, and so is null, because instanceof is false for null. The point passed in
     * is stored as given, so the caller and this location both see later changes made through
     * either reference.
     */
    public MapLocation(Object geoPoint) {
        if (!(geoPoint instanceof GeoPoint))
            throw new IllegalArgumentException("This method is for INTERNAL usage ONLY!");

        internal = (GeoPoint) geoPoint;
    }
    
    /**
     * Create an instance of <code>MapLocation</code> with freeform address.
     * 
     * @param freeform Freeform address contained in the map location.
     * @throws IllegalArgumentException The freeform address is invalid.
     */
    public MapLocation(String freeform) throws IllegalArgumentException {
        // Parsing of the freeform text happens in the GeoPoint constructor, and any
        // IllegalArgumentException comes from there.
        this(new GeoPoint(freeform));
    }

    /**
     * Create an instance of <code>MapLocation</code> with latitude and longitude. The units
     * for the latitude and longitude are decimal degrees.
     * 
     * @param lat Latitude of the map location.
     * @param lon Longitude of the map location.
     */
    public MapLocation(String lat, String lon) {
        // The strings are handed to GeoPoint as they are. Any conversion to decimal degrees
        // happens there.
        this(new GeoPoint(lat, lon));
    }

    /**
     * Create an instance of <code>MapLocation</code> with 6-line address. These address lines
     * do not have to follow any specific format except that they should represent address
     * of the same location.
     * 
     * @param firstAddressLine ONLY line of the address, followed by the following lines, even if 
     * if the line does not exist.
     * @param secondAddressLine the 2nd line of the map location.
     * @param thirdAddressLine the 3rd line of the map location.
     * @param fourthAddressLine the 4th line of the map location.
     * @param fifthAddressLine the 5th line of the map location.
     * @param sixthAddressLine the 6th line of the map location.
     * @throws IllegalArgumentException failed to parse the address lines.
     */
    public MapLocation(String firstAddressLine, String secondAddressLine, String thirdAddressLine,
            String fourthAddressLine, String fifthAddressLine, String sixthAddressLine,
            String extendedAddress0) throws IllegalArgumentException {
        // The six lines and the extended address are passed to GeoPoint in the same order they are
        // received.
        this(new GeoPoint(firstAddressLine, 
                secondAddressLine, 
                thirdAddressLine, 
                fourthAddressLine, 
                fifthAddressLine, 
                sixthAddressLine, 
                extendedAddress0));
    }

    /**
     * Create an instance of <code>MapLocation</code> with street, street2, city, state, 
     * country, postal code, county and extended address information.
     * 
     * @param street street information of the address.
     * @param street2 street2 information of the address.
     * @param city city information of the address.
     * @param state state information of the address.
     * @param country country information of the address.
     * @param postalCode postal code of the address.
     * @param county county information of the address.
     * @param extendedAddress extended address of the location.
     */
    public MapLocation(String street, String street2, String city, String state, String country,
            String postalCode, String county, String extendedAddress) {
        // Each field is handed to GeoPoint unchanged, in the order street, street2, city, state,
        // country, postal code, county, extended address.
        this(new GeoPoint(street, street2, city, state, country, postalCode, county, extendedAddress));
    }
    
    /**
     * Add compact address line to the location.
     * 
     * @param compactAddressLine compact address line to be added.
     */
    public void addCompactAddress(String compactAddressLine) {
        // A null line is ignored and is not stored, so it never counts toward
        // getCompactAddressCount.
        if (compactAddressLine == null)
            return;

        // The compact record is created on first use. Until then it is null, and the count and
        // separator getters report 0 and null.
        if (internal.getAddressDetails().getCompactAddressRecord() == null)
            internal.getAddressDetails().setCompactAddressRecord(new AddressRecord());

        internal.getAddressDetails().getCompactAddressRecord().addCompactAddress(compactAddressLine);
    }

    /**
     * Clear compact address lines from the location.
     */
    public void clearCompactAddress() {
        // Drops the whole record. This clears the separator stored by
        // setCompactAddressLineSeparator as well as the lines.
        internal.getAddressDetails().setCompactAddressRecord((AddressRecord) null);
    }

    /**
     * Creates a copy of the map location.
     * 
     * @return A copy of the map location.
     */
    public synchronized MapLocation copy() {
        // The copy wraps the result of GeoPoint.duplicate(), not this location's point object.
        // Only this method takes the instance lock; no other method in this class synchronizes on
        // it.
        return new MapLocation(internal.duplicate());
    }

    /**
     * Deserialize a <code>MapLocation</code> object from an input stream.
     * 
     * @param in Input stream from which the <code>MapLocation</code> is constructed.
     * @throws IOException Failure occurs while deserializing the object.
     */
    public void deserialize(DataInputStream in) throws IOException {
        // The version is read before anything else. On a mismatch the method throws before
        // assigning, so this location keeps its current point.
        int version = in.readInt();

        if (version != FORMAT_VERSION)
            throw new IOException(
                    "Unsupported data format version.  Place only supports version 1.");

        // Replaces the wrapped point with the one read from the stream. The stream must hold what
        // serialize wrote after the version int, in the same order.
        internal = NullableStreams.readNbRecord(in);
    }

    /**
     * Tests if this object represents the same map location to a given object.
     * 
     * @param obj The object to be compared.
     * @return <code>true</code> if and only if this object represents the same map location
     *         to the given object. Otherwise, <code>false</code> will be returned.
     */
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a plain MapLocation,
        // and the check is symmetric. Both equals and hashCode delegate to the point, so they
        // agree with each other as long as GeoPoint's do.
        if (obj == null || !obj.getClass().equals(getClass()))
            return false;

        // getInternalObject returns the other location's point field, so this compares the two
        // wrapped points directly.
        return this.internal.equals(((MapLocation) obj).getInternalObject());
    }

    /**
     * Get the address lines separated by "\n".
     * 
     * @return The address lines in single string.
     */
    public String getAddress() {
        return internal.getAddress();
    }

    /**
     * Get the airport code of the location.
     * 
     * @return The airport code of the location.
     */
    public String getAirport() {
        return internal.getAirport();
    }

    /**
     * Get the area name of the location.
     * 
     * @return The area name of the location.
     */
    public String getAreaName() {
        return internal.getAreaName();
    }

    /**
     * Return the <code>BoundingBox</code> of the location.
     * 
     * @return <code>BoundingBox</code> if the location has one. Otherwise,
     *         null will be returned.
     */
    public BoundingBox getBoundingBox() {

        com.jalnetec.nb.data.BoundingBox bbox = null;
        BoundingBox ltkBoundingBox = null;
        Coordinates topLeft = null;
        Coordinates bottomRight = null;

        // A location with no point has no box.
        if (internal == null) {
            return null;
        }
        // Most locations have no bounding box, and then null is returned as well.
        bbox = internal.getBoundingBox();

        if (bbox == null) {
            return null;
        } else {
            // Converts the NavBuilder rectangle corner by corner into toolkit Coordinates. A new
            // BoundingBox is built on each call, so editing the returned box does not change this
            // location.
            topLeft = new Coordinates(bbox.getTopLeft().getLatitude(), bbox.getTopLeft().getLongitude());
            bottomRight = new Coordinates(bbox.getBottomRight().getLatitude(), bbox.getBottomRight()
                    .getLongitude());
            ltkBoundingBox = new BoundingBox(topLeft, bottomRight);
        }
        return ltkBoundingBox;
    }

    /**
     * Get the city of the location.
     * 
     * @return The city of the location.
     */
    public String getCity() {
        return internal.getCity();
    }

    /**
     * Get the compact address line at the passed in index
     * 
     * @param index the index of the address line
     * @return the compact address string or null if index is out ot bound
     */
    public String getCompactAddress(int index) {
        // A compact record must already exist, created by addCompactAddress or
        // setCompactAddressLineSeparator. Check getCompactAddressCount first; it returns 0 when
        // there is no record.
        return internal.getAddressDetails().getCompactAddressRecord().getCompactAddress(index);
    }

    /**
     * Get the number of compact address lines
     * 
     * @return the number of compact address lines
     */
    public int getCompactAddressCount() {
        // No record means no compact lines.
        if (internal.getAddressDetails().getCompactAddressRecord() == null)
            return 0;
        else
            return internal.getAddressDetails().getCompactAddressRecord().getCompactAddressCount();
    }

    /**
     * Get the separator to separate the compact address lines
     * 
     * @return the separator of the compact address lines, or null if there are none
     */
    public String getCompactAddressLineSeparator() {
        // The separator is stored as the record's name. null means no record exists, not an empty
        // separator.
        if (internal.getAddressDetails().getCompactAddressRecord() == null)
            return null;
        else
            return internal.getAddressDetails().getCompactAddressRecord().getName();
    }

    /**
     * Get the country of the location.
     * 
     * @return The country of the location.
     */
    public String getCountry() {
        return internal.getCountry();
    }

    /**
     * Get the county of the location.
     * 
     * @return The county of the location.
     */
    public String getCounty() {
        return internal.getCounty();
    }

    /**
     * Get the cross street of the location.
     * 
     * @return The cross street of the location.
     */
    public String getCrossStreet() {
        return internal.getCrossStreet();
    }

    /**
     * Get the distance of the location in meters.
     * 
     * @return The distance of the location in meters.
     */
    public double getDistance() {
        // Reads the public distance field of the point directly. The value is whatever setDistance
        // or the point itself last stored.
        return internal.distance;
    }

    /**
     * Get an extended address from the passed in index
     * 
     * @param index the index of the extended address
     * @return an extended address at the passed in index
     */
    public String getExtendedAddress(int index) {
        // An extended record must already exist. Check getExtendedAddressCount first; it returns 0
        // when there is no record.
        return internal.getAddressDetails().getExtendedAddressRecord().getExtendedAddress(index);
    }

    /**
     * Get the number of extended address fields
     * 
     * @return the number of extended address fields
     */
    public int getExtendedAddressCount() {
        // No record means no extended fields.
        if (internal.getAddressDetails().getExtendedAddressRecord() == null)
            return 0;
        else
            return internal.getAddressDetails().getExtendedAddressRecord().getExtendedAddressCount();
    }

    /**
     * Get the freeform part of a map location.
     * 
     * @return The freeform part of a map location.
     */
    public String getFreeform() {
        return internal.getFreeform();
    }

    /**
     * Get the internal object in Navbuilder.
     * 
     * @return The internal Navbuilder object.
     */
    public Object getInternalObject() {
        // Returns the live point, not a copy. equals, MapLocationMatch and the package's request
        // code use this to reach the wrapped object, so changes made through it affect this
        // location.
        return internal;
    }

    /**
     * Get the latitude of the location. The value is decimal degrees.
     * 
     * @return The latitude of the location.
     */
    public double getLatitude() {
        return internal.getLatitude();
    }

    /**
     * Get the longitude of the location. The value is decimal degrees.
     * 
     * @return The longitude of the location.
     */
    public double getLongitude() {
        return internal.getLongitude();
    }

    /**
     * Get the postal code of the location.
     * 
     * @return The postal code of the location.
     */
    public String getPostalCode() {
        return internal.getPostalCode();
    }

    /**
     * Get the state of the location.
     * 
     * @return The state of the location.
     */
    public String getState() {
        return internal.getState();
    }

    /**
     * Get the street of the location.
     * 
     * @return The street of the location.
     */
    public String getStreet() {
        return internal.getStreet();
    }

    /**
     * Returns the type of the map location. Possible values are:
     * <ul>
     *  <li>NONE 0</li>
     *  <li>ADDRESS 1</li>
     *  <li>INTERSECTION 2</li>
     *  <li>AIRPORT 3</li>
     *  <li>LAT_LON 4</li>
     *  <li>MY_GPS 5</li>
     *  <li>IN_MY_DIRECTION 8</li>
     *  <li>FREE_FORM 9</li>
     *</ul>
     *
     * @return The type of the map location.
     * @see #setType(int)
     */
    public int getType() {
        // Returns the type code held by the point. The constants above name the values listed in
        // this method's description.
        return internal.getType();
    }

    /**
     * Returns a hash code for this <code>MapLocation</code> object.
     * 
     * @return A hash code for this <code>MapLocation</code> object.
     */
    public int hashCode() {
        // Delegates so that locations which are equal under equals produce the same hash.
        return internal.hashCode();
    }

    /**
     * Tests if this map location is the same location to a given map location.
     * 
     * @param compareLoc The MapLocation to be compared.
     * @return <code>true</code> if and only if this map location is the same location
     *         to the given map location. Otherwise, <code>false</code> will be returned.
     */
    public boolean sameLocation(MapLocation compareLoc) {
        boolean result = false;

        // A null argument, or one with no point, is never the same location. The comparison runs
        // with the other location's point as the receiver.
        if (compareLoc != null && compareLoc.internal != null) {
            result = compareLoc.internal.isSameLocation(this.internal);
        }
        return result;
    }

    /**
     * Serialize this <code>MapLocation</code> object into a serialized bytes.
     * 
     * @param out Output stream to which this object is stored.
     * @throws IOException Failure occurs while serializing the object.
     */
    public void serialize(DataOutputStream out) throws IOException {
        // The version header goes first, then the point. deserialize reads them back in exactly
        // this order.
        out.writeInt(FORMAT_VERSION);
        NullableStreams.writeNbRecord(out, internal);
    }

    /**
     * Set the six line address. This address does not have to follow any particular format or
     * include any specific fields, as long as it represents the address of the location.
     * 
     * @param address All the six line address in one String followed by any possible extended address,
     * separated by "\n". Extended addresses can be multiple separated by "\n". 
     */
    public void setAddress(String address) {
        // The whole string goes to GeoPoint, which splits it into lines on "\n".
        internal.setAddress(address);
    }

    /**
     * Set the six line address. These address lines do not have to follow any particular format
     * or include any specific fields, as long as they represent the address of the location.
     * 
     * @param firstAddressLine The ONLY address line of the address, followed by the following lines,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param secondAddressLine The second line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional. 
     * @param thirdAddressLine The third line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param fourthAddressLine The fourth line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param fifthAddressLine The fifth line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param sixthAddressLine The sixth line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param seventhAddressLine The seventh line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param eightAddressLine The eighth line of address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     */
    public void setAddress(String firstAddressLine, String secondAddressLine,
            String thirdAddressLine, String fourthAddressLine, String fifthAddressLine,
            String sixthAddressLine, String seventhAddressLine, String eightAddressLine) {
        // All eight lines are passed to GeoPoint in order. Missing lines still take their
        // positions.
        internal.setAddress(firstAddressLine, secondAddressLine, thirdAddressLine, fourthAddressLine,
                fifthAddressLine, sixthAddressLine, seventhAddressLine, eightAddressLine);
    }

    /**
     * Set the address of the location using the address-lines format with
     * latitude and longitude of a reference location. This call will be treated
     * as 'addr-lines with reference geo' query. This address does not have to follow 
     * any particular format or include any specific fields, as long as they represent 
     * the address of the location.
     * 
     * @param firstAddressLine The ONLY address line of the address, followed by the following lines,
     * even if if the line does not exist.
     * @param secondAddressLine the 2nd line of the address, never skipping any address line, 
     * except for the extended address line; followed by the following lines, even if if the 
     * line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param thirdAddressLine the 3rd line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param fourthAddressLine the 4th line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param fifthAddressLine the 5th line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param sixthAddressLine the 6th line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param seventhAddressLine the 7th line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param eightAddressLine the 8th line of the address, followed by the following line,
     * even if if the line does not exist. The 6th line, if present, represents the extended address, 
     * and is optional.
     * @param refLat latitude of a reference location.
     * @param refLon longitude of a reference location.
     */
    public void setAddress(String firstAddressLine, String secondAddressLine,
            String thirdAddressLine, String fourthAddressLine, String fifthAddressLine,
            String sixthAddressLine, String seventhAddressLine, String eightAddressLine,
            double refLat, double refLon) {
        // The reference latitude and longitude are passed with the lines. This makes the GeoPoint
        // treat the call as the reference-geo address query that prepareInternal later readies.
        internal.setAddress(firstAddressLine, secondAddressLine, thirdAddressLine, fourthAddressLine,
                fifthAddressLine, sixthAddressLine, seventhAddressLine, eightAddressLine, refLat, refLon);
    }

    /**
     * Set the airport code of the location.
     * 
     * @param airportCode The airport code of the location.
     */
    public void setAirport(String airportCode) {
        // Stores only the code. Use the two-argument form to give a name as well.
        internal.setAirport(airportCode);
    }

    /**
     * Set the airport code and airport name of the location.
     * 
     * @param airportCode The airport code of the location.
     * @param airportName The airport name of the location.
     */
    public void setAirport(String airportCode, String airportName) {
        internal.setAirport(airportCode, airportName);
    }

    /**
     * Set the airport of the location together with a reference location.
     * 
     * @param airportCode The airport code of the location.
     * @param airportName The airport name of the location.
     * @param city City of the airport.
     * @param state State of the airport.
     * @param country Country of the airport.
     * @param refLat latitude of a reference location.
     * @param refLon longitude of a reference location.
     */
    public void setAirport(String airportCode, String airportName, String city, String state,
            String country, double refLat, double refLon) {
        // The reference coordinates go to GeoPoint together with the airport fields.
        internal.setAirport(airportCode, airportName, city, state, country, refLat, refLon);
    }

    /**
     * Set the area name of the location.
     * 
     * @param areaName The area name of the location.
     */
    public void setAreaName(String areaName) {
        internal.setAreaName(areaName);
    }

    /**
     * Set the city of the location.
     * 
     * @param city The city of the location.
     */
    public void setCity(String city) {
        internal.setCity(city);
    }

    /**
     * Set the separator to separate the compact address lines
     * 
     * @param addressSeparator the separator of the compact address lines
     */
    public void setCompactAddressLineSeparator(String addressSeparator) {
        // A null separator is ignored, and any separator already set is kept.
        if (addressSeparator == null)
            return;

        // Creating the record here means a location can have a separator and still report 0
        // compact lines.
        if (internal.getAddressDetails().getCompactAddressRecord() == null)
            internal.getAddressDetails().setCompactAddressRecord(new AddressRecord());

        internal.getAddressDetails().getCompactAddressRecord().setName(addressSeparator);
    }

    /**
     * Set the country of the location.
     * 
     * @param country The country of the location.
     */
    public void setCountry(String country) {
        internal.setCountry(country);
    }

    /**
     * Set the county of the location.
     * 
     * @param county The county of the location.
     */
    public void setCounty(String county) {
        internal.setCounty(county);
    }

    /**
     * Set the cross street of the location.
     * 
     * @param crossStreet The cross street of the location.
     */
    public void setCrossStreet(String crossStreet) {
        internal.setCrossStreet(crossStreet);
    }

    /**
     * Set the distance from the map location to another in meters.
     * 
     * @param distance Distance between the two locations in meters.
     */
    public void setDistance(double distance) {
        // Writes the point's public field directly, the same field getDistance reads.
        internal.distance = distance;
    }

    /**
     * Set the freeform of the location. The freeform is the same as the six line
     * address but is in single line format, and could be consumed easily in situations where
     * inputs of an address need to be in only one line.
     * 
     * @param freeform The freeform address.
     */
    public void setFreeform(String freeform) {
        internal.setFreeform(freeform);
    }

    /**
     * Set the intersection of the location based on the two streets.
     * 
     * @param street1 First street of the intersection.
     * @param street2 Second street of the intersection.
     * @param city City of the intersection.
     * @param state State of the intersection.
     * @param country Country of the intersection.
     * @param postalCode Postal code of the intersection.
     * @param county County of the intersection.
     */
    public void setIntersection(String street1, String street2, String city, String state,
            String country, String postalCode, String county) {
        // Both streets and the area fields are passed to GeoPoint unchanged.
        internal.setIntersection(street1, street2, city, state, country, postalCode, county);

    }

    /**
     * Set the intersection of the location based on the two streets.
     * 
     * @param street1 First street of the intersection.
     * @param street2 Second street of the intersection.
     * @param city City of the intersection.
     * @param state State of the intersection.
     * @param country Country of the intersection.
     * @param postalCode Postal code of the intersection.
     * @param county County of the intersection.
     * @param refLat latitude of a reference location.
     * @param refLon longitude of a reference location.
     */
    public void setIntersection(String street1, String street2, String city, String state,
            String country, String postalCode, String county, double refLat, double refLon) {
        // Like the plain setIntersection, but the reference coordinates are also passed through.
        internal.setIntersection(street1, street2, city, state, country, postalCode, county,
                refLat, refLon);

    }

    /**
     * Set both latitude and longitude of the location. The units used here are decimal degrees.
     * 
     * @param lat Latitude of the location.
     * @param lon Longitude of the location.
     */
    public void setLatLon(double lat, double lon) {
        // Sets both coordinates in one call on the point.
        internal.setLatLon(lat, lon);
    }

    /**
     * Set the latitude of the location.  The unit is decimal degree.
     * 
     * @param latitude Latitude of the location.
     */
    public void setLatitude(double latitude) {
        internal.setLatitude(latitude);
    }

    /**
     * Set the longitude of the location. The unit is decimal degree.
     * 
     * @param longitude Longitude of the location.
     */
    public void setLongitude(double longitude) {
        internal.setLongitude(longitude);
    }

    /**
     * Set the MapLocation to current GPS location.
     */
    public void setMyGPS() {
        // Marks the point as the device position. The coordinates are not supplied here.
        internal.setMyGPS();
    }

    /**
     * Set the postal code of the location.
     * 
     * @param postal The postal code of the location.
     */
    public void setPostal(String postal) {
        internal.setPostal(postal);
    }

    /**
     * Set the state of the location.
     * 
     * @param state The state of the location.
     */
    public void setState(String state) {
        internal.setState(state);
    }

    /**
     * Set the street of the location.
     * 
     * @param street The street of the location.
     */
    public void setStreet(String street) {
        internal.setStreet(street);
    }

    /**
     * @param relH Relative height of the pushpin.
     */
    public void setTx(int relH) {
        internal.setTx(relH);
    }

    /**
     * @param hOffset The horizontal offset of the image to the pushpin.
     */
    public void setTy(int hOffset) {
        internal.setTy(hOffset);
    }

    /**
     * Set the type of the map location.
     * 
     * <ul>
     *  <li><code>NONE</code>: Constant value 0</li>
     *  <li><code>ADDRESS</code>: Constant value 1</li>
     *  <li><code>INTERSECTION</code> Constant value 2</li>
     *  <li><code>AIRPORT</code> Constant value 3</li>
     *  <li><code>LAT_LON</code> Constant value 4</li>
     *  <li><code>MY_GPS</code> Constant value 5</li>
     *  <li><code>IN_MY_DIRECTION</code> Constant 8</li>
     *  <li><code>FREE_FORM</code> Constant value 9</li>
     * </ul>
     * 
     * @param type The type of the map location to set (see above).
     * @see #getType()
     */
    public void setType(int type) {
        internal.setType(type);
    }

    /**
     * @param relH Relative height of the pushpin.
     */
    public void setTz(int relH) {
        internal.setTz(relH);
    }

    /**
     * Returns a <code>String</code> object representing this map location.
     * 
     * @return A <code>String</code> object representing this map location.
     */
    public String toString() {
        return internal.toString();
    }

    /**
     * The 'addr-lines with reference geo' query changed GeoPoint after 
     * invoking setAddress(...) function. This function initialize those 
     * data fields to make sure they are ready before remote call.
     */
    void prepareInternal() {
        // This and the other package-private hooks below are called only by code in this package
        // around a remote call. prepare runs before the request.
        internal.prepare();
    }
    
    /**
     * Update both latitude and longitude of the location. The units used here 
     * are decimal degrees.
     * <P>
     * This method will delete all compact address currently exist under this 
     * location instance
     *
     * @param lat Latitude of the location.
     * @param lon Longitude of the location.
     */
    public void updateLatLon(double lat, double lon){
        internal.updateLatLon(lat, lon);
    }
    
    /**
     * Handle <code>MapLocation</code> related data after executing each remote call.
     */
    void finishInternal() {
        // Runs after each remote call completes.
        internal.finish();
    }
    
    /**
     * Reset local data after responding the remote call.
     * After executing this method, application will get the same response
     * regularly invoking getXXX().
     */
    void resetInternal() {
        // Runs after the response has been delivered to the application.
        internal.reset();
    }
}
