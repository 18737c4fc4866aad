package evridor.sdk;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton navigation configuration settings.
 * All available configurations can be changed from here.
 */
public class NavigationConfig {
	
   /**
    * Traffic announcement will be available during navigation only.
    */
    public static final short NAV_TRAFFIC_FOR_ALERT_ONLY = 0;

   /**
    * Traffic announcement will be available during route calculation and navigation.
    */
    public static final short NAV_TRAFFIC_FOR_NAVIGATION = 1;


   /**
    * Disable traffic announcements during route calculation and navigation.
    */
    public static final short NAV_TRAFFIC_NONE = 2;

    /**
     * Off route detection level, used to make it more tight.
     *
     */
    public static final int OFF_ROUTE_DETECTION_LEVEL_TIGHT = 0;

    /**
     * Off route detection level, used to make it more relaxed.
     *
     */
    public static final int OFF_ROUTE_DETECTION_LEVEL_RELAXED = 1;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_0 = 0;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_1 = 1;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_2 = 2;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_3 = 3;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_4 = 4;

    /**
     * Road segment buffer index.
     *
     */
    public static final byte BUFFER_INDEX_5 = 5;

    /**
     * The total number of road segment buffers.
     */
	private static final byte BUFFER_COUNT = BUFFER_INDEX_5 + 1;

    /**
     * Navigation mode.
     */
	public static final int NAV_MODE_ONE = 1;


    /**
     * Navigation mode.
     */
	public static final int NAV_MODE_TWO = 2;


    /**
     * Navigation mode.
     */
	public static final int NAV_MODE_THREE = 3;


    /**
     * Navigation mode.
     */
	public static final int NAV_MODE_FOUR = 4;

    /**
     * Guidance mode.
     */
	public static final short GUIDANCE_MODE_0 = 0;

    /**
     * Guidance mode.
     */
    public static final short GUIDANCE_MODE_1 = 1;

    /**
     * Guidance mode.
     */
    public static final short GUIDANCE_MODE_2 = 2;

    /**
     * Guidance mode.
     */
    public static final short GUIDANCE_MODE_3 = 3;

    /**
     * Lane mode.
     */
	public static final short LANE_MODE_0 = 0;

    /**
     * Lane mode.
     */
    public static final short LANE_MODE_1 = 1;

    /**
     * Lane mode.
     */
    public static final short LANE_MODE_2 = 2;

    /**
     * Lane mode.
     */
    public static final short LANE_MODE_3 = 3;

    /**
     * Lane mode.
     */
    public static final short LANE_MODE_4 = 4;

    /**
     * Default low speed limit.
     */
	public static final double DEFAULT_SPEED_LIMIT_LOW = 40;

    /**
     * The default maximum distance.
     */
	public static final double DEFAULT_MAX_DISTANCE = 100;

    /**
     * Phonetics formats.
     */
    public static final String SUPPORTED_PHONETICS_FORMATS = "NT-SAMPA,IPA,X-SAMPA";

    /**
     * The default maximum speed ratio.
     */
    public static final double DEFAULT_MAX_SPEED_RATIO = 2.5;

    /**
     * The default heading margin.
     */
    private static final double DEFAULT_HEADING_MARGIN = 55;

    /**
     * The default maximum error radius.
     */
    private static final double DEFAULT_MAX_ERROR_RADIUS = 55;

    /**
     * The default minimum error radius.
     */
    private static final double DEFAULT_MIN_ERROR_RADIUS = 40;

    /**
     * The default distance margin.
     */
    private static final double DEFAULT_DISTANCE_MARGIN = 100;

    /**
     * The default minimum off route distance.
     */
    private static final double DEFAULT_OFF_ROUTE_MIN_DISTANCE = 45.0;


    /**
     * The default max off route distance.
     */
    private static final double DEFAULT_OFF_ROUTE_MAX_DISTANCE = 100.0;

    /**
     * The default off route factor.
     */
    private static final double DEFAULT_OFF_ROUTE_FACTOR = 5.0;

    /**
     * The default minimum route length.
     */
    private static final double DEFAULT_MIN_ROUTE_LENGTH = 150;


    /**
     * The default base speed limit.
     */
    private static final double DEFAULT_SPEED_LIMIT_BASE = 50.0;

    /**
     * The default number of alternative routes.
     */
    private static final int DEFAULT_ALTERNATIVE_COUNT = 2;

    /**
     * The default navigation level.
     */
    private static final int DEFAULT_NAVIGATION_LEVEL = 5;

    /**
     * The default lane level.
     */
    private static final int DEFAULT_LANE_LEVEL = 2;

    /**
     * The default maximum route count.
     */
    private static final int DEFAULT_MAX_ROUTE_COUNT = 50;

    /**
     * The default speeding flag.
     */
    private static final boolean DEFAULT_SPEEDING_ENABLED = false;

    /**
     * The default speed level limit.
     */
    private static final int DEFAULT_SPEED_LEVEL_LIMIT = 25;

    /**
     * The default speeding ratio.
     */
    private static final double DEFAULT_SPEED_RATIO = 0.97;

    /**
     * The default progress count.
     */
    private static final int DEFAULT_PROGRESS_COUNT = 5;

    /**
     * The default low speed limit.
     */
    private static final double DEFAULT_LOW_SPEED_LIMIT = 5.5;

    /**
     * The default high speed limit.
     */
    private static final double DEFAULT_HIGH_SPEED_LIMIT = 5.5;

    /**
     * The default maximum cache age.
     */
    private static final int DEFAULT_MAX_CACHE_AGE = 60;

    /**
     * The default version of the cache.
     */
    private static final int DEFAULT_CACHE_VERSION = 1;

    /**
     * The default via point radius.
     */
    private static final double DEFAULT_VIA_POINT_RADIUS = 500;

    /**
     * The default queue size.
     */
    private static final int DEFAULT_QUEUE_SIZE = 3;

    /**
     * The default bearing tolerance.
     */
    private static final double DEFAULT_BEARING_TOLERANCE = 0.003;

    /**
     * The default enabled flag.
     */
    private static final boolean DEFAULT_ENABLED = true;

    /**
     * The default route cutoff distance.
     */
    private static final double DEFAULT_ROUTE_CUTOFF_DISTANCE = 8046.72;

    /**
     * The default maximum number of entries.
     */
    private static final int DEFAULT_MAX_ENTRIES = 8;

    /**
     * The default history window.
     */
    private static final int DEFAULT_HISTORY_WINDOW = 120;

    /**
     * The default wait limit.
     */
    private static final int DEFAULT_WAIT_LIMIT = 15000;

    /**
     * The default repeat count.
     */
    private static final int DEFAULT_REPEAT_COUNT = 3;

    /**
     * The default maximum wait in milliseconds.
     */
    private static final int DEFAULT_MAX_WAIT_MS = 180000;

    /**
     * The default minimum wait in milliseconds.
     */
    private static final int DEFAULT_MIN_WAIT_MS = 600;

    /**
     * The default extra distance.
     */
    private static final double DEFAULT_EXTRA_DISTANCE = 10000;

    /**
     * The default walking distance.
     */
    private static final double DEFAULT_WALKING_DISTANCE = 1609;

    /**
     * The default arrival distance.
     */
    private static final double DEFAULT_ARRIVAL_DISTANCE = 30;

    /**
     * The default approach distance.
     */
    private static final double DEFAULT_APPROACH_DISTANCE = 250;

    /**
     * The default keep distance.
     */
    private static final double DEFAULT_KEEP_DISTANCE = 8045;

    /**
     * The default screen capacity.
     */
    private static final int DEFAULT_SCREEN_CAPACITY = 15000;

    /**
     * The default width of the map buffer.
     */
    private static final int DEFAULT_BUFFER_WIDTH = 200;

    /**
     * The default height of the map buffer.
     */
    private static final int DEFAULT_BUFFER_HEIGHT = 200;

    /**
     * The default cache size.
     */
    private static final int DEFAULT_CACHE_SIZE = 5;

    /**
     * The default refresh interval in milliseconds.
     */
    private static final long DEFAULT_REFRESH_INTERVAL_MS = 3000;

    /**
     * The default timeout in milliseconds.
     */
    private static final long DEFAULT_TIMEOUT_MS = 3000;

    /**
     * The default minimum speed for extrapolation.
     */
    private static final double DEFAULT_MIN_SPEED_EXTRAPOLATION_THRESHOLD = 8;

    /**
     * The default road class profiles.
     */
    private static final RoadClassProfile[] ROAD_CLASS_PROFILES =
    {
        new RoadClassProfile(
            12, 37.144, 6.9, 11.5,
            2.0, 1.0, 0.45, 4.0, 4.0, 1000, 300, 1500, 450),
        new RoadClassProfile(
            13, 37.144, 6.9, 11.5,
            2.0, 1.0, 0.5, 4.0, 4.0, 1150, 350, 1650, 500),
        new RoadClassProfile(
            8, 40.0, 8.05, 17.25,
            6.0, 3.0, 1.25, 6.0, 4.0, 1500, 450, 2000, 600),
        new RoadClassProfile(
            3, 50, 86.25, 115.0,
            8, 5, 0.5, 8.0, 4.0, 1000, 300, 1500, 450),
        new RoadClassProfile(
            0, 100000, 1.4, 1.5,
            1.2, 1.1, 1.0, 1.2, 4.0, 1000, 300, 1500, 450),
        new RoadClassProfile(
            8, 40.0, 7.0, 15,
            5, 3.5, 2.0, 5, 4.0, 1000, 300, 1500, 450),
        new RoadClassProfile(
            16, 100.0, 5, 0,
            0, 0, 1.0, 0,
            1.25,
            0, 0, 0, 0),

    };

    /**
     * The default lane prefixes.
     */
    private static final String[] LANE_PREFIXES = {"",
            "TR.L",
            "TR.R",
            "EN.L",
            "EN.R",
            "UT.",
            "SC.",
            "RE.", };

    /**
     * Delays for each lane prefix.
     */
    private static final int[] LANE_DELAYS = { 0, 15, 10, 10, 5, 45, 0, 30 };

    /**
     * The singleton instance.
     */
    private static NavigationConfig instance = new NavigationConfig();

    /**
     * The map of keywords to their descriptions.
     */
    private static Hashtable keywordDescriptions = null;

