package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import evridor.sdk.DebugLog2;
import evridor.sdk.LogFlags;
import evridor.sdk.PlaceEventCookie;
import evridor.sdk.RecordSerializer;
import evridor.sdk.StringUtils2;

/**
 * Place data model.
 */
public class Place2 {

    // Variables
    private static final int FORMAT_VERSION = 1;

    /**
     * Phone numbers, categories, details and notes are written by serialize; deserialize replaces
     * each of these vectors with the one it reads.
     */
    protected Vector phoneNumbers = new Vector(1); // phone numbers

    protected GeoPoint location; // lat/lon
    protected Vector categories = new Vector(1); // categories
    protected String name; // place name
    protected Vector details = new Vector(1); // place details
    protected Vector notes = new Vector(1); // place notes

    /**
     * Events are never serialized, so deserialize leaves whatever events this instance already
     * held (none on a new instance).
     */
    protected Vector events = new Vector(1); // place events

    /**
     * The provider is neither serialized nor compared in equals; copyFrom carries over only its
     * provider id and state.
     */
    private PlaceEventCookie provider; // place provider

    /**
     * Defaults to the construction time; deserialize and copyFrom overwrite it.
     */
    protected long timestamp = System.currentTimeMillis(); // timestamp

    // unique ID
    protected int id;
    /**
     * Status, id and serverModTime are serialized and copied but take no part in equals or
     * hashCode.
     */
    protected int status;
    protected long serverModTime;

    /**
     * Initializes a new instance of Place2 with no name and no location.
     *
     * @see #Place2(String, com.jalnetec.nb.data.GeoPoint)
     */
    public Place2() {
        // Name and location both start as null; equals, hashCode and toString accept that.
        this(null, null);
    }

    /**
     * Initializes a new instance of Place2 with specified name and location.
     *
     * @param name
     *            Name of the place.
     * @param location
     *            Location of the place.
     */
    public Place2(String name, GeoPoint location) {
        this.name = name;
        this.location = location;
    }

    /**
     * Returns the status for this Place.
     *
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Sets a phone number at a specific index.
     *
     * @param index
     *            Index of the phone number to set.
     * @param phoneNumber
     *            The new phone number to set.
     * @throws IndexOutOfBoundsException
     *             if the index was out of range (index < 0 || index >=
     *             size()).
     */
    public void setPhoneNumber(int index, PhoneNumber phoneNumber) throws IndexOutOfBoundsException {
        // This only replaces an existing entry. Index == size() is rejected, so use addPhoneNumber
        // to append.
        if (index < 0 || index >= getPhoneNumberCount())
            throw new IndexOutOfBoundsException("Index out of range");
        this.phoneNumbers.setElementAt(phoneNumber, index);
    }

    /**
     * Sets a {@link RequestInfo} at specified index.
     *
     * @param index
     *            Index of the RequestInfo to set.
     * @param category
     *            The new category to set.
     * @throws IndexOutOfBoundsException
     *             if the index was out of range (index < 0 || index >=
     *             size()).
     */
    public void setCategory(int index, RequestInfo category) throws IndexOutOfBoundsException {
        // Like setPhoneNumber, this replaces an existing entry and rejects index == size(); use
        // addCategory to append.
        if (index < 0 || index >= getCategoriesCount())
            throw new IndexOutOfBoundsException("Index out of range");

        this.categories.setElementAt(category, index);
    }

    /**
     * Sets timestamp on this place. Timestamp is in milliseconds representing
     * number of milliseconds from midnight, January 1, 1970 to now.
     *
     * @see java.lang.System#currentTimeMillis()
     *
     * @param timestamp
     *            Timestamp to set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Adds a note to this place.
     *
     * @param note
     *            Note to add.
     */
    public void addNote(PairSet note) {
        this.notes.addElement(note);
    }

