package evridor.sdk;

import java.util.Vector;

/**
 * MapViewState holds the position, size, scale and rotation of a map view,
 * the display options chosen for it, and the map tiles to display.
 */
public class MapViewState {

    /**
     * Constant for no units
     */
    public static final byte UNIT_MODE_NONE = 0;

    /**
     * Constant for imperial units
     */
    public static final byte UNIT_MODE_IMPERIAL = 1;

    /**
     * Constant for metric units
     */
    public static final byte UNIT_MODE_METRIC = 2;

    /**
     * Constant for both units
     */
    public static final byte UNIT_MODE_BOTH = 3;

    /**
     * String constant for imperial units
     */
    public static final String IMPERIAL_NAME = "imperial";

    /**
     * String constant for metric units
     */
    public static final String METRIC_NAME = "metric";

    /**
     * String constant for both units
     */
    public static final String BOTH_NAME = "both";

    /**
     * String constant for no units
     */
    public static final String NONE_NAME = "none";

    /**
     * scale, rotation and zoomLevel are package-private, so code in this package can change them
     * without the setters.
     */
    float scale;

    private boolean traffic;

    private boolean flipped;

    private int width;

    private int height;

    float rotation;

    int zoomLevel;

    private double latitude;

    private double longitude;

    /**
     * Defaults to NONE_NAME until setRouteOption is called.
     */
    private String routeOption = NONE_NAME;

    private boolean enabled = true;

    /**
     * Expected to be one of the UNIT_MODE_* constants; setUnits does not check the range.
     */
    private byte units = UNIT_MODE_NONE;

    /**
     * Source and profile keep these defaults unless their setters are called.
     */
    private String source = "rmc";

    private String profile = "vzw-premium";

    /**
     * getTiles returns this same Vector, not a copy, so changes made through it alter this state.
     * After setTiles(null), addTile throws NullPointerException.
     */
    private Vector tiles = new Vector();

    /**
     * -1 is kept until setManeuverNumber is called.
     */
    private int maneuverNumber = -1;

    /**
     * Construct a MapViewState for the given position, size, scale and rotation
     *
     */
    public MapViewState(double latitude, double longitude, int width, int height, float scale, float rotation) {
        // Only these six values are set here; the other fields keep their declared defaults.
        init(latitude, longitude, width, height, scale, rotation);
    }

    /**
     * Initialize the state
     */
    private void init(double latitude, double longitude, int width, int height, float scale, float rotation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.rotation = rotation;
    }

    /**
     * getHeight
     */
    public int getHeight() {
        return height;
    }

    /**
     * getWidth
     */
    public int getWidth() {
        return width;
    }

    /**
     * getTiles
     */
    public Vector getTiles() {
        return tiles;
    }

    /**
     * isTraffic
     */
    public boolean isTraffic() {
        return traffic;
    }

    /**
     * getRouteOption
     */
    public String getRouteOption() {
        return routeOption;
    }

    /**
     * getUnits
     */
    public byte getUnits() {
        return units;
    }

    /**
     * isFlipped
     */
    public boolean isFlipped() {
        return flipped;
    }

    /**
     * getSource
     */
    public String getSource() {
        return source;
    }

    /**
     * getProfile
     */
    public String getProfile() {
        return profile;
    }

    /**
     * isEnabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * getZoomLevel
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * setTiles
     */
    public void setTiles(Vector tiles) {
        this.tiles = tiles;
    }

    /**
     * setTraffic
     */
    public void setTraffic(boolean traffic) {
        this.traffic = traffic;
    }

    /**
     * setFlipped
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * setEnabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * setRouteOption
     */
    public void setRouteOption(String routeOption) {
        this.routeOption = routeOption;
    }

    /**
     * setSource
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * setProfile
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * setManeuverNumber
     */
    public void setManeuverNumber(int maneuverNumber) {
        this.maneuverNumber = maneuverNumber;
    }

    /**
     * setZoomLevel
     */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * getLatitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * getLongitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * getManeuverNumber
     */
    public int getManeuverNumber() {
        return maneuverNumber;
    }

    /**
     * getRotation
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * getScale
     */
    public float getScale() {
        return scale;
    }

    /**
     * addTile
     */
    public void addTile(byte[] tile) {
        // Tiles are appended, so the order of addTile calls is kept.
        tiles.addElement(tile);
    }

    /**
     * setUnits
     */
    public void setUnits(byte units) {
        this.units = units;
    }

    /**
     * setSize
     */
    public void setSize(int width, int height) {
        // Neither value is checked; zero or negative sizes are stored as given.
        this.width = width;
        this.height = height;
    }
}