    static {
        // This table is static and shared. getKeywordDescriptions hands out this Hashtable itself,
        // so puts or removes through it are seen by every reader. Keys mostly come as a base code
        // ending in "." plus ".L" and ".R" variants, each mapped to one description. A repeated
        // put with the same key overwrites the earlier entry, and Hashtable accepts no null keys
        // or values. This block runs after instance has been constructed, so the constructor must
        // not read this table.
        keywordDescriptions = new Hashtable();
        keywordDescriptions.put("DT.", "destination");
        keywordDescriptions.put("DT.L", "destination");
        keywordDescriptions.put("DT.R", "destination");
        keywordDescriptions.put("EX.", "highway");
        keywordDescriptions.put("EX.L", "highway");
        keywordDescriptions.put("EX.R", "highway");
        keywordDescriptions.put("KH.", "highway");
        keywordDescriptions.put("KH.L", "highway");
        keywordDescriptions.put("KH.R", "highway");
        keywordDescriptions.put("SH.", "highway");
        keywordDescriptions.put("SH.L", "highway");
        keywordDescriptions.put("SH.R", "highway");
        keywordDescriptions.put("KP.", "highway");
        keywordDescriptions.put("KP.L", "highway");
        keywordDescriptions.put("KP.R", "highway");
        keywordDescriptions.put("ER.", "normal");
        keywordDescriptions.put("ER.L", "normal");
        keywordDescriptions.put("ER.R", "normal");
        keywordDescriptions.put("KR.", "normal");
        keywordDescriptions.put("KR.L", "normal");
        keywordDescriptions.put("KR.R", "normal");
        keywordDescriptions.put("BE.", "normal");
        keywordDescriptions.put("BE.L", "normal");
        keywordDescriptions.put("BE.R", "normal");
        keywordDescriptions.put("EC.", "normal");
        keywordDescriptions.put("EC.L", "normal");
        keywordDescriptions.put("EC.R", "normal");
        keywordDescriptions.put("EN.", "normal");
        keywordDescriptions.put("EN.L", "normal");
        keywordDescriptions.put("EN.R", "normal");
        keywordDescriptions.put("FE.", "normal");
        keywordDescriptions.put("FX.", "normal");
        keywordDescriptions.put("NC.", "normal");
        keywordDescriptions.put("CO.", "normal");
        keywordDescriptions.put("NR.", "normal");
        keywordDescriptions.put("NR.L", "normal");
        keywordDescriptions.put("NR.R", "normal");
        keywordDescriptions.put("PE.", "normal");
        keywordDescriptions.put("RE.", "normal");
        keywordDescriptions.put("RT.", "normal");
        keywordDescriptions.put("ST.", "normal");
        keywordDescriptions.put("ST.L", "normal");
        keywordDescriptions.put("ST.R", "normal");
        keywordDescriptions.put("TE.", "normal");
        keywordDescriptions.put("TE.L", "normal");
        keywordDescriptions.put("TE.R", "normal");
        keywordDescriptions.put("TR.", "normal");
        keywordDescriptions.put("TR.L", "normal");
        keywordDescriptions.put("TR.R", "normal");
        keywordDescriptions.put("TR.SL", "normal");
        keywordDescriptions.put("TR.SR", "normal");
        keywordDescriptions.put("TR.HL", "normal");
        keywordDescriptions.put("TR.HR", "normal");
        keywordDescriptions.put("UT.", "normal");
        keywordDescriptions.put("OR.", "origin");
        keywordDescriptions.put("OR.L", "origin");
        keywordDescriptions.put("OR.R", "origin");
        // "M1" is a lone key with no "." base form and no side variants, unlike the other origin
        // keys.
        keywordDescriptions.put("M1", "origin");
        keywordDescriptions.put("MR.", "merge");
        keywordDescriptions.put("MR.L", "merge");
        keywordDescriptions.put("MR.R", "merge");
        keywordDescriptions.put("KS.", "keep");
        keywordDescriptions.put("KS.L", "keep");
        keywordDescriptions.put("KS.R", "keep");
    }
    
    /**
     * Off route detection thresholds.
     *
     */
    public static class OffRouteThreshold {
    
        /**
         * The maximum error radius.
         */
        private double maxErrorRadius = 55;

        /**
         * The minimum error radius.
         */
        private double minErrorRadius = 40;

        /**
         * The list of distance thresholds.
         */
        private Vector distanceThresholds = new Vector();
        
        /**
         * Returns the maximum error radius.
         *
         * @return The value of max error radius.
         */
        public double getMaxErrorRadius() {
            return maxErrorRadius;
        }

        /**
         * Returns the minimum error radius.
         *
         * @return The value of min error radius.
         */
        public double getMinErrorRadius() {
            return minErrorRadius;
        }

        /**
         * Retrieves the list of distance thresholds.
         *
         * @return The list of distance thresholds.
         */
        public Vector getDistanceThresholds() {
            // This returns the Vector held by this object, so elements a caller adds or removes
            // change this threshold set directly. Entries added through addDistanceThreshold are
            // DistanceThreshold instances.
            return distanceThresholds;
        }

        /**
         * Adds a distance threshold to the list.
         *
         * @param safeAngle The heading margin to add.
         * @param distance The value of the distance to add.
         */
        public void addDistanceThreshold(double safeAngle, double distance) {
            // New pairs are appended at the end, with no sorting and no duplicate check, so adding
            // the same pair twice leaves two entries. The first parameter becomes the heading
            // margin, not the distance.
            distanceThresholds.addElement(new DistanceThreshold(safeAngle, distance));
        }
                
        @Override
        public String toString() {
            // The Vector's own string form is embedded here, and it lists each DistanceThreshold
            // through that class's toString.
            return "OffRouteThreshold [maxErrorRadius=" + maxErrorRadius + ", minErrorRadius=" + minErrorRadius + ", distanceThresholds="
			    + distanceThresholds + "]";
	    }


        /**
         * A distance paired with a heading margin.
         *
         */
        public static class DistanceThreshold {
            
            /**
             * The distance.
             */
            private double distance;
            
            /**
             * The heading margin.
             */
            private double headingMargin;

            /**
             * Public constructor of the distance threshold.
             *
             * @param headingMargin The heading margin.
             * @param distance The distance.
             */
            public DistanceThreshold(double headingMargin, double distance) {
                // Parameters arrive heading margin first and distance second. toString prints them
                // the other way round, so follow the constructor order when passing values.
                this.distance = distance;
                this.headingMargin = headingMargin;
            }
            
            /**
             * Gets the heading margin.
             *
             * @return The value of heading margin.
             */
            public double getHeadingMargin() {
                return headingMargin;
            }
            
            /**
             * Gets the distance.
             *
             * @return The value of the distance.
             */
            public double getDistance() {
                return distance;
            }
                                    
            @Override
            public String toString() {
                return "DistanceThreshold [distance=" + distance + ", headingMargin=" + headingMargin + "]";
            }
            
        }
    }

    /**
     * Private constructor of the singleton.
     */
    private NavigationConfig() {
    }
    
    /**
     * Gets the singleton instances of the {@link NavigationConfig} class.
     *
     * @return The Singleton instance of NavigationConfig.
     */
    public static NavigationConfig getInstance() {

        // The instance is created during class initialization, so every call returns the same
        // object without locking. The private constructor is empty, so all state comes from the
        // field initializers.
        return instance;
    }

    /**
     * The off route detection thresholds, created lazily.
     */
    private OffRouteThreshold offRouteThreshold;

    /**
     * Create the offRouteThreshold configurations.
     *
     * @return The new instance of the OffRouteThreshold.
     */
    private OffRouteThreshold createOffRouteThreshold() {
        // This assigns the field as well as returning the object, so any call replaces the
        // thresholds in use. Every call builds a fresh object, and thresholds that callers added
        // to the previous one are dropped.
        offRouteThreshold = new OffRouteThreshold();
        // These copy DEFAULT_MAX_ERROR_RADIUS (55) and DEFAULT_MIN_ERROR_RADIUS (40). The same
        // values are repeated as the field initializers of OffRouteThreshold. Changing only one of
        // the two places puts this default set and a bare new OffRouteThreshold out of step.
        offRouteThreshold.maxErrorRadius = DEFAULT_MAX_ERROR_RADIUS;
        offRouteThreshold.minErrorRadius = DEFAULT_MIN_ERROR_RADIUS;
        // Each pair is heading margin first, then distance, matching the DistanceThreshold
        // constructor order. The six entries run from a margin of 5 at 95 up to a margin of 40 at
        // 45, so as the margin widens the distance shrinks. The Vector keeps insertion order, and
        // getDistanceThresholds returns them in exactly this order.
        offRouteThreshold.addDistanceThreshold(5, 95);
        offRouteThreshold.addDistanceThreshold(10, 90);
        offRouteThreshold.addDistanceThreshold(15, 65);
        offRouteThreshold.addDistanceThreshold(20, 55);
        offRouteThreshold.addDistanceThreshold(30, 50);
        offRouteThreshold.addDistanceThreshold(40, 45);
        return offRouteThreshold;
    }
    
    /**
     * The screen height in pixels.
     */
    private int screenHeight;
    
    /**
     * The screen width in pixels.
     */
    private int screenWidth;
    
    /**
     * The rerouting flag.
     */
    private boolean reroutingEnabled = false;
    
    /**
     * The speed factor.
     */
    private double speedFactor = 2;

    /**
     * The maximum speed ratio.
     */
    private double maxSpeedRatio = DEFAULT_MAX_SPEED_RATIO;

    /**
     * The heading margin.
     */
    private double headingMargin = DEFAULT_HEADING_MARGIN;
    
    /**
     * The distance margin.
     */
    private double distanceMargin = DEFAULT_DISTANCE_MARGIN;

    /**
     * The minimum off route distance.
     */
    private double offRouteMinDistance = DEFAULT_OFF_ROUTE_MIN_DISTANCE;

    /**
     * Max off route distance.
     */
    private double offRouteMaxDistance = DEFAULT_OFF_ROUTE_MAX_DISTANCE;

    /**
     * The off route factor.
     */
    private double offRouteFactor = DEFAULT_OFF_ROUTE_FACTOR;
    
    /**
     * The road class profiles.
     * See {@link NavigationConfig#ROAD_CLASS_PROFILES}.
     */
    private RoadClassProfile[] roadClassProfiles = ROAD_CLASS_PROFILES;
    
    /**
     * Detail level of the lane information.
     */
    private int laneLevel = DEFAULT_LANE_LEVEL;

    /**
     * The base speed limit.
     */
    private double speedLimitBase = DEFAULT_SPEED_LIMIT_BASE;

    /**
     * The number of alternative routes.
     */
    private int alternativeCount = DEFAULT_ALTERNATIVE_COUNT;
    
    /**
     * The maximum route count.
     */
    private int maxRouteCount = DEFAULT_MAX_ROUTE_COUNT;
    
    /**
     * The speeding flag.
     */
    private boolean speedingEnabled = DEFAULT_SPEEDING_ENABLED;

    /**
     * The lane count.
     */
    private int laneCount = 5;
    
    /**
     * The arrival radius.
     */
    private double arrivalRadius = 20.0;
    
    /**
     * Indication of availability.
     */
    private boolean availableFlag;

    /**
     * The available locales.
     */
    private String[] availableLocales;

    /**
     * List of supported A phonetics formats.
     */    
    private String[] phoneticsFormatsA = null;
    
    /**
     * List of supported B phonetics formats.
     */    
    private String[] phoneticsFormatsB = null;
    
    /**
     * The speed limit level.
     */
    private int speedLevelLimit = DEFAULT_SPEED_LEVEL_LIMIT;

    /**
     * Speeding ratio.
     */
    private double speedRatio = DEFAULT_SPEED_RATIO;

    /**
     * The navigation level.
     */
    private int navigationLevel = DEFAULT_NAVIGATION_LEVEL;

    /**
     * The low speed limit.
     */
    private double lowSpeedLimit = DEFAULT_LOW_SPEED_LIMIT;

    /**
     * The high speed limit.
     */
    private double highSpeedLimit = DEFAULT_HIGH_SPEED_LIMIT;

    /**
     * The maximum value of cache age.
     */
    private int maxCacheAge = DEFAULT_MAX_CACHE_AGE;

    /**
     * The version of the cache.
     */
    private int cacheVersion = DEFAULT_CACHE_VERSION;
    
    /**
     * The minimum route length.
     */
    private double minRouteLength = DEFAULT_MIN_ROUTE_LENGTH;

    /**
     * The segment limit.
     */
    private int segmentLimit = 16;
    
    /**
     * The maximum number of segments.
     */
    private int maxSegments = 900;

    /**
     * The value of the maximum number of entries.
     */
    private int maxEntries = DEFAULT_MAX_ENTRIES;

    /**
     * The maximum number of lanes.
     */
    private int maxLanes = 16;

    /**
     * The screen density.
     */
    private double screenDensity = 45;
    
