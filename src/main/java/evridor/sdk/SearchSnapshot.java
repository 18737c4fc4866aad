/*
 * Holds the state of one search or place selection and writes it to, or reads it from, Data
 * streams. The state covers text, screen id, flags, timestamp, source and result index, provider
 * identifiers, an optional place, two slots that each hold an image or an address, and a tag list.
 * write and read are package-private mirrors: header fields first, then the place block, the
 * primary slot, the secondary slot and the tags. Any change to one side must be made to the other
 * in the same order. populateFrom fills an existing snapshot from a SearchResult, and the setters
 * fill it field by field.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GpsFix;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchExtras;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SearchSnapshot {
    /**
     * Report type names; no method in this class reads or checks them.
     */
    public static final String TYPE_DIRECTION_INCORRECT = "DIRECTION_INCORRECT";
    public static final String TYPE_ADDRESS_INCORRECT = "ADDRESS_INCORRECT";
    public static final String TYPE_LOCATION_DNE = "LOCATION_DNE";
    public static final String TYPE_NAME_INCORRECT = "NAME_INCORRECT";
    public static final String TYPE_PHONE_INCORRECT = "PHONE_INCORRECT";
    public static final String TYPE_IS_RESIDENCE = "IS_RESIDENCE";
    public static final String TYPE_ONEWAY_STREET = "ONEWAY_STREET";
    public static final String TYPE_TRAFFIC = "TRAFFIC";
    public static final String TYPE_OTHER = "OTHER";
    /**
     * Screen names for screenId, which is stored and serialized exactly as set, with no check
     * against this list.
     */
    public static final String SCREEN_POI_DETAILS = "poi_details";
    public static final String SCREEN_NAV_INPUT = "nav_input";
    public static final String SCREEN_AUTO_NAV_ARRIVAL = "auto_nav_arrival";
    public static final String SCREEN_POI_LISTING = "poi_listing";
    public static final String SCREEN_RECENTS = "recents";
    public static final String SCREEN_FAVORITES = "favorites";
    public static final String SCREEN_ADDRESS = "address";
    public static final String SCREEN_HOME = "home";
    public static final String SCREEN_MAP = "map";
    public static final String SCREEN_RECENTS_DETAILS = "recents_details";
    public static final String SCREEN_FAVORITES_DETAILS = "favorites_details";
    public static final String SCREEN_CONTACTS_DETAILS = "contacts_details";
    public static final String SCREEN_POI_RESULTS = "poi_results";
    public static final String SCREEN_GAS_RESULTS = "gas_results";
    public static final String SCREEN_ADDRESS_DETAILS = "address_details";
    public static final String SCREEN_NAV_PREVIEW = "nav_preview";
    public static final String SCREEN_AUTO_NAV_3D = "auto_nav_3d";
    public static final String SCREEN_AUTO_NAV_2D = "auto_nav_2d";
    public static final String SCREEN_AUTO_NAV_DASHBOARD = "auto_nav_dashboard";
    public static final String SCREEN_AUTO_NAV_LIST = "auto_nav_list";
    public static final String SCREEN_AUTO_NAV_TURN = "auto_nav_turn";
    public static final String SCREEN_AUTO_NAV_TRAFFIC_DETAILS = "auto_nav_traffic_details";
    public static final String SCREEN_AUTO_NAV_TRAFFIC_LIST = "auto_nav_traffic_list";
    public static final String SCREEN_PED_NAV = "ped_nav";
    // Record kind markers used in the serialized form
    private static final int KIND_NONE = 0;
    /**
     * The read and write code uses literal values instead of these names. 3 comes before a
     * length-prefixed byte block, 4 before an address record and 2 marks an empty slot. Readers
     * skip 0, 1, 2 and any unknown kind without reading anything more.
     */
    private static final int KIND_PLACE = 1;
    private static final int KIND_NULL = 2;
    private static final int KIND_BYTES = 3;
    private static final int KIND_ADDRESS = 4;
    private String text;
    private String screenId;
    private String providerId;
    private String providerKey;
    private long timestamp;
    private boolean visible;
    private boolean pending;
    private int sourceType;
    private int resultIndex;
    private Place2 place;
    private GeoPoint address;
    private GeoPoint secondaryAddress;
    private byte[] imageData;
    private byte[] thumbnailData;
    /**
     * Created lazily by appendTag, so it stays null until the first tag. getFirstTag and hasTags
     * treat null and empty the same way.
     */
    private Vector tags;

    /**
     * Every field starts at its Java default; read, populateFrom or the setters fill it in.
     */
    public SearchSnapshot() {
    }

    /**
     * Reads the block that writePlace produces. A leading 0 means no place and leaves s.place
     * untouched. Otherwise the block holds the name, two longs, id, status, a location kind, and
     * then counted lists of phones, categories and details.
     */
    private static void readPlace(DataInputStream in, SearchSnapshot s) throws IOException {
        if(in.readInt() == 0) {
            return;
        }

        Place2 p = new Place2();
        p.setName(in.readUTF());
        p.setServerModTime(in.readLong());
        p.setTimestamp(in.readLong());
        p.setId(in.readInt());
        p.setStatus(in.readInt());
        // Only kind 4 carries an address record. Kind 2, which writePlace emits when there is no
        // location, and every other value read nothing more, so the location stays unset.
        switch(in.readInt()) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                break;
            case 4:
                p.setLocation(readAddress(in));
        }

        // Each list is a count followed by that many records, and a zero or negative count reads
        // none. Fields must be read in the exact order writePlace writes them.
        for(int phoneCount = in.readInt(); phoneCount > 0; --phoneCount) {
            int type = in.readInt();
            String countryCode = in.readUTF();
            String areaCode = in.readUTF();
            String number = in.readUTF();
            String extension = in.readUTF();
            PhoneNumber phone = new PhoneNumber(type, countryCode, areaCode, number);
            phone.setExtension(extension);
            p.addPhoneNumber(phone);
        }

        for(int categoryCount = in.readInt(); categoryCount > 0; --categoryCount) {
            String code = in.readUTF();
            String name = in.readUTF();
            RequestInfo category = new RequestInfo(code, name);
            p.addCategory(category);
        }

        for(int detailCount = in.readInt(); detailCount > 0; --detailCount) {
            String key = in.readUTF();
            String value = in.readUTF();
            String attribute = in.readUTF();
            String type = in.readUTF();
            boolean enabled = in.readBoolean();
            Pair detail = new Pair(key, value);
            detail.setAttribute(attribute);
            detail.setType(type);
            detail.setEnabled(enabled);
            p.addDetail(detail);
        }

        // The place is attached only after every field is read, so a stream that ends partway
        // throws IOException before s gets a partial place.
        s.setPlace(p);
    }

    /**
     * Reads one slot. Kind 3 is an int length followed by that many bytes, and kind 4 is an
     * address record. primary routes the value to image data or address; otherwise it goes to
     * thumbnail data or secondary address.
     */
    private static void readImageOrAddress(DataInputStream in, SearchSnapshot s, boolean primary) throws IOException {
        int kind = in.readInt();
        switch(kind) {
            case 0:
            default:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                // readFully throws EOFException if the stream ends before the array is full. A
                // negative length makes the array allocation throw NegativeArraySizeException.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if(primary) {
                    s.setImageData(data);
                } else {
                    s.setThumbnailData(data);
                }
                break;
            case 4:
                GeoPoint address = readAddress(in);
                if(primary) {
                    s.setAddress(address);
                } else {
                    s.setSecondaryAddress(address);
                }
        }

    }

    /**
     * Writes text, screen id, visible, pending, timestamp, source type, result index, provider id
     * and provider key, then place, primary slot, secondary slot and tags. read consumes exactly
     * this sequence.
     */
    static void write(DataOutputStream out, SearchSnapshot s) throws IOException {
        // writeUTF throws NullPointerException on a null string, so each string field is routed
        // through NavEvent.nullToEmpty first.
        out.writeUTF(NavEvent.nullToEmpty(s.getText()));
        out.writeUTF(NavEvent.nullToEmpty(s.getScreenId()));
        out.writeBoolean(s.isVisible());
        out.writeBoolean(s.isPending());
        out.writeLong(s.getTimestamp());
        out.writeInt(s.getSourceType());
        out.writeInt(s.getResultIndex());
        out.writeUTF(NavEvent.nullToEmpty(s.getProviderId()));
        out.writeUTF(NavEvent.nullToEmpty(s.getProviderKey()));
        writePlace(out, s.getPlace());
        writeImageOrAddress(out, s.getImageData(), s.getAddress());
        writeImageOrAddress(out, s.getThumbnailData(), s.getSecondaryAddress());
        writeTags(out, s.getTags());
    }

    /**
     * Writes an int 0 for no place, or an int 1 followed by the record that readPlace expects.
     */
    private static void writePlace(DataOutputStream out, Place2 place) throws IOException {
        if(place == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeUTF(NavEvent.nullToEmpty(place.getName()));
            out.writeLong(place.getServerModTime());
            out.writeLong(place.getTimestamp());
            out.writeInt(place.getId());
            out.writeInt(place.getStatus());
            GeoPoint address = place.getLocation();
            // A location is written as kind 4 plus an address record; its absence is written as
            // kind 2 with nothing after it.
            if(address != null) {
                out.writeInt(4);
                writeAddress(out, address);
            } else {
                out.writeInt(2);
            }

            // Each count is taken once and written ahead of its records so the reader knows how
            // many follow. For example, two phones give the count 2 followed by two records of an
            // int and four strings.
            int count = place.getPhoneNumberCount();
            out.writeInt(count);

            for(int i = 0; i < count; ++i) {
                PhoneNumber phone = place.getPhoneNumber(i);
                out.writeInt(phone.getType());
                out.writeUTF(NavEvent.nullToEmpty(phone.getCountryCode()));
                out.writeUTF(NavEvent.nullToEmpty(phone.getAreaCode()));
                out.writeUTF(NavEvent.nullToEmpty(phone.getNumber()));
                out.writeUTF(NavEvent.nullToEmpty(phone.getExtension()));
            }

            count = place.getCategoriesCount();
            out.writeInt(count);

            for(int i = 0; i < count; ++i) {
                RequestInfo category = place.getCategory(i);
                out.writeUTF(NavEvent.nullToEmpty(category.getCode()));
                out.writeUTF(NavEvent.nullToEmpty(category.getName()));
            }

            count = place.getDetailCount();
            out.writeInt(count);

            for(int i = 0; i < count; ++i) {
                Pair detail = place.getDetail(i);
                out.writeUTF(NavEvent.nullToEmpty(detail.getKey()));
                out.writeUTF(NavEvent.nullToEmpty(detail.getValue()));
                out.writeUTF(NavEvent.nullToEmpty(detail.getAttribute()));
                out.writeUTF(NavEvent.nullToEmpty(detail.getType()));
                out.writeBoolean(detail.isEnabled());
            }

        }
    }

    /**
     * Encodes one slot and prefers bytes over the address. With both set, only kind 3 and the
     * bytes are written, so read returns no address for that slot. With neither set, only kind 2
     * is written. An empty array still writes kind 3 with length 0.
     */
    private static void writeImageOrAddress(DataOutputStream out, byte[] imageData, GeoPoint address) throws IOException {
        if(imageData != null) {
            out.writeInt(3);
            out.writeInt(imageData.length);
            out.write(imageData);
        } else if(address != null) {
            out.writeInt(4);
            writeAddress(out, address);
        } else {
            out.writeInt(2);
        }

    }

    /**
     * Reads a count and then that many strings, appending each one. A count of 0 or less leaves
     * tags null rather than empty.
     */
    private static void readTags(DataInputStream in, SearchSnapshot s) throws IOException {
        int count = in.readInt();
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                s.appendTag(in.readUTF());
            }
        }

    }

    /**
     * A null list and an empty list both write count 0, and read turns both into null tags.
     */
    private static void writeTags(DataOutputStream out, Vector tags) throws IOException {
        if(tags != null) {
            int count = tags.size();
            out.writeInt(count);

            for(int i = 0; i < count; ++i) {
                // The raw Vector's elements are cast to String, so any other element type throws
                // ClassCastException, and a null element makes writeUTF throw.
                String tag = (String)tags.elementAt(i);
                out.writeUTF(tag);
            }
        } else {
            out.writeInt(0);
        }

    }

    /**
     * Builds a new snapshot by reading fields in the order write emits them. A stream that is too
     * short throws EOFException partway, and the partial snapshot is not returned.
     */
    static SearchSnapshot read(DataInputStream in) throws IOException {
        SearchSnapshot s = new SearchSnapshot();
        s.setText(in.readUTF());
        s.setScreenId(in.readUTF());
        s.setVisible(in.readBoolean());
        s.setPending(in.readBoolean());
        s.setTimestamp(in.readLong());
        s.setSourceType(in.readInt());
        s.setResultIndex(in.readInt());
        s.setProviderId(in.readUTF());
        s.setProviderKey(in.readUTF());
        readPlace(in, s);
        readImageOrAddress(in, s, true);
        readImageOrAddress(in, s, false);
        readTags(in, s);
        return s;
    }

    /**
     * Writes a fixed fourteen-field address record: type, ten strings, latitude and longitude as
     * doubles, then the freeform text. readAddress reads the same sequence, restoring the postal
     * code through setPostal.
     */
    private static void writeAddress(DataOutputStream out, GeoPoint address) throws IOException {
        out.writeInt(address.getType());
        out.writeUTF(NavEvent.nullToEmpty(address.getAreaName()));
        out.writeUTF(NavEvent.nullToEmpty(address.getAddress()));
        out.writeUTF(NavEvent.nullToEmpty(address.getStreet()));
        out.writeUTF(NavEvent.nullToEmpty(address.getCrossStreet()));
        out.writeUTF(NavEvent.nullToEmpty(address.getCity()));
        out.writeUTF(NavEvent.nullToEmpty(address.getCounty()));
        out.writeUTF(NavEvent.nullToEmpty(address.getState()));
        out.writeUTF(NavEvent.nullToEmpty(address.getPostalCode()));
        out.writeUTF(NavEvent.nullToEmpty(address.getCountry()));
        out.writeUTF(NavEvent.nullToEmpty(address.getAirport()));
        out.writeDouble(address.getLatitude());
        out.writeDouble(address.getLongitude());
        out.writeUTF(NavEvent.nullToEmpty(address.getFreeform()));
    }

    private static GeoPoint readAddress(DataInputStream in) throws IOException {
        GeoPoint address = new GeoPoint();
        address.setType(in.readInt());
        address.setAreaName(in.readUTF());
        address.setAddress(in.readUTF());
        address.setStreet(in.readUTF());
        address.setCrossStreet(in.readUTF());
        address.setCity(in.readUTF());
        address.setCounty(in.readUTF());
        address.setState(in.readUTF());
        address.setPostal(in.readUTF());
        address.setCountry(in.readUTF());
        address.setAirport(in.readUTF());
        address.setLatitude(in.readDouble());
        address.setLongitude(in.readDouble());
        address.setFreeform(in.readUTF());
        return address;
    }

    public void setPending(boolean b) {
        this.pending = b;
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    /**
     * Copies values from a search result without clearing fields that are already set. The result
     * index comes from the minimum value of a ByteFilter search info, the provider key from the
     * location id, the provider id from the extras payload key and the place from the entity. Any
     * null source leaves its field unchanged, and a null result changes nothing.
     */
    public void populateFrom(SearchResult result) {
        if(result != null) {
            Object info = result.getSearchInfo();
            if(info != null && info instanceof ByteFilter) {
                this.resultIndex = ((ByteFilter)info).getMinValue();
            }

            PoiData loc = result.getLocation();
            if(loc != null) {
                // The provider key is set whenever a location is present. If that location has no
                // extras, providerId keeps its earlier value.
                this.providerKey = loc.getID();
                SearchExtras extras = loc.getExtrasPayload();
                if(extras != null) {
                    this.providerId = extras.getPayloadKey();
                }
            }

            if(result.getEntity() != null) {
                this.place = result.getEntity();
            }
        }

    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    public void setProviderKey(String providerKey) {
        this.providerKey = providerKey;
    }

    public void addTag(String tag) {
        this.appendTag(tag);
    }

    /**
     * Creates the Vector on first use. Duplicate tags and null tags are appended as given.
     */
    public void appendTag(String tag) {
        if(this.tags == null) {
            this.tags = new Vector();
        }

        this.tags.addElement(tag);
    }

    public void setPlace(Place2 place) {
        this.place = place;
    }

    public void setAddress(GeoPoint value) {
        this.address = value;
    }

    public void setSecondaryAddress(GeoPoint value) {
        this.secondaryAddress = value;
    }

    public String getProviderId() {
        return this.providerId;
    }

    public String getScreenId() {
        return this.screenId;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Packs the fix with ByteConverter.packGpsFix into the primary slot's bytes, which write then
     * emits as kind 3 ahead of any address.
     */
    public void setImage(GpsFix fix) {
        this.imageData = ByteConverter.packGpsFix(fix);
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array change what
     * write emits.
     */
    public void setImageData(byte[] data) {
        this.imageData = data;
    }

    /**
     * Packs the fix into the secondary slot's bytes, which take precedence over secondaryAddress
     * when written.
     */
    public void setThumbnail(GpsFix fix) {
        this.thumbnailData = ByteConverter.packGpsFix(fix);
    }

    public void setThumbnailData(byte[] data) {
        this.thumbnailData = data;
    }

    public Place2 getPlace() {
        return this.place;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getResultIndex() {
        return this.resultIndex;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public String getProviderKey() {
        return this.providerKey;
    }

    public GeoPoint getAddress() {
        return this.address;
    }

    public byte[] getImageData() {
        return this.imageData;
    }

    public byte[] getThumbnailData() {
        return this.thumbnailData;
    }

    public GeoPoint getSecondaryAddress() {
        return this.secondaryAddress;
    }

    /**
     * Returns null both when tags is null and when it is empty.
     */
    public String getFirstTag() {
        return this.tags != null && this.tags.size() > 0?(String)this.tags.elementAt(0):null;
    }

    public Vector getTags() {
        return this.tags;
    }

    public boolean isPending() {
        return this.pending;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean hasTags() {
        return this.tags != null && this.tags.size() != 0;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
