package evridor.sdk;

/**
 * Constants for maps and map tiles.
 */

public class MapConstants {

    /** Minimum latitude */
    public static final double MIN_LATITUDE = -90.0;
    /** Maximum latitude */
    public static final double MAX_LATITUDE =  90.0;
    /** Minimum longitude */
    public static final double MIN_LONGITUDE = -180.0;
    /** Maximum longitude */
    public static final double MAX_LONGITUDE =  180.0;

    /** Map view */
    public static final int VIEW_MAP = 1;
    /** Satellite view */
    public static final int VIEW_SATELLITE = 2;
    /** Hybrid view */
    public static final int VIEW_HYBRID = 4;

    /** Small cache size */
    public static final int CACHE_SIZE_SMALL = 64;
    /** Medium cache size */
    public static final int CACHE_SIZE_MEDIUM = 128;
    /** Large cache size */
    public static final int CACHE_SIZE_LARGE = 256;

    /** No tiles */
    public static final String TYPE_NONE = "none";
    /** Base map tiles */
    public static final String TYPE_BASE_MAP = "base_map";
    /** Traffic overlay */
    public static final String TYPE_TRAFFIC = "traffic";
    /** Route overlay */
    public static final String TYPE_ROUTE = "route";
    /** Satellite view */
    public static final String TYPE_SATELLITE = "satellite";
    /** Hybrid view */
    public static final String TYPE_HYBRID = "hybrid";

    /** Custom base map images. */
    public static final String TYPE_CUSTOM_BASE_MAP = "custom_base_map";
    /** Custom overlay map images. */
    public static final String TYPE_CUSTOM_OVERLAY_MAP = "custom_overlay_map";
    /** Auto-pin images. */
    public static final String TYPE_AUTO_PIN = "auto_pin";

    /** Overlay color */
    public static final int OVERLAY_COLOR = 0xFFDED6D5;

    /** Default zoom level. */
    public static final int ZOOM_DEFAULT = 15;
    /** Low default zoom level. */
    public static final int ZOOM_DEFAULT_LOW = 6;
    /** Minimum zoom level. */
    public static final int ZOOM_MIN = 0;
    /** Maximum zoom level. */
    public static final int ZOOM_MAX = 19;
    /** Zoom step. */
    public static final int ZOOM_STEP = 1;


    /** Default scale factor. */
    public static final double SCALE_DEFAULT = 1.0;
    /** Smallest scale factor. */
    public static final double SCALE_MIN = 0.9;

    /** Map image format png */
    public static final String FORMAT_PNG = "png";
    /** Map image format gif */
    public static final String FORMAT_GIF = "gif";
    /** Map image format jpg */
    public static final String FORMAT_JPG = "jpg";

    /** Tile size of small				*/
    public static final String TILE_SIZE_SMALL = "96";

    /** Tile size of large				*/
    public static final String TILE_SIZE_LARGE = "192";

    /** Tile bits							*/
    public static final int TILE_BITS = 8;

    /** Map Tile timeout. */
    public static final int TIMEOUT_MS = 300000; // five minutes

}