    /**
     * The near distance.
     */
    private int nearDistance = 250;

    /**
     * The mid distance.
     */
    private int midDistance = 400;

    /**
     * The far distance.
     */
    private int farDistance = 1500;

    /**
     * The width of a lane.
     */
    private double laneWidth = 1.25;

    /**
     * The alert count.
     */
    private int alertCount = 10;
    
    /**
     * The alert angle.
     */
    private int alertAngle = 180;

    /**
     * The alert enabled flag.
     */
    private boolean alertEnabled = true;

    /**
     * The max segment length.
     */
    private double maxSegmentLength = 2000;

    /**
     * The look ahead distance.
     */
    private int lookaheadDistance = 120;

    /**
     * The look ahead angle.
     */
    private int lookaheadAngle = 45;

    /**
     * A queue limit.
     */
    private int queueLimit = 9;
    
    /**
     * The step limit.    
     */
    private int stepLimit = 1;
    
    /**
     * The step angle.
     */
    private int stepAngle = 180;
    
    /**
     * The step distance.
     */
    private int stepDistance = 1000;
    
    /**
     * The step count.
     */
    private int stepCount = 5;
    
    /**
     * The GPS accuracy.
     */
    private double gpsAccuracy = 40;

    /**
     * The via point radius.
     */
    private double viaPointRadius = DEFAULT_VIA_POINT_RADIUS;

    /**
     * The point count.
     */
    private int pointCount = 3;

    /**
     * The bearing tolerance.
     */
    private double bearingTolerance = DEFAULT_BEARING_TOLERANCE;

    /**
     * The traffic announcement value for NavTraffic mode.
     */
    public short navTrafficMode =NAV_TRAFFIC_FOR_NAVIGATION;

    /**
     * The flag that indicates whether to recalculate a route.
     */
    private boolean recalcEnabled = true;

    /**
     * The route cutoff distance.
     */
    private double routeCutoffDistance = DEFAULT_ROUTE_CUTOFF_DISTANCE;

    /**
     * Collection of the lane prefixes.
     */
    private String[] availableLanes = LANE_PREFIXES;

    /**
     * The lane delays.
     */
    private int[] laneDelays = LANE_DELAYS;

    /**
     * A history limit.
     */
    private int historyLimit = 8;

    /**
     * The history window.
     */
    private int historyWindow = DEFAULT_HISTORY_WINDOW;

    /**
     * The buffer flag.
     */
    private boolean bufferFlag = false;

    /**
     * The points enabled flag.
     */
    private boolean pointsEnabled = true;

    /**
     * The points flag.
     */
    private boolean pointsFlag = true;

    /**
     * The value of the wait limit.
     */
    private int waitLimit = DEFAULT_WAIT_LIMIT;

    /**
     * The cache timeout flag.
     */
    private boolean cacheTimeoutEnabled = false;

    /**
     * The hidden counter.
     */
    private int hiddenCount = 0;

    /**
     * The current speed level.
     */
    private float currentSpeedLevel = 0;

    /**
     * The repeat count.
     */
    private int repeatCount = DEFAULT_REPEAT_COUNT;

    /**
     * The maximum wait in milliseconds.
     */
    private int maxWaitMs = DEFAULT_MAX_WAIT_MS;

    /**
     * The minimum wait in milliseconds.
     */
    private int minWaitMs = DEFAULT_MIN_WAIT_MS;

    /**
     * The extra distance.
     */
    private double extraDistance = DEFAULT_EXTRA_DISTANCE;

    /**
     * The walking distance.
     */
    private double walkingDistance = DEFAULT_WALKING_DISTANCE;

    /**
     * The recent count.
     */
    private int recentCount = 8;

    /**
     * A trailing distance.
     */
    private double trailingDistance = 25;

    /**
     * The debugEnabled flag indicates whether to enable debugging.
     */
    private boolean debugEnabled = false;

    /**
     * Short distance.
     */
    private double shortDistance = 4.47;

    /**
     * The traffic announcements flag.
     */
    private boolean trafficAnnouncements;

    /**
     * The keep route flag.
     */
    private boolean keepRouteFlag;

    /**
     * The keep distance.
     */
    private double keepDistance = DEFAULT_KEEP_DISTANCE;

    /**
     * The maneuver look ahead distance.
     */
    private double maneuverLookahead = 25;
    
    /**
     * The traffic flag.
     */
    private boolean trafficFlag = false;

    /**
     * The lanes enabled flag.
     */
    private boolean lanesEnabled = true;

    /**
     * The last history buffer.
     */
    private CameraGeometry lastHistoryBuffer;

    /**
     * Indication of Shortcut.
     */
    private boolean shortcutEnabled;

    /**
     * The route size.
     */
    private int routeSize;

    /**
     * Navigation mode.
     */
    private int navMode = NavigationConfig.NAV_MODE_ONE;

    /**
     * Route index.
     */
    private int routeIndex;

    /**
     * Size of a history.
     */
    private int historySize = 5;

    /**
     * The capacity of a screen.
     */
    private int screenCapacity =  DEFAULT_SCREEN_CAPACITY;

    /**
     * The width of the map buffer.
     */
    private int bufferWidth =  DEFAULT_BUFFER_WIDTH;

    /**
     * The height of the map buffer.
     */
    private int bufferHeight =  DEFAULT_BUFFER_HEIGHT;

    /**
     * The retry limit.
     */
    private int retryLimit = DEFAULT_CACHE_SIZE;

    /**
     * The retry count.
     */
    private int retryCount = 3;

    /**
     * Whether to extrapolate to the next maneuver.
     */
    private boolean extrapolateToNextManeuver = false;

    /**
     * The visible count.
     */
    private int visibleCount = 0;

    /**
     * Indicator of the enable extrapolation.
     */
    private boolean extrapolationEnabled = true;

    /**
     * The extrapolation radius.
     */
    private double extrapolationRadius = 10000;

    /**
     * The refresh interval in milliseconds.
     */
    private long refreshIntervalMs = DEFAULT_REFRESH_INTERVAL_MS;

    /**
     * The timeout in milliseconds.
     */
    private long timeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * The search radius.
     */
    private double searchRadius = 2000;

    /**
     * The maximum recalculation distance.
     */
    private double maxRecalcDistance = 1000;

    /**
     * The minimum speed threshold for extrapolation.
     */
    private double minSpeedExtrapolationThreshold = DEFAULT_MIN_SPEED_EXTRAPOLATION_THRESHOLD;

    /**
     * The cache enabled flag.
     */
    private boolean cacheEnabled = true;
    
    /**
     * The second cache enabled flag.
     */
    private boolean cacheEnabledA = DEFAULT_ENABLED;

    /**
     * The traffic enabled.
     */
    private boolean trafficEnabled;

    /**
     * The lookup enabled flag.
     */
    private boolean lookupEnabled = DEFAULT_ENABLED;

    /**
     * The second availability flag.
     */
    private boolean availableFlagB = true;

    /**
     * The via point detection threshold.
     */
    private double viaPointDetectionThreshold = 50.0;
        
    /**
     * The speeding warning level.
     */
    private float speedingWarningLevel = 2.235F;
    
    /**
     * The boolean to enable speed limit warnings.
     */
    private boolean speedingDisplayAlertEnabled = true;
    
    /**
     * Indication for navigation traffic.
     */
    private short navTrafficFor = NAV_TRAFFIC_FOR_NAVIGATION;

    /**
     * The supported phonetics formats.
     */
    private String supportedPhoneticsFormats = SUPPORTED_PHONETICS_FORMATS;

    /**
     * The guidance enabled flag setting. The default value is true.
     */
    private boolean guidanceEnabled = true;
    
    /**
     * The voice enabled flag setting.
     */
    private boolean voiceEnabled = true;
    
    /**
     * Sound enabled flag setting.
     */
    private boolean soundEnabled = true;

    /**
     * The vibrate enabled flag setting.
     */
    private boolean vibrateEnabled = true;

    /**
     * The announce enabled flag.
     */
    private boolean announceEnabled = true;
    
    /**
     * The gray flag.
     */
    private boolean grayFlag = false;

    /**
     * The arrival distance.
     */
    private double arrivalDistance = DEFAULT_ARRIVAL_DISTANCE;
    
    /**
     * The approach distance.
     */
    private double approachDistance = DEFAULT_APPROACH_DISTANCE;

    /**
     * The transit count.
     */
    private int transitCount = 0;

    /**
     * The transit enabled flag.
     */
    private boolean transitEnabled = false;

    /**
     * The transit flag.
     */
    private boolean transitFlag = false;
    
    /**
     * The grid flag.
     */
    private boolean gridFlag = false;


    /**
     * The cache timeout.
     */
    private int cacheTimeout = DEFAULT_MAX_CACHE_AGE;

    /**
     * The line enabled flag.
     */
    private boolean lineEnabled = true;

    /**
     * The hold enabled flag.
     */
    private boolean holdEnabled = false;

    /**
     * The confidence factor.
     */
    private double confidenceFactor = 0.64;

    /**
     * The queue size.
     */
    private int queueSize = DEFAULT_QUEUE_SIZE;

    /**
     * The progress listener.
     */
    private ItemScorer progressListener;
        
    /**
     * Set of road segment buffers.
     */
    private CameraGeometry[] buffers = new CameraGeometry[BUFFER_COUNT];

    /**
     * Returns the road segment buffer by index.
     *
     * @param bufferIndex The index of the buffer.
     * @return The road segment buffer, which may be a null reference.
     */
    public CameraGeometry getBuffer(byte bufferIndex) {
        CameraGeometry buffer = null;
        // Any index outside 0 to 5, negative included, yields null rather than an exception. A
        // slot in range that has not been filled also yields null, so the return value alone
        // cannot tell the two cases apart.
        if (bufferIndex >= 0 && bufferIndex < BUFFER_COUNT) {
            buffer = buffers[bufferIndex];
        }
        return buffer;
    }
    
    /**
     * Creates road segment buffer.
     *
     * @param bufferIndex The index of the road segment buffer.
     * @return The newly created road segment buffer.
     */
    public CameraGeometry createBuffer(byte bufferIndex) {
        CameraGeometry buffer = null;
        // Out-of-range indices, negative bytes included, skip construction entirely. They return
        // null without touching any slot. The valid range is 0 to BUFFER_COUNT - 1, that is 0 to
        // 5.
        if (bufferIndex >= 0 && bufferIndex < BUFFER_COUNT) {
            int width = 0;
            // Indices 0, 2 and 4 use nearDistance as the width, 1 and 3 use midDistance, and index
            // 5 falls to the default with width 0. With the defaults, index 0 builds
            // CameraGeometry(250, 1500, 45) and index 1 builds CameraGeometry(400, 1500, 45). The
            // case labels are byte constants, so they must stay compile-time constants for this
            // switch to compile.
            switch (bufferIndex) {
            case BUFFER_INDEX_0:
                width = nearDistance;
                break;
            case BUFFER_INDEX_1:
                width = midDistance;
                break;
            case BUFFER_INDEX_2:
                width = nearDistance;
                break;
            case BUFFER_INDEX_3:
                width = midDistance;
                break;
            case BUFFER_INDEX_4:
                width = nearDistance;
                break;
            default:
                // BUFFER_INDEX_5 lands here with width 0. If CameraGeometry rejects that with
                // IllegalArgumentException, slot 5 stays empty and the call returns null.
                width = 0;
                break;
            }
            // If the constructor rejects its arguments with IllegalArgumentException, buffer stays
            // null. The method then returns null and the slot keeps whatever it held. Other
            // exception types are not caught and propagate to the caller.
            try {
            	// The height is always farDistance, whatever the index. screenDensity is held as a
            	// double but is only set from an int, by its initializer or setScreenDensity, so
            	// this cast loses nothing for such values. The default passes as 45.
            	buffer = new CameraGeometry(width, farDistance, (int) screenDensity);
            } catch (IllegalArgumentException e) {
                // invalid parameters leave the buffer unset
            }
            // An occupied slot is never replaced here; only an empty slot takes the new buffer.
            // The freshly built buffer is returned either way. So after a second call for the same
            // index, the caller holds an object that getBuffer does not return. To replace a slot,
            // clear or overwrite it with setBuffer first.
            if (buffers[bufferIndex] == null && buffer != null) {
                buffers[bufferIndex] = buffer;
            }
        }
        return buffer;
    }

