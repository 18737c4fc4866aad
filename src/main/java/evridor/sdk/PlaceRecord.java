package evridor.sdk;

/**
 * A cache record whose fields hold place data: recordId holds a timestamp,
 * size holds the index, mimeType holds the name, key holds the address,
 * databaseName holds the city, checksum holds the state, and time holds the
 * record save time.
 */
class PlaceRecord extends CacheRecord {

    /**
     * Stores the value unconverted, unlike setTime, which stores a GPS-time value. Both describe
     * time but land in different fields.
     */
    void setTimeMillis(long recordId) {
        this.recordId = recordId;
    }

    void setIndex(int index) {
        this.size = index;
    }

    void setName(String name) {
        this.mimeType = name;
    }

    void setAddress(String address) {
        this.key = address;
    }

    void setCity(String city) {
        this.databaseName = city;
    }

    void setState(String state) {
        this.checksum = state;
    }

    void setTime(long millis) {
        // convert client time to GPS time
        this.time = GpsTime.toGpsMillisUtc(millis);
    }
    
}