    /**
     * Adds a phone number to this place.
     *
     * @param phoneNumber
     *            Phone number to add.
     */
    public void addPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumbers.addElement(phoneNumber);
    }

    /**
     * Sets the provider of this place.
     *
     * @param provider
     *            Provider of this place to set.
     */
    public void setProvider(PlaceEventCookie provider) {
        this.provider = provider;
    }

    /**
     * Adds an event to this place.
     *
     * @param event
     *            Event to add.
     */
    public void addEvent(EventListing event) {
        this.events.addElement(event);
    }

    /**
     * Adds a category to this place.
     *
     * @param category
     *            Category to add.
     */
    public void addCategory(RequestInfo category) {
        this.categories.addElement(category);
    }

    /**
     * Clears all categories on this place.
     */
    public void clearCategories() {
        this.categories.removeAllElements();
    }

    /**
     * Clears all phone numbers on this place.
     */
    public void clearPhoneNumbers() {
        this.phoneNumbers.removeAllElements();
    }

    /**
     * Sets the location of this place.
     *
     * @param location
     *            Location of this place to set.
     */
    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    /**
     * Returns a category at specified index.
     *
     * @param index
     *            The index of the RequestInfo to return.
     * @throws IndexOutOfBoundsException
     *             if the index was out of range (index < 0 || index >=
     *             size()).
     * @return A RequestInfo at specified index.
     */
    public RequestInfo getCategory(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= getCategoriesCount())
            throw new IndexOutOfBoundsException("Index out of range");
        return (RequestInfo) this.categories.elementAt(index);
    }

    /**
     * Loads information contained within the supplied InputStream into this
     * Place object.
     * 
     * @param dis
     *            The InputStream to load from.
     * @throws IOException
     *             if an I/O error occurs while reading from the specified data
     *             stream.
     */
    public void deserialize(DataInputStream dis) throws IOException {
        // Read format version.
        int formatVersion = dis.readInt();
        // Any other version is rejected before any field is changed. The reads below must stay in
        // exactly the order serialize writes them. Events and provider are not in the stream and
        // are left untouched. If a later read throws, the fields already read stay replaced.
        if (formatVersion != FORMAT_VERSION)
            throw new IOException("Unsupported data format version.  Place only supports version " + FORMAT_VERSION
                    + ".");

        // Read position
        this.location = RecordSerializer.readOptionalObject(dis);

        // Read phone numbers.
        this.phoneNumbers = RecordSerializer.readRouteList(dis);

        // Read categories.
        this.categories = RecordSerializer.readSegmentList(dis);

        // Read name.
        this.name = RecordSerializer.readOptionalString(dis);

        // Read server modification time.
        this.serverModTime = dis.readLong();

        // Read timestamp.
        this.timestamp = dis.readLong();

        // Read ID.
        this.id = dis.readInt();

        // Read status.
        this.status = dis.readInt();

        // Read details
        this.details = RecordSerializer.readPairList(dis);

        // Read notes
        this.notes = RecordSerializer.readItemList(dis);
    }

    /**
     * Returns an event at specified index.
     *
     * @param index
     *            The index of the event to return.
     * @throws IndexOutOfBoundsException
     *             if the index was out of range (index < 0 || index >=
     *             size()).
     * @return An event at specified index.
     */
    public EventListing getEvent(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= getEventsCount())
            throw new IndexOutOfBoundsException("Index out of range");
        return (EventListing) this.events.elementAt(index);
    }

    /**
     * Returns a phone number at specified index.
     *
     * @param index
     *            The index of the phone number to return.
     * @throws IndexOutOfBoundsException
     *             if the index was out of range (index < 0 || index >=
     *             size()).
     * @return A phone number at specified index.
     */
    public PhoneNumber getPhoneNumber(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= getPhoneNumberCount())
            throw new IndexOutOfBoundsException("Index out of range");
        return (PhoneNumber) this.phoneNumbers.elementAt(index);
    }

    /**
     * Returns a detail at specified index. Details are key-value pairs which
     * give extra information about a place.
     * 
     * @param index
     *            The index of the detail to return.
     * @return A detail at specified index.
     */
    public Pair getDetail(int index) throws IndexOutOfBoundsException {
        // No range check here: a bad index makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException, a subclass of the declared exception.
        return (Pair) this.details.elementAt(index);
    }

    /**
     * Adds a detail to this place. Details are key-value pairs which give extra
     * information about a place.
     * 
     * @param detail
     *            Detail to add.
     */
    public void addDetail(Pair detail) {
        this.details.addElement(detail);
    }

    /**
     * Two places whose locations are both area locations are equal. Otherwise
     * places are compared by name, location, categories and phone numbers.
     */
    @Override
    public boolean equals(Object obj) {

        // Only name, location, categories and phone numbers take part. Notes, details, events,
        // provider, id, status and both times are ignored.
        if (obj == null)
            return false;

        if (!(obj instanceof Place2))
            return false;

        Place2 place = (Place2) obj;

        // both locations are area locations (type 5)
        if (this.location != null && this.location.getType() == 5) {
            // When both are area locations, name, categories and phone numbers are not compared at
            // all.
            if (place.location != null && place.location.getType() == 5) {
                return true;
            }
        }

        // Sizes are checked first so the element loops below never index past the end of the other
        // place's vectors.
        if (this.categories.size() != place.categories.size())
            return false;

        if (this.phoneNumbers.size() != place.phoneNumbers.size())
            return false;

        // Two null names are equal; a null name never equals a non-null one. Locations below
        // follow the same rule.
        if (this.name == null && place.name != null) {
            return false;
        }

        if (this.name != null && !this.name.equals(place.name)) {
            return false;
        }

        if (this.location == null && place.location != null) {
            return false;
        }

        if (this.location != null && !this.location.equals(place.location)) {
            return false;
        }

        // Order matters: the same categories in a different order make the places unequal.
        int catCount = this.categories.size();
        for (int i = 0; i < catCount; i++) {
            if (!this.categories.elementAt(i).equals(place.categories.elementAt(i))) {
                return false;
            }
        }

        // Phone numbers are also compared position by position.
        catCount = this.phoneNumbers.size();
        for (int i = 0; i < catCount; i++) {
            if (!this.phoneNumbers.elementAt(i).equals(place.phoneNumbers.elementAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies all the data in the caller parameter into self.
     * 
     * @param that
     *            the place to copy from
     */
    public void copyFrom(Place2 that) {
        // A null source location leaves this location as it was rather than clearing it. The same
        // holds for each vector and the provider below.
        if (that.location != null) {
            location = that.location.copy();
        }

        if (that.categories != null) {
            // Each element goes through its own copy() into a new vector, so the two places never
            // share these vectors.
            this.categories = new Vector();
            for (int i = 0; i < that.categories.size(); i++) {
                RequestInfo ri = (RequestInfo) (that.categories.elementAt(i));
                this.categories.addElement(ri.copy());
            }
        }

        if (that.phoneNumbers != null) {
            this.phoneNumbers = new Vector();
            for (int i = 0; i < that.phoneNumbers.size(); i++) {
                PhoneNumber pn = (PhoneNumber) that.phoneNumbers.elementAt(i);
                this.phoneNumbers.addElement(pn.copy());
            }
        }
        if (that.details != null) {
            this.details = new Vector();
            for (int i = 0; i < that.details.size(); i++) {
                Pair pair = (Pair) that.details.elementAt(i);
                this.details.addElement(pair.copy());
            }
        }
        if (that.events != null) {
            this.events = new Vector();
            for (int i = 0; i < that.events.size(); i++) {
                EventListing element = (EventListing) that.events.elementAt(i);
                this.events.addElement(element.copy());
            }
        }

        // Only provider id and state are carried over into a new PlaceEventCookie.
        if (that.provider != null) {
            provider = new PlaceEventCookie();
            provider.setProviderId(that.provider.getProviderId());
            provider.setState(that.provider.getState());
        }
        // Notes are not copied and stay as they were on this place.
        this.timestamp = that.timestamp;
        this.id = that.id;
        this.status = that.status;
        this.name = that.name;
        this.serverModTime = that.serverModTime;
    }

    /**
     * Returns number of categories for this place.
     *
     * @return Number of categories for this place.
     */
    public int getCategoriesCount() {
        return this.categories.size();
    }

    /**
     * Returns number of events for this place.
     *
     * @return number of events for this place.
     */
    public int getEventsCount() {
        return this.events.size();
    }

    /**
     * Returns unique ID of this place.
     *
     * @return Unique ID of this place.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the name of this place.
     *
     * @return The name of this place.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns number of phone numbers for this place.
     *
     * @return Number of phone numbers for this place.
     */
    public int getPhoneNumberCount() {
        return this.phoneNumbers.size();
    }

    /**
     * Returns the value of the first place detail whose key equals the given
     * name.
     * 
     * @param name
     *            The key of the place detail.
     * @return The value of the place detail, or null if no detail has that
     *         key.
     */
    public String getPlaceDetail(String name) {
        // Returns the first match in insertion order. A null name matches nothing and yields null.
        int detailCount = this.details.size();

        for (int i = 0; i < detailCount; i++) {
            Pair detail = this.getDetail(i);

            if (detail.getKey().equals(name)) {
                return detail.getValue();
            }
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Mixes name, location, then each category and phone number with multiplier 37, in the
        // order equals compares them; int overflow wraps. With no name, location, categories or
        // phone numbers: 185*37 = 6845, *37 = 253265, *37 = 9370805.
        int code = 185;
        // All area locations (type 5) are equal to each other, so they share one hash code.
        if (this.location != null && this.location.getType() == 5)
            return code;
        if (this.name != null)
            code += this.name.hashCode();
        code = code * 37;
        if (this.location != null)
            code += this.location.hashCode();
        int cnt = this.categories.size();
        code = code * 37 + cnt;
        for (int i = 0; i < cnt; i++) {
            code = code * 37 + this.categories.elementAt(i).hashCode();
        }

        cnt = this.phoneNumbers.size();
        code = code * 37 + cnt;
        for (int i = 0; i < cnt; i++) {
            code = code * 37 + this.phoneNumbers.elementAt(i).hashCode();
        }

        return code;
    }

    /**
     * Returns the location of this place. This is the latitude and longitude of
     * the place.
     * 
     * @see com.jalnetec.nb.data.GeoPoint
     * @return The location of this place.
     */
    public GeoPoint getLocation() {
        return this.location;
    }

    /**
     * Imports the location field from source into the current location by
     * copying fields from source into the current location where those fields
     * are empty or null. All other fields then get copied from source (lat,
     * lon, and type)
     * 
     * @param source
     *            the location from which fields should be imported
     */
    public void updateLocation(GeoPoint source) {
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage("Place.updateLocation:", Long.MIN_VALUE, (byte) 8);
            DebugLog2.logMessage("orig:" + this.location, Long.MIN_VALUE, (byte) 8);
            DebugLog2.logMessage("source:" + source, Long.MIN_VALUE, (byte) 8);
        }
        // The source must not be null, since its latitude is always read. Edits go to the result
        // of copy() and replace this.location only at the end. With no current location, a copy of
        // the source is taken whole.
        if (this.location != null) {

            GeoPoint updated = this.location.copy();

            // Existing non-empty text fields win. Only empty ones take the source value, even when
            // that is empty too.
            if (StringUtils2.stringEmpty(updated.getAreaName()))
                updated.setAreaName(source.getAreaName());

            if (StringUtils2.stringEmpty(updated.getAddress()))
                updated.setAddress(source.getAddress());

            if (StringUtils2.stringEmpty(updated.getStreet()))
                updated.setStreet(source.getStreet());

            if (StringUtils2.stringEmpty(updated.getCrossStreet()))
                updated.setCrossStreet(source.getCrossStreet());

            if (StringUtils2.stringEmpty(updated.getCity()))
                updated.setCity(source.getCity());

            if (StringUtils2.stringEmpty(updated.getCounty()))
                updated.setCounty(source.getCounty());

            if (StringUtils2.stringEmpty(updated.getState()))
                updated.setState(source.getState());

            if (StringUtils2.stringEmpty(updated.getPostalCode()))
                updated.setPostal(source.getPostalCode());

            if (StringUtils2.stringEmpty(updated.getCountry()))
                updated.setCountry(source.getCountry());

            // Unlike the other fields, the airport is overwritten only with a non-empty source
            // value.
            if (StringUtils2.stringEmpty(updated.getAirport()))
                if (!StringUtils2.stringEmpty(source.getAirport()))
                    updated.setAirport(source.getAirport());

            // Coordinates always come from the source, whatever happened to the text fields. The
            // type is taken from the source too, except when the source is a plain
            // latitude/longitude (type 1) and the current type is not. That way a more specific
            // type is not downgraded.
            updated.setLatitude(source.getLatitude()); // we want to end up at
                                                        // the new location
            updated.setLongitude(source.getLongitude()); // we want to end up at
                                                            // the new location

            // type 1: plain latitude/longitude location
            if (source.getType() != 1 || updated.getType() == 1)
                updated.setType(source.getType());

            this.location = updated;

        } else
            this.location = source.copy();

        if (LogFlags.DEBUG)
            DebugLog2.logMessage("updated location:" + this.location, Long.MIN_VALUE, (byte) 8);
    }

    /**
     * Sets status for this place.
     *
     * @param status
     *            the new status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Saves the place into a data output stream
     *
     * @param dos
     *            the stream to write to
     * @throws IOException
     *             if an I/O error occurs while writing
     */

    public void serialize(DataOutputStream dos) throws IOException {

        // Write format version.
        dos.writeInt(FORMAT_VERSION);

        // Write position
        RecordSerializer.writeOptionalRecord(dos, this.location);

        // Write PhoneNumber.
        RecordSerializer.writeRouteList(dos, this.phoneNumbers);

        // Write categories.
        RecordSerializer.writeSegmentList(dos, this.categories);

        // Write name.
        RecordSerializer.writeOptionalString(dos, this.name);

        // Write server modification time.
        dos.writeLong(this.serverModTime);

        // Write timestamp.
        dos.writeLong(this.timestamp);

        // Write ID.
        dos.writeInt(this.id);

        // Write status.
        dos.writeInt(this.status);

        // Write details.
        RecordSerializer.writePairList(dos, this.details);

        // Write notes.
        RecordSerializer.writeItemList(dos, this.notes);
    }

    /**
     * Sets ID for this place.
     *
     * @param id
     *            an <code>int</code> value.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets name for this place.
     *
     * @param name
     *            a <code>String</code> objects.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set server modification time for this Place
     *
     * @param serverModTime
     *            a <code>long</code> value.
     */
    public void setServerModTime(long serverModTime) {
        this.serverModTime = serverModTime;
    }

    /**
     * Custom implementation of the <code>toString()</code> method.
     *
     * @return a <code>String</code> representation of the place.
     */
    @Override
    public String toString() {
        // A null name or location prints as "null". Each detail goes on its own line after the
        // header.
        int len = this.details.size();
        StringBuffer sb = new StringBuffer();
        sb.append(this.name);
        sb.append(" ");
        sb.append(this.location);
        sb.append(" ");
        sb.append(this.id);
        sb.append(" ");
        sb.append(this.status);
        sb.append(" ");
        for (int i = 0; i < len; i++) {
            sb.append("\n");
            Pair pair = (Pair) this.details.elementAt(i);
            sb.append(pair);
        }

        return sb.toString();
    }

    /**
     * Returns the provider of this place.
     *
     * @return The provider of this place.
     */
    public PlaceEventCookie getProvider() {
        return this.provider;
    }

    /**
     * Returns the number of place details.
     */
    public int getDetailCount() {
        return this.details.size();
    }

    /**
     * Removes all place details from this place.
     */

    public void clearDetails() {
        this.details.removeAllElements();
    }

    /**
     * Returns a Vector of notes on this place.
     * 
     * @return the notes on this place
     */
    public Vector getNotes() {
        // Returns the field itself, so changes the caller makes show up on this place and in
        // serialize.
        return this.notes;
    }

    /**
     * Returns the server modification time for this Place.
     * 
     * @return the server modification time
     */
    public long getServerModTime() {
        return serverModTime;
    }

    /**
     * Returns the timestamp for this Place.
     * 
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

}