    /**
     * Sets current screen dimensions of the map screen.
     *
     * @param width New screen's width in pixels.
     * @param height New screen's height in pixels.
     */
    public void setScreenDimensions(int width, int height) {
        // Zero and negative sizes are rejected before any field changes, so a failed call leaves
        // the previous dimensions intact. The same message is logged and then carried by the
        // exception.
        if (width <= 0 || height <= 0) {
            String message =
                "Wrong screen dimensions set. "
                    + "ScreenWidth=" + width
                    + " ScreenHeight=" + height;
            DebugLog3.logObjectBit10Level1(message);
            throw new IllegalArgumentException(message);
        }
        DebugLog3.logMessage("Screen dimensions updated. width=" + width + " height=" + height);
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Gets the extrapolation radius.
     *
     * @return The extrapolation radius.
     */
    public double getExtrapolationRadius() {
    	return extrapolationRadius;
    }

    /**
     * Returns the width of the map buffer.
     *
     * @return The map buffer width.
     */
    public int getBufferWidth() {
        return bufferWidth;
    }
    
    /**
     * Returns the height of the map buffer.
     *
     * @return The map buffer height.
     */
    public int getBufferHeight() {
        return bufferHeight;
    }

    /**
     * Gets the lane width.
     *
     * @return The lane width.
     */
	public double getLaneWidth() {
		return laneWidth;
	}
    
    /**
     * Gets the minimum off route distance.
     *
     * @return Minimum off route distance.
     */
    public double getOffRouteMinDistance() {
        return offRouteMinDistance;
    }

    /**
     * Gets the maximum off route distance.
     *
     * @return Maximum off route distance.
     */
    public double getOffRouteMaxDistance() {
        return offRouteMaxDistance;
    }

    /**
     * Gets the off route factor.
     *
     * @return The off route factor.
     */
    public double getOffRouteFactor() {
        return offRouteFactor;
    }

    /**
     * Gets the array of profiles for road class.
     *
     * @return Array of RoadClassProfile objects.
     */
    public RoadClassProfile[] getRoadClassProfiles() {
        // Returns ROAD_CLASS_PROFILES itself until setRoadClassProfiles replaces it, so mutating
        // an element alters the static defaults. The default array holds seven profiles.
        // setRoadClassProfiles accepts any array, null included, and this getter passes it back
        // unchanged.
        return roadClassProfiles;
    }

    /**
     * Sets the detail level of the lane information to default value.
     */
    public void setLaneLevelDefault() {
        // Restores DEFAULT_LANE_LEVEL, which is 2.
        this.laneLevel = DEFAULT_LANE_LEVEL;
    }
    
    /**
     * Sets the detail level of the lane information to maximum value.
     */
    public void setLaneLevelHigh() {
        // The high lane level reuses DEFAULT_NAVIGATION_LEVEL, which is 5, against a default lane
        // level of 2. It does not read the current navigationLevel, so setNavigationLevel has no
        // effect here.
        this.laneLevel = DEFAULT_NAVIGATION_LEVEL;
    }
    
    /**
     * Gets the detail level of the lane information.
     * @return The lane level.
     */
    public int getLaneLevel() {
        return laneLevel;
    }

    /**
     * Gets the number of alternative routes.
     * @return Count of alternative routes.
     */
    public int getAlternativeCount() {
        return alternativeCount;
    }

    /**
     * Gets the maximum route count.
     * @return Configured maximum route count.
     */
    public int getMaxRouteCount() {
        return maxRouteCount;
    }

    /**
     * Indicates whether speeding is enabled.
     * @return value {@code true} if speeding is enabled.
     */
    public boolean isSpeedingEnabledFlag() {
        // Returns the flag set by setSpeedingEnabled, which starts false. It is independent of
        // isSpeedingEnabled, which looks at navTrafficMode instead.
        return speedingEnabled;
    }

    /**
     * Gets the lane count.
     * @return The lane count.
     */
    public int getLaneCount() {
        // Starts at 5. Nothing ties it to maxLanes, which starts at 16, and setLaneCount stores
        // any int.
        return laneCount;
    }

    /**
     * Gets the arrival radius.
     * @return The arrival radius.
     */
    public double getArrivalRadius() {
        return arrivalRadius;
    }

    /**
     * Return the value of availability.
     *
     * @return The availability flag.
     */
    public boolean isAvailable() {
        // Reads availableFlag, which starts false and changes only through setAvailableFlag.
        return availableFlag;
    }
    
	/**
	 * Gets the A phonetics formats.
	 */
    public String[] getPhoneticsFormatsA() {
    	// Null until setPhoneticsFormatsA is called. It is separate from the comma-separated
    	// string returned by getSupportedPhoneticsFormats.
    	return phoneticsFormatsA;
    }

	/**
	 * Gets the B phonetics formats.
	 */
    public String[] getPhoneticsFormatsB() {
    	return phoneticsFormatsB;
    }
    
    /**
     * Gets the speed limit level.
     *
     * @return The speed limit level.
     */
    public int getSpeedLevelLimit() {
        return speedLevelLimit;
    }

    /**
     * Gets the speeding calculation ratio.
     *
     * @return The speed ratio.
     */
    public double getSpeedRatio() {
        return speedRatio;
    }

    /**
     * Gets the low speed limit.
     *
     * @return The low speed limit.
     */
    public double getLowSpeedLimit() {
        return lowSpeedLimit;
    }

    /**
     * Gets the high speed limit.
     *
     * @return The high speed limit.
     */
    public double getHighSpeedLimit() {
        // Both the low and the high speed limits start at 5.5. The setters store any value, so
        // nothing keeps the low limit at or below the high one.
        return highSpeedLimit;
    }

    /**
     * Gets the maximum age of cache.
     *
     * @return The maximum cache age.
     */
    public int getMaxCacheAge() {
        return maxCacheAge;
    }

    /**
     * Returns the version of the cache.
     *
     * @return the cache version.
     */
    public int getCacheVersion() {
        return cacheVersion;
    }

    /**
     * Gets the base speed limit.
     *
     * @return The base speed limit.
     */
    public double getSpeedLimitBase() {
        return speedLimitBase;
    }

    /**
     * Gets the segment limit.
     *
     * @return The segment limit.
     */
    public int getSegmentLimit() {
        return segmentLimit;
    }

    /**
     * Gets the maximum number of segments.
     *
     * @return The maximum number of segments.
     */
    public int getMaxSegments() {
        return maxSegments;
    }

    /**
     * Gets the maximum number of entries to keep.
     *
     * @return The maximum number of entries to keep.
     */
    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * Gets the maximum number of lanes.
     *
     * @return The maximum number of lanes.
     */
    public int getMaxLanes() {
        return maxLanes;
    }

    /**
     * Tells if the navigation traffic mode is {@link #NAV_TRAFFIC_FOR_NAVIGATION}.
     *
     * @return Whether the mode is for navigation.
     */
    public boolean isSpeedingEnabled() {
        // This reads navTrafficMode, not the speedingEnabled flag. It is true only when
        // navTrafficMode equals NAV_TRAFFIC_FOR_NAVIGATION (1). It is false for
        // NAV_TRAFFIC_FOR_ALERT_ONLY, NAV_TRAFFIC_NONE or any other value. With the default mode
        // it returns true.
        if (navTrafficMode == NavigationConfig.NAV_TRAFFIC_FOR_NAVIGATION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the lane delays.
     *
     * @return The lane delays.
     */
    public int[] getLaneDelays() {
        // By default this is the LANE_DELAYS array itself, so writing an element changes the
        // static default. Delays line up with getAvailableLanes by index: both defaults hold eight
        // entries, and "UT." at index 5 pairs with 45. setLaneDelays and setAvailableLanes each
        // replace one array without the other, so their lengths must be kept matched.
        return laneDelays;
    }

    /**
     * Collection of the lane prefixes.
     *
     * @return array of lane prefixes.
     */
    public String[] getAvailableLanes() {
        // By default this is the LANE_PREFIXES array itself, so writing an element changes the
        // static default. Index i here pairs with index i of getLaneDelays.
        return availableLanes;
    }

    /**
     * Gets the navigation level.
     *
     * @return The navigation level.
     */
    public int getNavigationLevel() {
        return navigationLevel;
    }

    /**
     * Gets the maximum speed ratio.
     *
     * @return The maximum speed ratio.
     */
    public double getMaxSpeedRatio() {
        return maxSpeedRatio;
    }

    /**
     * Gets the heading margin.
     *
     * @return The heading margin.
     */
    public double getHeadingMargin() {
        return headingMargin;
    }

    /**
     * Gets the margin allowed for the distance differences.
     *
     * @return The margin allowed for the distance differences.
     */
    public double getDistanceMargin() {
        return distanceMargin;
    }

    /**
     * Gets the maximum wait in milliseconds.
     *
     * @return The maximum wait.
     */
    public int getMaxWaitMs() {
        return maxWaitMs;
    }

    /**
     * Gets the repeat count.
     *
     * @return The repeat count.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Gets the minimum wait in milliseconds.
     *
     * @return The minimum wait.
     */
    public int getMinWaitMs() {
        return minWaitMs;
    }

    /**
     * Gets the extra distance.
     *
     * @return The extra distance.
     */
    public double getExtraDistance() {
        return extraDistance;
    }

    /**
     * Gets the walking distance.
     *
     * @return The walking distance.
     */
    public double getWalkingDistance() {
        return walkingDistance;
    }

    /**
     * Gets the arrival distance.
     *
     * @return The arrival distance.
     */
    public double getArrivalDistance() {
        return arrivalDistance;
    }

    /**
     * Gets the approach distance.
     *
     * @return The approach distance.
     */
    public double getApproachDistance() {
        return approachDistance;
    }

    /**
     * Gets the transit count.
     *
     * @return The transit count.
     */
    public int getTransitCount() {
        return transitCount;
    }

    /**
     * Gets the value for navigation traffic mode.
     * @return The value for navigation traffic mode.
     */
    public short getNavTrafficMode() {
        return navTrafficMode;
    }

    /**
     * Indicates whether announcements are enabled.
     *
     * @return Whether announcements are enabled.
     */
    public boolean isAnnounceEnabled() {
        return announceEnabled;
    }

    /**
     * Gets the speedFactor.
     *
     * @return The speedFactor.
     */
    public double getSpeedFactor() {
        return speedFactor;
    }

    /**
     * Gets the boolean indicator if transitEnabled.
     * @return transitEnabled value.
     */
    public boolean isTransitEnabled() {
        return transitEnabled;
    }

    /**
     * Gets the boolean indicator if transitFlag.
     * @return transitFlag value.
     */
    public boolean isTransitFlag() {
        return transitFlag;
    }
    
    /**
     * Gets the grid flag.
     *
     * @return The grid flag.
     */
    public boolean isGridFlag() {
        return gridFlag;
    }        

    /**
     * Gets cache timeout.
     *
     * @return the cache timeout.
     */
    public int getCacheTimeout() {
        // Starts at DEFAULT_MAX_CACHE_AGE (60), the same default as maxCacheAge. The two fields
        // then change independently, and setMaxCacheAge does not move this one.
        return cacheTimeout;
    }

    /**
     * Gets the line enabled flag.
     *
     * @return The line enabled flag.
     */
    public boolean isLineEnabled() {
        return lineEnabled;
    }

    /**
     * Gets the hold enabled flag.
     *
     * @return The value of the Hold flag.
     */
    public boolean isHoldEnabled() {
        return holdEnabled;
    }

    /**
     * Gets the queue size.
     *
     * @return the queue size.
     */
    public int getQueueSize() {
        return queueSize;
    }

    /**
     * Gets the current confidence factor.
     * @return current confidence factor.
     */
    public double getConfidenceFactor() {
        return confidenceFactor;
    }

    /**
     * Gets the progressListener.
     * @return the progressListener.
     */
    public ItemScorer getProgressListener() {
        return progressListener;
    }

	/**
	 * Starts false and changes only through setReroutingEnabled.
	 */
	public boolean isReroutingEnabled() {
		return reroutingEnabled;
	}
	
    /**
     * Gets the guidance enabled flag setting.
     * @return True if guidance is enabled. False otherwise.
     */
    public boolean isGuidanceEnabled() {
        return guidanceEnabled;
    }
    
    /**
     * Gets the voice enabled flag setting.
     * @return True if voice is enabled. False otherwise.
     */
    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * Gets the sound enabled setting.
     * @return True if sounds are enabled. False otherwise.
     */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    /**
     * The vibrate enabled flag setting.
     * @return true if vibration is enabled. False otherwise.
     */
    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }
    
    /**
     * Gets the gray flag.
     *
     * @return The gray flag.
     */
    public boolean isGrayFlag() {
        return grayFlag;
    }

    /**
     * Gets the screen density.
     *
     * @return The screen density.
     */
    public double getScreenDensity() {
        return screenDensity;
    }
    
    /**
     * Returns the near distance.
     *
     * @return The near distance.
     */
    public int getNearDistance() {
        return nearDistance;
    }
    
    /**
     * Returns the mid distance.
     *
     * @return The mid distance.
     */
    public int getMidDistance() {
        return midDistance;
    }
    
    /**
     * Returns the far distance.
     *
     * @return The far distance.
     */
    public int getFarDistance() {
        return farDistance;
    }

    /**
     * Gets the value of the alert count.
     *
     * @return The alert count.
     */
    public int getAlertCount() {
        return alertCount;
    }
    
    /**
     * Gets the alert angle.
     *
     * @return The alert angle.
     */
    public int getAlertAngle() {
        return alertAngle;
    }

    /**
     * Indicates whether alerts are enabled.
     *
     * @return Whether alerts are enabled.
     */
    public boolean isAlertEnabled() {
        return alertEnabled;
    }
    
    /**
     * Gets the maximum segment length.
     *
     * @return The maximum length.
     */
    public double getMaxSegmentLength() {
        return maxSegmentLength;
    }
    
    /**
     * Gets the look ahead distance.
     *
     * @return The look ahead distance.
     */
    public int getLookaheadDistance() {
        return lookaheadDistance;
    }
    
    /**
     * Gets the look ahead angle.
     *
     * @return The look ahead angle.
     */
    public int getLookaheadAngle() {
        return lookaheadAngle;
    }
    
    /**
     * Gets the queue limit value.
     *
     * @return The queue limit.
     */
    public int getQueueLimit() {
        return queueLimit;
    }

    /**
     * Gets the step Limit.
     *
     * @return the step Limit.
     */
    public int getStepLimit() {
        return stepLimit;
    }

    /**
     * Gets the step angle.
     *
     * @return the step Angle.
     */
    public int getStepAngle() {
        return stepAngle;
    }
    
    /**
     * Gets the step distance.
     *
     * @return the step distance.
     */
    public int getStepDistance() {
        return stepDistance;
    }
    
    /**
     * Gets the step count.
     *
     * @return the step count.
     */
    public int getStepCount() {
        return stepCount;

    }
    
    /**
     * Gets the via point radius.
     *
     * @return The via point radius.
     */
    public double getViaPointRadius() {
        return viaPointRadius;
    }
    
    /**
     * Gets the point count.
     *
     * @return The point count.
     */
    public int getPointCount() {
        return pointCount;
    }
    
    /**
     * Gets the bearing tolerance.
     *
     * @return The bearing tolerance.
     */
    public double getBearingTolerance() {
        return bearingTolerance;
    }

    /**
     * Gets the buffer flag.
     *
     * @return The buffer flag.
     */
    public boolean isBufferFlag() {
        return bufferFlag;
    }

    /**
     * Determines whether a route will be recalculated.
     *
     * @return Whether a route will be recalculated.
     */
    public boolean isRecalcEnabled() {
        return recalcEnabled;
    }

    /**
     * Gets the route cutoff distance.
     *
     * @return The route cutoff distance.
     */
    public double getRouteSizeLimit() {
        // Returns routeCutoffDistance, the value set by setRouteCutoffDistance. It starts at
        // DEFAULT_ROUTE_CUTOFF_DISTANCE.
        return routeCutoffDistance;
    }

    /**
     * Gets the history limit.
     *
     * @return The history limit.
     */
    public int getHistoryLimit() {
        return historyLimit;
    }
    
    /**
     * Gets the history window.
     *
     * @return The history window.
     */
    public int getHistoryWindow() {
        return historyWindow;
    }

    /**
     * Indicates if points are enabled.
     *
     * @return Whether points are enabled.
     */
    public boolean isPointsEnabled() {
        return pointsEnabled;
    }
    
    /**
     * Gets the points flag.
     *
     * @return The points flag.
     */
    public boolean isPointsFlag() {
        return pointsFlag;
    }

    /**
     * Gets the wait limit.
     *
     * @return The wait limit.
     */
    public int getWaitLimit() {
        return waitLimit;
    }

    /**
     * The cache timeout flag.
     */
    public boolean isCacheTimeoutEnabled() {
        return cacheTimeoutEnabled;
    }

    /**
     * Gets the hidden count.
     *
     * @return The hidden count.
     */
    public int getHiddenCount() {
        return hiddenCount;
    }

    /**
     * Gets the current speed level.
     * Default value is 0.
     *
     * @return the currentSpeedLevel.
     */
    public float getCurrentSpeedLevel() {
        // Starts at 0 and is stored by setCurrentSpeedLevel without any range check.
        return currentSpeedLevel;
    }
    
    /**
     * The minimum route length.
     */
    public double getMinRouteLength() {
        return minRouteLength;
    }
    
    /**
     * Gets the recent count.
     *
     * @return The recent count.
     */
    public int getRecentCount() {
        return recentCount;
    }
    
    /**
     * Returns the trailing distance.
     *
     * @return The trailing distance.
     */
    public double getTrailingDistance() {
        return trailingDistance;
    }
    
    /**
     * Whether debugging is enabled.
     *
     * @return True when debug mode is active, false otherwise.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }
        
    /**
     * Gets the keyword descriptions.
     *
     * @return The keyword descriptions.
     */
    public Hashtable getKeywordDescriptions() {
        // Returns the shared static Hashtable itself, so changes made through it alter the table
        // for all callers. Lookups for keys not listed return null. "SC." from the default lane
        // prefixes is one such key.
        return keywordDescriptions;
    }
    
    /**
     * Gets the short distance.
     *
     * @return the minimum speed (m/s) the guidance timing assumes.
     */
    public double getMinSpeed() {
        return shortDistance;
    }
    
    /**
     * Gets the offRouteThreshold, creating the default one when none is set.
     *
     * @return The offRouteThreshold.
     */
    public OffRouteThreshold getOffRouteThreshold() {
        // The thresholds are built on the first call and then reused. The same mutable object is
        // returned every time. Thresholds added through it therefore persist for all later callers
        // until setOffRouteMode replaces the object.
        if(offRouteThreshold == null) {
            // createOffRouteThreshold also assigns the field itself, so both assignments refer to
            // the same new object.
            offRouteThreshold = createOffRouteThreshold();
        }
        return offRouteThreshold;
    }

    /**
     * Gets a flag which whether enables traffic announcements or not.
     *
     * @return True if traffic announcements are enabled.
     */
    public boolean isTrafficAnnouncements() {
        return trafficAnnouncements;
    }
    
    /**
     * Gets the GPS accuracy.
     *
     * @return The GPS accuracy.
     */
    public double getGpsAccuracy() {
        return gpsAccuracy;
    }

    /**
     * The keepRoute flag setting.
     *
     * @return keepRoute value.
     */
    public boolean isKeepRoute() {
        return keepRouteFlag;
    }
    
    /**
     * Gets the keep distance.
     *
     * @return The keep distance.
     */
    public double getKeepDistanceValue() {
        // Reads keepDistance, which is set by setKeepDistance and starts at DEFAULT_KEEP_DISTANCE.
        return keepDistance;
    }
    
    /**
     * The maneuver look ahead distance.
     *
     * @return The maneuver look ahead distance.
     */
    public double getManeuverLookahead() {
        return maneuverLookahead;
    }
    
    /**
     * Gets the traffic flag.
     * By default value set to {@code false}.
     *
     * @return The traffic flag.
     */
    public boolean isTrafficFlag() {
        return trafficFlag;
    }
    
    /**
     * The lanes enabled flag.
     */
    public boolean isLanesEnabled() {
        return lanesEnabled;
    }

    /**
     * Gets the last History Buffer.
     *
     * @return the last history buffer.
     */
    public CameraGeometry getLastHistoryBuffer() {
        // This matches slot 4 only as long as that slot is not changed on its own.
        // setBuffer(BUFFER_INDEX_4, ...) writes the slot and leaves this field alone. So does
        // createBuffer(BUFFER_INDEX_4) when it fills an empty slot 4.
        return lastHistoryBuffer;
    }
    
    /**
     * Indication of Shortcut.
     *
     * @return true if Shortcut is enabled.
     */
    public boolean isShortcutEnabled() {
        return shortcutEnabled;
    }
    
    /**
     * Gets the route size.
     *
     * @return The route size.
     */
    public int getRouteSize() {
        return routeSize;
    }

    /**
     * Gets the navigation mode.
     *
     * @return The navigation mode.
     */
    public int getNavMode() {
        return navMode;
    }

    /**
     * Gets true if this is navigation mode three.
     *
     * @return True if this is the navigation mode three, false otherwise.
     */
    public boolean isNavModeThree() {
        // Compares against NAV_MODE_THREE, which is 3. setNavMode accepts any int, and any value
        // other than 1 or 3 makes both this and isNavModeOne false.
        return navMode == NavigationConfig.NAV_MODE_THREE;
    }

    /**
     * Gets true if this is navigation mode one.
     *
     * @return True if navigation mode is one, false otherwise.
     */
    public boolean isNavModeOne() {
        return navMode == NavigationConfig.NAV_MODE_ONE;
    }
    
    /**
     * Gets the route index.
     *
     * @return The route index.
     */
    public int getRouteIndex() {
        return routeIndex;
    }
    
    /**
     * Get the ratio of the route index to the route size.
     * @return 1.0 when the route size is zero.
     */
    public double getRouteProgress() {
        // A zero size returns 1.0 instead of dividing; the double division would otherwise give
        // NaN or Infinity. The cast makes the division floating-point, so routeIndex 3 with
        // routeSize 12 gives 0.25 rather than an integer 0. Nothing clamps the result: an index
        // beyond the size gives more than 1.0, and negative values pass straight through.
        if(routeSize == 0) {
            return 1.0;
        } else {
            return routeIndex / (double)routeSize;
        }
    }
    
    /**
     * Gets the size of a history.
     *
     * @return The size of a history.
     */
    public int getHistorySize() {
        return historySize;
    }
    
    /**
     * Get the capacity of a screen.
     *
     * @return The capacity of a screen.
     */
    public int getScreenCapacity() {
        return screenCapacity;
    }
    
    /**
     * Returns {@code true} if current screen dimensions imply landscape mode.
     */
    public boolean isScreenLandscape() {
        boolean landscape = false;
        // Both dimensions start at 0, and setScreenDimensions stores only positive values. So
        // before the first valid call this reports false. A square screen also reports false,
        // because width must exceed height.
        if(screenWidth > 0 && screenHeight > 0) {
            landscape = screenWidth > screenHeight;
        }
        return landscape;
    }
    
    /**
     * Return the value of cache enabledA.
     *
     * @return the value of cache enabledA.
     */
    public boolean isCacheEnabled() {
        // This reads cacheEnabledA, which is set by setCacheEnabledA and starts at DEFAULT_ENABLED
        // (true). The cacheEnabled field written by setCacheEnabled is read by isCacheEnabledFlag
        // instead.
        return cacheEnabledA;
    }
    
    /**
     * Gets the retry limit.
     *
     * @return The retry limit.
     */
    public int getRetryLimit() {
        // Starts at DEFAULT_CACHE_SIZE, which is 5, and changes only through setRetryLimit.
        return retryLimit;
    }
    
    /**
     * Gets the refresh interval.
     *
     * @return The refresh interval in milliseconds.
     */
    public long getRefreshIntervalMs() {
        return refreshIntervalMs;
    }
    
    /**
     * Gets the value of the timeout in milliseconds.
     *
     * @return The timeout in milliseconds.
     */
    public long getTimeoutMs() {
        return timeoutMs;
    }
    
    /**
     * Gets the retry count.
     *
     * @return The retry count.
     */
    public int getRetryCount() {
        return retryCount;
    }
    
    /**
     * Gets the search radius.
     *
     * @return The search radius.
     */
    public double getSearchRadius() {
        return searchRadius;
    }
    
    /**
     * Gets the maximum recalculation distance.
     *
     * @return The maximum recalculation distance.
     */
    public double getMaxRecalcDistance() {
        return maxRecalcDistance;
    }

    /**
     * Gets the cache enabled flag.
     *
     * @return The cache enabled flag.
     */
    public boolean isCacheEnabledFlag() {
        // Reads cacheEnabled, set by setCacheEnabled. It is independent of isCacheEnabled.
        return cacheEnabled;
    }
    
    /**
     * The traffic enabled.
     */
    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Whether extrapolation is enabled.
     *
     * @return True or false.
     */
    public boolean isExtrapolationEnabled() {
        return extrapolationEnabled;
    }

    /**
     * Gets the second availability flag.
     * @return availableFlagB value.
     */
    public boolean isAvailableFlag() {
        // This reads availableFlagB, which starts true and is set by setAvailableFlagB.
        // isAvailable reads the separate availableFlag, which starts false.
        return availableFlagB;
    }

    /**
     * Gets the lookup enabled flag.
     *
     * @return The boolean flag.
     */
    public boolean isLookupEnabled() {
        return lookupEnabled;
    }

    /**
     * Gets the visible count.
     * @return the count.
     */
    public int getVisibleCount() {
        return visibleCount;
    }
    
    /**
     * Sets the refresh interval.
     *
     * @param refreshIntervalMs New refresh interval in milliseconds.
     */
    public void setRefreshIntervalMs(long refreshIntervalMs) {
        // No check is made, so zero or negative intervals are stored as given. setTimeoutMs
        // behaves the same way.
        this.refreshIntervalMs = refreshIntervalMs;
    }
    
    /**
     * Sets new timeout value.
     *
     * @param timeoutMs New timeout value in milliseconds.
     */
    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
    
    /**
     * Sets maximum speed ratio.
     *
     * @param value The maximum speed ratio.
     */
    public void setMaxSpeedRatio(double value) {
        this.maxSpeedRatio = value;
    }
    
    /**
     * Sets heading margin.
     *
     * @param value The heading margin.
     */
    public void setHeadingMargin(double value) {
        this.headingMargin = value;
    }

    /**
     * Sets the margin allowed for the distance differences.
     *
     * @param value The margin allowed.
     */
    public void setDistanceMargin(double value) {
        this.distanceMargin = value;
    }
    
    /**
     * Sets the buffer by index.
     *
     * @param bufferIndex The index of the buffer.
     * @param buffer The road segment buffer to set.
     */
    public void setBuffer(byte bufferIndex, CameraGeometry buffer) {
        // Out-of-range indices are ignored silently. Unlike createBuffer, this overwrites an
        // occupied slot. Null is accepted and empties the slot, so a later createBuffer call can
        // fill it again. Writing index 4 here does not update lastHistoryBuffer.
        if (bufferIndex >= 0 && bufferIndex < BUFFER_COUNT) {
            buffers[bufferIndex] = buffer;
        }
    }
    
    /**
     * Sets the progressListener.
     *
     * @param value The progress listener.
     */
    public void setProgressListener(ItemScorer value) {
        this.progressListener = value;
    }
    
    /**
     * Sets the last History Buffer, also stored at buffer index 4.
     *
     * @param lastBufferP The value of buffer.
     */
    public void setLastHistoryBuffer(CameraGeometry lastBufferP) {
        // The history buffer is kept in two places, this field and slot 4 of buffers, and both are
        // written together here. A null argument clears both. Once slot 4 holds a buffer,
        // createBuffer(BUFFER_INDEX_4) no longer stores its result there.
        this.lastHistoryBuffer = lastBufferP;
        buffers[BUFFER_INDEX_4] = lastBufferP;
    }
    
    /**
     * Sets the available locales.
     *
     * @param availableLocales The value of the available locales.
     */
    public void setAvailableLocales(String[] availableLocales) {
        this.availableLocales = availableLocales;
    }
    
    /**
     * Sets the array of profiles for road class.
     *
     * @param profiles Array of RoadClassProfile objects for each road type.
     */
    public void setRoadClassProfiles(RoadClassProfile[] profiles) {
        roadClassProfiles = profiles;
    }
    
    /**
     * Sets the minimum off route distance.
     *
     * @param distance The minimum distance value.
     */
    public void setOffRouteMinDistance(double distance) {
        offRouteMinDistance = distance;
    }
    
    /**
     * Sets the maximum off route distance.
     *
     * @param distance The maximum off route distance.
     */
    public void setOffRouteMaxDistance(double distance) {
        offRouteMaxDistance = distance;
    }
    
    /**
     * Sets the off route factor.
     *
     * @param factor The off route factor.
     */
    public void setOffRouteFactor(double factor) {
        offRouteFactor = factor;
    }
    
    /**
     * Sets the arrival radius.
     *
     * @param threshold The arrival radius.
     */
    public void setArrivalDistance(double threshold) {
        // This writes arrivalRadius, which getArrivalRadius reads back. arrivalDistance and
        // getArrivalDistance are set by setArrivalThreshold instead.
        arrivalRadius = threshold;
    }
    
    /**
     * Sets the speeding calculation ratio.
     *
     * @param ratio The speed ratio.
     */
    public void setSpeedRatio(double ratio) {
        speedRatio = ratio;
    }
    
    /**
     * Sets the low speed limit.
     *
     * @param l The low speed limit.
     */
    public void setLowSpeedLimit(double l) {
        this.lowSpeedLimit = l;
    }
    
    /**
     * Sets the high speed limit.
     *
     * @param limit The high speed limit.
     */
    public void setHighSpeedLimit(double limit) {
        this.highSpeedLimit = limit;
    }
    
    /**
     * Sets the base speed limit.
     *
     * @param speedLimit The speed limit.
     */
    public void setSpeedLimitBase(double speedLimit) {
        speedLimitBase = speedLimit;
    }

    /**
     * Sets the lane width.
     *
     * @param width The lane width.
     */
    public void setLaneWidth(double width) {
        laneWidth = width;
    }
    
    /**
     * Sets a maximum route segment length.
     *
     * @param segmentLength Maximum route segment length.
     */
    public void setMaxSegmentLength(double segmentLength) {
        this.maxSegmentLength = segmentLength;
    }
    
    /**
     * Sets the via point radius.
     *
     * @param radius The via point radius.
     */
    public void setViaPointRadius(double radius) {
        viaPointRadius = radius;
    }
    
    /**
     * Sets the Bearing tolerance.
     *
     * @param valueAngle The bearing tolerance.
     */
    public void setBearingTolerance(double valueAngle) {
        bearingTolerance = valueAngle;
    }
    
    /**
     * Sets the route cutoff distance.
     *
     * @param distance The route cutoff distance.
     */
    public void setRouteCutoffDistance(double distance) {
        this.routeCutoffDistance = distance;
    }
    
    /**
     * Sets the approach distance.
     *
     * @param distance The approach distance.
     */
    public void setApproachDistance(double distance) {
        approachDistance = distance;
    }

    /**
     * Sets the arrival distance.
     *
     * @param threshold The arrival distance.
     */
    public void setArrivalThreshold(double threshold) {
        // This writes arrivalDistance, the value getArrivalDistance returns. arrivalRadius is left
        // alone.
        arrivalDistance = threshold;
    }
    
    /**
     * Sets the speedFactor.
     *
     * @param value Speed Factor value.
     */
    public void setSpeedFactor(double value) {
        speedFactor = value;
    }

    /**
     * Sets the confidenceFactor.
     * @param confidenceFactor confidence factor.
     */
    public void setConfidenceFactor(double confidenceFactor) {
        this.confidenceFactor = confidenceFactor;
    }

    /**
     * Sets the extrapolation radius.
     *
     * @param extraRadius The extrapolation radius.
     */
    public void setExtrapolationRadius(double extraRadius) {
        this.extrapolationRadius = extraRadius;
    }
    
    /**
     * Sets the search radius.
     *
     * @param value The search radius.
     */
    public void setMinSegmentLength(double value) {
        // This writes searchRadius, so the value is read back through getSearchRadius.
        this.searchRadius = value;
    }

    /**
     * Sets the maximum recalculation distance.
     *
     * @param maxRecalcDistance The maximum recalculation distance.
     */
    public void setMaxRecalcDistance(double maxRecalcDistance) {
        this.maxRecalcDistance = maxRecalcDistance;
    }
    
    /**
     * Sets the minimum route length.
     *
     * @param lengthThreshold The minimum route length.
     */
    public void setMinRouteLength(double lengthThreshold) {
        this.minRouteLength = lengthThreshold;
    }
    
    /**
     * Sets the trailing distance.
     *
     * @param trailingDistance The trailing distance.
     */
    public void setTrailingDistance(double trailingDistance) {
        this.trailingDistance = trailingDistance;
    }
    
    /**
     * Sets the short distance.
     *
     * @param d The short distance.
     */
    public void setShortDistance(double d) {
        this.shortDistance = d;
    }
    
    /**
     * Sets the GPS accuracy.
     *
     * @param gpsPrecisionP The GPS accuracy.
     */
    public void setGpsAccuracy(double gpsPrecisionP) {
        this.gpsAccuracy = gpsPrecisionP;
    }
    
    /**
     * Sets the keep distance.
     *
     * @param value Keep distance.
     */
    public void setKeepDistance(double value) {
        keepDistance = value;
    }
    
    /**
     * Sets the maneuver look ahead distance.
     *
     * @param lookaheadP The maneuver look ahead distance.
     */
    public void setManeuverLookahead(double lookaheadP) {
        this.maneuverLookahead = lookaheadP;
    }

    /**
     * Enables speeding.
     *
     * @param find Whether speeding is enabled.
     */
    public void setSpeedingEnabled(boolean find) {
        speedingEnabled = find;
    }

    /**
     * Sets the availability flag.
     *
     * @param availableFlagP The availability flag.
     */
    public void setAvailableFlag(boolean availableFlagP) {
        this.availableFlag = availableFlagP;
    }

    /**
     * Sets the alert enabled state.
     *
     * @param alertEnabledP True if alerts are enabled.  False otherwise.
     */
    public void setAlertEnabled(boolean alertEnabledP) {
        this.alertEnabled = alertEnabledP;
    }

    /**
     * Sets a flag that determines whether a route will be recalculated.
     *
     * @param value Whether a route will be recalculated.
     */
    public void setRecalcEnabled(boolean value) {
        recalcEnabled = value;
    }

    /**
     * Sets whether announcements are enabled.
     *
     * @param value Whether announcements are enabled.
     */
    public void setAnnounceEnabled(boolean value) {
        announceEnabled = value;
    }

    /**
     * Sets the transit enabled flag.
     *
     * @param value The transit enabled flag.
     */
    public void setTransitEnabled(boolean value) {
        transitEnabled = value;
    }

    /**
     * Sets the transit flag.
     *
     * @param value The transit flag.
     */
    public void setTransitFlag(boolean value) {
        transitFlag = value;
    }
    
    /**
     * Sets the grid flag.
     *
     * @param gradientFlag The grid flag.
     */
    public void setGridFlag(boolean gradientFlag) {
        this.gridFlag = gradientFlag;
    }

    /**
     * Sets the line enabled flag.
     *
     * @param isEnabled The line enabled flag.
     */
    public void setLineEnabled(boolean isEnabled) {
        this.lineEnabled = isEnabled;
    }

    /**
     * Sets the hold enabled flag.
     *
     * @param holdEnablingFlag The hold enabled flag.
     */
    public void setHoldEnabled(boolean holdEnablingFlag) {
        this.holdEnabled = holdEnablingFlag;
    }

    /**
     * Sets the reroutingEnabled flag.
     * 
     * @param newrerouting The rerouting flag.
     */
	public void setReroutingEnabled(boolean newrerouting) {
		this.reroutingEnabled = newrerouting;
	}
    
    /**
     * Sets the guidance flag. Default state is guidance is enabled.
     *
     * @param value The guidance flag value.
     */
    public void setGuidanceEnabled(boolean value) {
        this.guidanceEnabled = value;
    }
    
    /**
     * Sets the voice enabled flag setting.
     *
     * @param value The voice enabled flag setting.
     */
    public void setVoiceEnabled(boolean value) {
        this.voiceEnabled = value;
    }

    /**
     * Sets the sound enabled flag setting.
     *
     * @param value The sound enabled flag setting.
     */
    public void setSoundEnabled(boolean value) {
        this.soundEnabled = value;
    }
    
    /**
     * Sets the vibration enabled flag setting.
     *
     * @param value The vibration enabled flag setting.
     */
    public void setVibrateEnabled(boolean value) {
        this.vibrateEnabled = value;
    }

    /**
     * Sets the gray flag.
     *
     * @param angle The gray flag.
     */
    public void setGrayFlag(boolean angle) {
        this.grayFlag = angle;
    }
    
    /**
     * Sets the traffic flag.
     *
     * @param value The value of the traffic flag.
     */
    public void setTrafficFlag(boolean value) {
        this.trafficFlag = value;
    }
    
    /**
     * Sets the lanes enabled flag.
     *
     * @param aBoolean The lanes enabled flag.
     */
    public void setLanesEnabled(boolean aBoolean) {
        this.lanesEnabled = aBoolean;
    }
    
    /**
     * Enables or disables use of Shortcuts.
     *
     * @param isEnabled Whether shortcuts will be enabled.
     */
    public void setShortcutEnabled(boolean isEnabled) {
        this.shortcutEnabled = isEnabled;
    }
    
    /**
     * Sets the value of the cache enabledA.
     *
     * @param enabledB The value of the cache enabledA.
     */
    public void setCacheEnabledA(boolean enabledB) {
        this.cacheEnabledA = enabledB;
    }

    /**
     * Sets the cache enabled flag.
     *
     * @param enabled The cache enabled flag.
     */
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Sets the traffic enabled flag.
     * @param trafficEnabledLoc The boolean flag.
     */
    public void setTrafficEnabled(boolean trafficEnabledLoc) {
        this.trafficEnabled = trafficEnabledLoc;
    }
    
    /**
     * Sets the second availability flag.
     *
     * @param flag The boolean indicator.
     */
    public void setAvailableFlagB(boolean flag) {
        this.availableFlagB = flag;
    }
    
    /**
     * Sets the lookup enabled flag.
     *
     * @param enabled The boolean flag.
     */
    public void setLookupEnabled(boolean enabled) {
        this.lookupEnabled = enabled;
    }
    
    /**
     * Sets the cache timeout flag.
     *
     * @param value The cache timeout flag.
     */
    public void setCacheTimeoutEnabled(boolean value) {
        this.cacheTimeoutEnabled = value;
    }
    
    
    /**
     * Sets the debug flag.
     *
     * @param enabled True to show debug info, otherwise false.
     */
    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    /**
     * Sets the keepRoute.
     *
     * @param value The value for the keepRoute.
     */
    public void setKeepRouteFlag(boolean value) {
        this.keepRouteFlag = value;
    }
 
    /**
     * Sets the lane count.
     */
    public void setLaneCount(int laneCount) {
        this.laneCount = laneCount;
    }
    
    /**
     * Sets the speed level limit.
     */
    public void setSpeedLevelLimit(int speedLevelLimit) {
        this.speedLevelLimit = speedLevelLimit;
    }

    /**
     * Sets the navigation level.
     *
     * @param navigationLevel The navigation level.
     */
    public void setNavigationLevel(int navigationLevel) {
        this.navigationLevel = navigationLevel;
    }
    
    /**
     * Sets the maximum cache age.
     *
     * @param maxAge the max age.
     */
    public void setMaxCacheAge(int maxAge) {
        this.maxCacheAge = maxAge;
    }

    /**
     * Sets the version of the cache.
     *
     * @param version the cache version.
     */
    public void setCacheVersion(int version) {
        this.cacheVersion = version;
    }

    /**
     * Sets the segment limit.
     *
     * @param segmentLimit The segment limit.
     */
    public void setSegmentLimit(int segmentLimit) {
        this.segmentLimit = segmentLimit;
    }
    
    /**
     * Sets the maximum number of segments.
     *
     * @param maxSegments The maximum number of segments.
     */
	public void setMaxSegments(int maxSegments) {
		this.maxSegments = maxSegments;
	}
    
    /**
     * Sets maximum number of entries to keep.
     *
     * @param maxEntries Maximum number of entries.
     */
    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }
    
    /**
     * Sets the maximum number of lanes.
     *
     * @param maxLanes The maximum number of lanes.
     */
    public void setMaxLanes(int maxLanes) {
        this.maxLanes = maxLanes;
    }
    
    /**
     * Sets the screen density.
     *
     * @param density The screen density.
     */
    public void setScreenDensity(int density) {
        // The int is widened to double for storage, and createBuffer narrows it back with an int
        // cast, so a value set here round-trips exactly.
        this.screenDensity = density;
    }
    
    /**
     * Sets the near distance.
     *
     * @param nearDistance The near distance.
     */
    public void setNearDistance(int nearDistance) {
        this.nearDistance = nearDistance;
    }

    /**
     * Sets the mid distance.
     *
     * @param midDistance The mid distance.
     */
    public void setMidDistance(int midDistance) {
        this.midDistance = midDistance;
    }
    
    /**
     * Sets the far distance.
     *
     * @param farDistance The far distance.
     */
    public void setFarDistance(int farDistance) {
        this.farDistance = farDistance;
    }
    
    /**
     * Sets the alert count.
     *
     * @param alertCount value.
     */
    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }
    
