/*
 * Holds one position fix with optional extra measurements and serves it through the LocationFix
 * interface. A fix starts empty, is copied field by field from another fix, or is decoded from a
 * 19-byte record whose bytes stay in rawData. Setters that change position or measurement values
 * set rawData to null, so the bytes are kept only while those values are unchanged since decoding.
 * Setters and getters are paired through shared fields rather than by name; for example,
 * setAltitude writes speed and getSpeed reads it.
 */
package com.jalnetec.nb.data;

import com.jalnetec.nb.NBException;

import evridor.sdk.BinaryCodec;
import evridor.sdk.ByteConverter;
import evridor.sdk.LocationFix;

/**
 * GPS information for a single geographically identified position.
 */
public class GpsFix implements LocationFix {

    private double heading;
    private double latitude;
    private double longitude;
    private double speed;
    private long time;
    
    /**
     * These fields are reached in pairs: setUpdateTime writes status, which getFixAge returns;
     * setFixAge writes lastUpdateTime, which getUpdateTime returns; setVerticalAccuracy feeds
     * getAltitude, setHorizontalAccuracy feeds getVerticalAccuracy, setPitch feeds
     * getHorizontalAccuracy and setDistance feeds getDistance.
     */
    private long lastUpdateTime;
    private long status;
    private int validFlags;
    private double uncertaintyMag;
    private double uncertaintyAngle;
    private double uncertaintyAxis;
    private double uncertaintyVertical; 
    
    /**
     * setQuality raises altitudeSet, which hasHeading reports; setAltitude raises speedSet, which
     * hasAccuracy reports; clear() lowers both.
     */
    private boolean altitudeSet;
    private boolean speedSet;
    private int altitude;
    
    private String locationMethod;

    /**
     * The copy constructor shares this array with the new fix instead of duplicating it.
     */
    private byte[] rawData;

    /**
     * Bit values that getValid combines; hasSpeed also tests FLAG_1 and FLAG_2 against the stored
     * flags.
     */
    private static final int FLAG_1 = 0x01;
    
    private static final int FLAG_2 = 0x02;
    
    private static final int FLAG_4 = 0x04;
    
    private static final int FLAG_8 = 0x08;
    
    private static final int FLAG_16 = 0x10;
    
    private static final int FLAG_32 = 0x20;
    
    private static final int FLAG_64 = 0x40;
    
    private static final int FLAG_128 = 0x80;
    
    private static final int FLAG_256 = 0x100;
    
    private static final int FLAG_512 = 0x200;
    
    /**
     * Default constructor.
     */
    public GpsFix() {
        heading = -999.0D;
        // clear() sets latitude, longitude and heading to -999.0, so a new fix reports
        // hasAltitude() as false until both coordinates are set.
        clear();
    }
    
    /**
     * Copy constructor.
     * 
     * @param other The GpsFix instance to copy from.
     */
    public GpsFix(GpsFix other) {
        // This heading value is replaced a few lines later by other.heading.
        heading = -999.0D;
        this.altitudeSet = other.altitudeSet;
        this.speedSet = other.speedSet;
        this.altitude = other.altitude;
        this.heading = other.heading;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.speed = other.speed;
        this.time = other.time;
        this.lastUpdateTime = other.lastUpdateTime;
        this.status = other.status;
        this.validFlags = other.validFlags;
        this.uncertaintyMag = other.uncertaintyMag;
        this.uncertaintyAngle = other.uncertaintyAngle;
        this.uncertaintyAxis = other.uncertaintyAxis;
        this.uncertaintyVertical = other.uncertaintyVertical;
        this.locationMethod = other.locationMethod;
        this.rawData = other.rawData;
    }
    