    /**
     * Sets the alert angle.
     *
     * @param alertAngle The alert angle.
     */
    public void setAlertAngle(int alertAngle) {
        this.alertAngle = alertAngle;
    }
    
    /**
     * Sets the look ahead distance.
     *
     * @param lookaheadDistance The look ahead distance.
     */

    public void setLookaheadDistance(int lookaheadDistance) {
        this.lookaheadDistance = lookaheadDistance;
    }
    
    /**
     * Sets the look ahead angle.
     *
     * @param lookaheadAngle The look ahead angle.
     */
    public void setLookaheadAngle(int lookaheadAngle) {
        this.lookaheadAngle = lookaheadAngle;
    }
    
    /**
     * Sets the queue limit value.
     *
     * @param queueLimit The queue limit value.
     */
    public void setQueueLimit(int queueLimit) {
        this.queueLimit = queueLimit;
    }
    
    /**
     * Sets the step limit.
     *
     * @param stepLimit The step limit.
     */
    public void setStepLimit(int stepLimit) {
        this.stepLimit = stepLimit;
    }
    
    /**
     * Sets the step angle.
     *
     * @param stepAngle The step angle.
     */
    public void setStepAngle(int stepAngle) {
        this.stepAngle = stepAngle;
    }
    
    /**
     * Sets the step distance.
     *
     * @param stepDistance The step distance.
     */
    public void setStepDistance(int stepDistance) {
        this.stepDistance = stepDistance;
    }
    
    /**
     * Sets the step count.
     *
     * @param stepCount The step count.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Sets the point count.
     *
     * @param pointCounterP The point count.
     */
    public void setPointCount(int pointCounterP) {
        this.pointCount = pointCounterP;
    }
    
    /**
     * Sets the history limit.
     *
     * @param historyLimitP The history limit.
     */
    public void setHistoryLimit(int historyLimitP) {
        this.historyLimit = historyLimitP;
    }
    
    /**
     * Sets the history window.
     *
     * @param historyWindowP The history window.
     */
    public void setHistoryWindow(int historyWindowP) {
        this.historyWindow = historyWindowP;
    }
    
    /**
     * Sets the maximum value of the maxWaitMs.
     *
     * @param maxWaitMs The maximum value of the maxWaitMs.
     */
    public void setMaxWaitMs(int maxWaitMs) {
        this.maxWaitMs = maxWaitMs;
    }

    /**
     * Sets the number of alternative routes.
     *
     * @param alternativeCount Number of desired alternatives.
     */
    public void setAlternativeCount(int alternativeCount) {
        this.alternativeCount = alternativeCount;
    }
    
    /**
     * Sets the maximum route count.
     *
     * @param maxRouteCount Configured maximum route count.
     */
    public void setMaxRouteCount(int maxRouteCount) {
        this.maxRouteCount = maxRouteCount;
    }
    