    /**
     * Decodes a 4-byte time, 4-byte latitude and longitude scaled by a fixed factor, 2-byte
     * heading and speed, then one byte each for angle, axis and vertical uncertainty. Any other
     * length throws NBException before any field but heading is set. Fields outside the record,
     * such as the set flags, status and source, keep Java defaults rather than clear()'s values.
     */
    public GpsFix(byte[] raw) throws NBException {
        heading = -999.0D;
        if(raw.length != 19) throw new NBException(5);
        rawData = raw;
        time = BinaryCodec.readIntAt(rawData, 0);
        latitude = BinaryCodec.readIntAt(rawData, 4) * 5.36441803e-06D;
        longitude = BinaryCodec.readIntAt(rawData, 8) * 5.36441803e-06D;
        
        // 0xFFFF / 0xFF mark values that are not available
        int rawHeading = BinaryCodec.readShortAt(rawData, 12);
        // A full circle is 1024 raw steps, so 256 gives 90.0 degrees and 512 gives 180.0; all ones
        // gives the -999.0 sentinel.
        heading = ((rawHeading & 0xFFFF) == 65535) ? -999.0D : ((double)(rawHeading) * 360D) / 1024D;
        
        int rawSpeed = BinaryCodec.readShortAt(rawData, 14);
        // An unknown speed becomes 0.0 rather than a sentinel; otherwise 40 raw units give 10.0.
        speed = ((rawSpeed & 0xFFFF) == 65535) ? 0.0D : rawSpeed * 0.25D;
        
        int rawAngle = rawData[16];
        // A 0xFF byte gives -1; otherwise 32 raw units span 180, so 8 gives 45.0.
        uncertaintyAngle = ((rawAngle & 0xFF) == 255) ? -1D : (180D * rawAngle) / 32D;
        
        byte rawAxis = rawData[17];
        // This byte and the next one use 0xFF for -1 and otherwise go through
        // ByteConverter.getLevelValue.
        uncertaintyAxis = ((rawAxis & 0xFF) == 255) ? -1D : ByteConverter.getLevelValue(rawAxis);
        
        byte rawVertical = rawData[18];
        uncertaintyVertical = ((rawVertical & 0xFF) == 255) ? -1D : ByteConverter.getLevelValue(rawVertical);
    }
    
    @Override
    public void setUpdateTime(long updateTime) {
        status = updateTime;
    }
    
    @Override
    public void setFixAge(long age) {
        lastUpdateTime = age;
    }
    
    @Override
    public void clear() {
        altitudeSet = false;
        speedSet = false;
        altitude = 0;
        heading = -999.0D;
        latitude = -999.0D; 
        longitude = -999.0D; 
        speed = 0.0D; 
        time = 0L; 
        lastUpdateTime = 0L; 
        status = 0L; 
        validFlags = 0;
        uncertaintyMag = 0.0D; 
        uncertaintyAngle = 0.0D;
        uncertaintyAxis = 0.0D; 
        uncertaintyVertical = 0.0D;
    }
    
    /**
     * Sets the location method.
     * 
     * @param source The location method to set.
     */    
    @Override
    public void setSource(String source) {
        locationMethod = source;
    }

    @Override
    public void setQuality(int q) {
        // Raising altitudeSet makes hasHeading() true and adds FLAG_4 to getValid().
        altitude = q;
        altitudeSet = true;
        rawData = null;
    }