    /**
     * Sets the keyword descriptions.
     *
     * @param keywords The keyword descriptions.
     */
    public void setKeywordDescriptions(Hashtable keywords) {
        // This writes the static field, so it changes the table seen by every caller. Passing null
        // makes getKeywordDescriptions return null afterwards.
        NavigationConfig.keywordDescriptions = keywords;
    }
    
    /**
     * Sets the lane delays configuration.
     *
     * @param delays The lane delays.
     */
    public void setLaneDelays(int[] delays) {
        this.laneDelays = delays;
    }
    
    /**
     * Sets the repeat count.
     *
     * @param repeatCountP The repeat count.
     */
    public void setRepeatCount(int repeatCountP) {
        this.repeatCount = repeatCountP;
    }

    /**
     * Sets the transit count.
     *
     * @param transitCount The transit count.
     */
    public void setTransitCount(int transitCount) {
        this.transitCount = transitCount;
    }

    /**
     * The cache timeout.
     *
     * @param cacheTimeout Cache timeout.
     */
    public void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    /**
     * The queue size.
     *
     * @param queueSize The queue size.
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * Sets the route size.
     *
     * @param value Route size.
     */
    public void setRouteSize(int value) {
        routeSize = value;
    }

    /**
     * Sets the navigation mode.
     *
     * @param anInt The navigation mode.
     */
    public void setNavMode(int anInt) {
        // There is no range check. Values outside the NAV_MODE_* constants are stored as given and
        // match neither isNavModeOne nor isNavModeThree.
        this.navMode = anInt;
    }