    @Override
    public double getHeading() {
        return heading;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
    
    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getValid() {
        // FLAG_1 and FLAG_2 are always reported whatever setValid stored; FLAG_8 follows a known
        // heading, FLAG_4 follows setQuality and FLAG_16 follows setAltitude. Stored flags 0,
        // heading 90.0 and a prior setQuality give 1|2|8|4 = 15.
        int flags = validFlags | FLAG_1 | FLAG_2;
        if(heading != -999.0D) {
            flags |= FLAG_8;
        }
        if(hasHeading()) flags |= FLAG_4;
        if(hasAccuracy()) flags |= FLAG_16;
        return flags;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setAltitude(double altitude) {
        // This replaces any setSpeed value and raises speedSet, which hasAccuracy and toString
        // test.
        this.speed = altitude;
        speedSet = true;
        rawData = null;
    }
    
    @Override
    public void setVerticalAccuracy(double v) {
        uncertaintyMag = v;
        rawData = null;
    }
    
    @Override
    public boolean isSameFixAs(LocationFix fix) { 
        // instanceof is false for null and for other LocationFix types. Otherwise fixes match on
        // equal time and exact double equality of both coordinates, and all other fields are
        // ignored.
        if(fix instanceof GpsFix == false) return false;
        GpsFix other = (GpsFix) fix;
        if((other.time == time) && (other.latitude == latitude) && (other.longitude == longitude)) return true;
        return false;
    }

    @Override
    public void setHorizontalAccuracy(double v) {
        uncertaintyAngle = v;
        rawData = null;
    }

    @Override
    public void setPitch(double v) {
        uncertaintyAxis = v;
        rawData = null;
    }
    
    @Override
    public void setHeading(double heading) {
        this.heading = heading;
        rawData = null;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        rawData = null;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        rawData = null;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
        rawData = null;
    }
    
    @Override
    public void setTime(long time) {
        this.time = time;
        rawData = null;
    }
    
    @Override
    public void setValid(int flags) {
        validFlags = flags;
    }
    
    @Override
    public void setDistance(double v) {
        this.uncertaintyVertical = v;
        rawData = null;
    }

    @Override
    public boolean isWithinRange(double mph) {
        // This requires a known heading and speedSet; the comparison is then strict, so speed 30.0
        // against 25.0 gives true but 25.0 against 25.0 gives false.
        if((heading != -999.0D) && hasAccuracy()) {
            return (getSpeed() > mph);
        }
        return false;
    }

    public short getFixType() {
            return 2;
    }

    @Override
    public short getType() {
        return getFixType();
    }

    @Override
    public boolean hasAltitude() {
        return ((latitude != -999.0D) && (longitude != -999.0D));
    }

    @Override
    public boolean hasSpeed() {
        // This tests the validFlags stored by setValid, not getValid's result, which always has
        // both bits set.
        return (((latitude != -999.0D) && (longitude != -999.0D)) && ((validFlags & FLAG_1) != 0) && ((validFlags & FLAG_2) != 0));
    }

    @Override
    public boolean hasHeading() {
        return altitudeSet;
    }

    @Override
    public boolean hasAccuracy() {
        return speedSet;
    }

    @Override
    public int getQuality() {
        return altitude;
    }
    
    @Override
    public double getAltitude() {
        return uncertaintyMag;
    }

    @Override
    public double getVerticalAccuracy() { 
        return uncertaintyAngle;
    }

    @Override
    public double getHorizontalAccuracy() {
        return uncertaintyAxis;
    }

    @Override
    public double getDistance() {
        return uncertaintyVertical;
    }
    
    @Override
    public long getFixAge() {
        return status; 
    }

    @Override
    public long getUpdateTime() {
        return lastUpdateTime; 
    }

    @Override
    public String getSource() {
        return locationMethod; 
    }

    /**
     * Creates a copy of this GpsFix instance.
     * 
     * @return a copy of this GpsFix instance
     */
    @Override
    public LocationFix copy() {
        return new GpsFix(this);
    }
    
    /**
     * Returns a string representation of this GpsFix instance.
     * 
     * @return a string representation of this GpsFix instance
     */
    @Override
    public String toString() {
        // Speed and altitude appear only when their set flags are raised; uncertaintyVertical,
        // lastUpdateTime and rawData are not printed.
        StringBuffer sb = new StringBuffer();
        sb.append("Fix at " + this.time);
        sb.append(",lat=" + this.latitude);
        sb.append(",lon=" + this.longitude);
        sb.append(",heading=" + this.heading);
        if(this.speedSet) {
            sb.append(",speed=" + this.speed);
        }
        if(this.altitudeSet) {
            sb.append(",altitude=" + this.altitude);
        }
        sb.append(",status=" + this.status);
        sb.append(",valid=" + this.validFlags);
        sb.append(",uncertaintyMag=" + this.uncertaintyMag);
        sb.append(",uncertaintyAngle=" + this.uncertaintyAngle);
        sb.append(",uncertaintyAxis=" + this.uncertaintyAxis);
        sb.append(",locationMethod=" + this.locationMethod);
        return sb.toString();
    }

}