    /**
     * Sets the route index.
     *
     * @param value The route index.
     */
    public void setRouteIndex(int value) {
        routeIndex = value;
    }
    
    /**
     * Sets the history size.
     *
     * @param historySize The history size.
     */
    public void setHistorySize(int historySize) {
        this.historySize = historySize;
    }
    
    /**
     * Sets the screen capacity, never below zero.
     *
     * @param value The screen capacity.
     */
    public void setScreenCapacity(int value) {
        // Negative values are clamped to zero, so -5 stores 0. Zero and positive values are stored
        // unchanged.
        this.screenCapacity = Math.max(0, value);
    }
    
    /**
     * Sets the width of the map buffer.
     *
     * @param buffer Map buffer width.
     */
    public void setBufferWidth(int buffer) {
        this.bufferWidth = buffer;
    }
    
    /**
     * Sets the height of the map buffer.
     *
     * @param buffer Map buffer height.
     */
    public void setBufferHeight(int buffer) {
        this.bufferHeight = buffer;
    }
    
    /**
     * Sets the retry limit.
     *
     * @param value The retry limit.
     */
    public void setRetryLimit(int value) {
        this.retryLimit = value;
    }
    
    /**
     * Sets the retry count.
     *
     * @param count The retry count.
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Sets the visible count.
     * @param count the visible count.
     */
    public void setVisibleCount(int count) {
        this.visibleCount = count;
    }

    /**
     * Sets the hidden count.
     * @param fadeCounter The hidden count.
     */
    public void setHiddenCount(int fadeCounter) {
        this.hiddenCount = fadeCounter;
    }
    
    /**
     * Sets the recent count.
     * @param counter The recent count.
     */
    public void setRecentCount(int counter) {
        this.recentCount = counter;
    }

    
    /**
     * Any mode other than OFF_ROUTE_DETECTION_LEVEL_TIGHT restores the default thresholds. That
     * includes OFF_ROUTE_DETECTION_LEVEL_RELAXED and unknown values. Each call replaces the
     * object, so an OffRouteThreshold fetched earlier with getOffRouteThreshold is no longer the
     * one held here.
     */
    public void setOffRouteMode(int mode) {
        if (mode == OFF_ROUTE_DETECTION_LEVEL_TIGHT) {
            // The tight set keeps a max error radius of 55 but lowers the minimum to 30, against
            // 40 in the default set. It adds no distance thresholds, so its list is empty. Because
            // the field is now non-null, getOffRouteThreshold returns this object and does not
            // rebuild the defaults.
            offRouteThreshold = new OffRouteThreshold();
            offRouteThreshold.maxErrorRadius = 55;
            offRouteThreshold.minErrorRadius = 30;
        } else {
            offRouteThreshold = createOffRouteThreshold();
        }
    }

	/**
	 * Null until setAvailableLocales is called. The array is returned as stored.
	 */
	public String[] getAvailableLocales() {
		return availableLocales;
	}
	public boolean getExtrapolateToNextManeuver() {
		return extrapolateToNextManeuver;
	}
	public double getMinSpeedExtrapolationThreshold() {
		return minSpeedExtrapolationThreshold;
	}
	public short getNavTrafficFor() {
		return navTrafficFor;
	}
	public float getSpeedingWarningLevel() {
		return speedingWarningLevel;
	}
	/**
	 * Returns a single comma-separated string, by default "NT-SAMPA,IPA,X-SAMPA". Splitting it is
	 * left to the caller. It is held apart from the A and B format arrays.
	 */
	public String getSupportedPhoneticsFormats() {
		return supportedPhoneticsFormats;
	}
	public double getViaPointDetectionThreshold() {
		return viaPointDetectionThreshold;
	}
	/**
	 * There is no range check, so any short is stored, and only 1 makes isSpeedingEnabled true.
	 * navTrafficMode is also a public field and can change without passing through here.
	 * navTrafficFor is left untouched.
	 */
	public void setNavTrafficMode(short navTrafficMode) {
		this.navTrafficMode = navTrafficMode;
	}
	public boolean isSpeedingDisplayAlertEnabled() {
		return speedingDisplayAlertEnabled;
	}
	/**
	 * Stored without any range check, unlike setSpeedingWarningLevel.
	 */
	public void setCurrentSpeedLevel(float currentSpeedLevel) {
		this.currentSpeedLevel = currentSpeedLevel;
	}
	public void setAvailableLanes(String[] availableLanes) {
		this.availableLanes = availableLanes;
	}
	public void setPhoneticsFormatsA(String[] phoneticsFormatsA) {
		this.phoneticsFormatsA = phoneticsFormatsA;
	}
	public void setPhoneticsFormatsB(String[] phoneticsFormatsB) {
		this.phoneticsFormatsB = phoneticsFormatsB;
	}
	public void setExtrapolateToNextManeuver(final boolean extrapolateToNextManeuver) {
		this.extrapolateToNextManeuver = extrapolateToNextManeuver;
	}
    public void setExtrapolationEnabled(boolean extrapolationEnabled) {
        this.extrapolationEnabled = extrapolationEnabled;
    }
	/**
	 * Stored as given, with no lower bound checked. It starts at
	 * DEFAULT_MIN_SPEED_EXTRAPOLATION_THRESHOLD, which is 8.
	 */
	public void setMinSpeedExtrapolationThreshold(final double minSpeedInMeterPerSecondsExtrapolationThresholdP) {
		this.minSpeedExtrapolationThreshold = minSpeedInMeterPerSecondsExtrapolationThresholdP;
	}
	/**
	 * navTrafficFor and navTrafficMode both start at NAV_TRAFFIC_FOR_NAVIGATION but change
	 * independently. Setting this one does not affect isSpeedingEnabled.
	 */
	public void setNavTrafficFor(final short trafficAnnouncement) {
		this.navTrafficFor = trafficAnnouncement;
	}
	public void setSpeedingDisplayAlertEnabled(final boolean enabled) {
		speedingDisplayAlertEnabled = enabled;
	}
    public void setSpeedingWarningLevel(float speedingWarningLevel) {
    	// Only values below zero are rejected, so zero is accepted. NaN compares false against
    	// zero and therefore passes this check. When the exception is thrown, the previous level
    	// is kept.
    	if (speedingWarningLevel < 0) {
    		throw new IllegalArgumentException("Speeding warning level less zero.");
    	}
    	this.speedingWarningLevel = speedingWarningLevel;
    }
	public void setSupportedPhoneticsFormats(final String supportedPhoneticsFormats) {
		this.supportedPhoneticsFormats = supportedPhoneticsFormats;
	}
	/**
	 * Only trafficAnnouncements changes here, and it starts false. trafficEnabled, trafficFlag and
	 * navTrafficMode each have their own setters.
	 */
	public void setTrafficAnnouncements(final boolean enabled) {
		trafficAnnouncements = enabled;
	}
	/**
	 * Sets the via point detection threshold; zero leaves it unchanged.
	 */
	public void setViaPointDetectionThreshold(final double radius) {
		// Zero leaves the threshold at its current setting, which is 50.0 by default. Negative
		// values are stored as given. Since -0.0 != 0 is false in Java, negative zero is ignored
		// as well.
		if (radius != 0) {
			this.viaPointDetectionThreshold = radius;
		}
	}
	private boolean metric;
	private boolean alternateUnits;
	private boolean speedLimitAlertEnabled;
	private boolean schoolZoneAlertEnabled;
	private int offRouteIgnoreCount = 2;
	private boolean speedLimitSignEnabled;
	private boolean sarEnabled;
	private boolean navigationEnabled;
	private int positionUpdateRate;
	private int downloadId;
	private int speedLimitAlertTone;
	private int schoolZoneAlertTone;
	private double speedThresholdForGpsHeading = 2.5;
	public boolean isMetric() {
		return metric;
	}
	public void setMetric(boolean metric) {
		this.metric = metric;
	}
	public void setAlternateUnits(boolean alternateUnits) {
		this.alternateUnits = alternateUnits;
	}
	/** Route options' pedestrian mode (RouteRequest, NavigationImpl). */
	public void setPedestrian(boolean pedestrian) {
		this.pedestrian = pedestrian;
	}
	private boolean pedestrian;
	/** The speed limit crossed audio alert (Preferences' speed limit alert). */
	public boolean isSpeedLimitAlertEnabled() {
		return speedLimitAlertEnabled;
	}
	public void setSpeedLimitAlertEnabled(boolean enabled) {
		speedLimitAlertEnabled = enabled;
	}
	/** The speed limit hot zone (school zone) audio alert. */
	public boolean isSchoolZoneAlertEnabled() {
		return schoolZoneAlertEnabled;
	}
	public void setSchoolZoneAlertEnabled(boolean enabled) {
		schoolZoneAlertEnabled = enabled;
	}
	/** Whether speed limit sign images are shown. */
	public boolean isSpeedLimitSignEnabled() {
		return speedLimitSignEnabled;
	}
	public void setSpeedLimitSignEnabled(boolean enabled) {
		speedLimitSignEnabled = enabled;
	}
	/** Warning type (0 or 1, SpeedLimitRegion) of the speeding (crossed) alert. */
	public int getSpeedLimitAlertTone() {
		return speedLimitAlertTone;
	}
	public void setSpeedLimitAlertTone(int tone) {
		speedLimitAlertTone = tone;
	}
	/** Warning type (0 or 1) of the hot zone (school zone) alert. */
	public int getSchoolZoneAlertTone() {
		return schoolZoneAlertTone;
	}
	public void setSchoolZoneAlertTone(int tone) {
		schoolZoneAlertTone = tone;
	}
	/** Off-route (and wrong-way) fixes ignored after the initial match before a recalculation. */
	public int getRecalcLimit() {
		return offRouteIgnoreCount;
	}
	public void setOffRouteIgnoreCount(int count) {
		offRouteIgnoreCount = count;
	}
	/** Below this speed (m/s) a fix's heading is not trusted. */
	public double getSpeedThresholdForGpsHeading() {
		return speedThresholdForGpsHeading;
	}
	public void setSpeedThresholdForGpsHeading(double speed) {
		speedThresholdForGpsHeading = speed;
	}
	/** Realistic signs (SAR) wanted; NavigationImpl turns it off for trips built from positions. */
	public void setSarEnabled(boolean enabled) {
		sarEnabled = enabled;
	}
	public void setNavigationEnabled(boolean enabled) {
		navigationEnabled = enabled;
	}
	public void setPositionUpdateRate(int rate) {
		positionUpdateRate = rate;
	}
	public void setDownloadId(int id) {
		downloadId = id;
	}
}
