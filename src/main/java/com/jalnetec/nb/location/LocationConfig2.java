package com.jalnetec.nb.location;

import com.jalnetec.nb.NavComponent;

import evridor.sdk.LocationProvider;
import evridor.sdk.NavContext;

/**
 * Process-wide location settings. Every int timing setting stores zero to mean "use the default".
 * Its getter returns the matching DEFAULT_ constant for any value that is not positive.
 */
public class LocationConfig2  implements NavComponent
{
    /**
     * Only one instance is shared. It is cleared by onNotify(1), and the next getInstance call
     * rebuilds it.
     */
    private static LocationConfig2 sInstance;

    // Default values for settings
    private final static float DEFAULT_ACCURACY_THRESHOLD = (float) 5.50; // Meters

    private final static int DEFAULT_MAX_WIFI_AGE = 10000; // Milliseconds
    private final static int DEFAULT_NETWORK_LOCATION_TIMEOUT = 30000; // Milliseconds
    private final static int DEFAULT_WIFI_NETWORK_SCAN_TIMEOUT = 6000; // Milliseconds
    private final static int DEFAULT_MAX_FAST_SGPS_AGE = 15000; // Milliseconds
    private final static int DEFAULT_MAX_NORMAL_SGPS_AGE = 2000; // Milliseconds
    private final static int DEFAULT_FAST_SGPS_FIX_TIMEOUT = 1000; // Milliseconds
    private final static int DEFAULT_NORMAL_SGPS_FIX_TIMEOUT = 8000; // Milliseconds
    private final static int DEFAULT_ACCURATE_SGPS_FIX_TIMEOUT = 120000; // Milliseconds
    private final static int DEFAULT_CELL_ID_REQUEST_TIMER = 15000; // Milliseconds
    private final static int DEFAULT_WIFI_SCAN_TIMER = 15000; // Milliseconds
    private final static int DEFAULT_WARMUP_FIX_TIMEOUT = 180000; // Milliseconds

    private String apiKey;

    // LocationTK settings; zero means the default is used
    private int maxWiFiAge = 0;
    private int networkLocationTimeout = 0;
    private int wiFiNetworkScanTimeout = 0;
    private int maxFastSGPSAge = 0;
    private int maxNormalSGPSAge = 0;
    private int fastSGPSFixTimeout = 0;
    private int normalSGPSFixTimeout = 0;
    private int accurateSGPSFixTimeout = 0;
    private int cellIDRequestTimer = 0;
    private int wiFiScanTimer = 0;
    private int warmupFixTimeout = 0;

    // LTK settings
    private boolean emulationMode = false;
    private String locationFilename = "";
    private boolean roaming = false;
    private int emuPlayStart = 0;
    private boolean warmUpFix = true;
    private boolean collectWiFiProbes = false;
    protected LocationProvider mAGPSProvider = null;
    private boolean useOwnNetworkLocation = true;
    private boolean allowMockLocation = false;
    /**
     * Zero may be stored here, but getAccuracyThreshold reports 5.5 in its place.
     */
    private float accuracyThreshold = DEFAULT_ACCURACY_THRESHOLD;
    private boolean loopMode = true;

    protected LocationConfig2() {
        this(null);
    }

    /**
     * The defaults are reset first so the copied values overwrite them. Values are copied through
     * the getters, so unset values arrive already resolved. For example, a source with maxWiFiAge
     * 0 reads as 10000, and the copy stores 10000 explicitly. The accuracy threshold is not among
     * the copied settings.
     */
    LocationConfig2(LocationConfig2 setting) {
        initDefaults();
        if (null != setting) {
            setMaxWiFiAge(setting.getMaxWiFiAge());
            setNetworkLocationTimeout(setting.getNetworkLocationTimeout());
            setWiFiNetworkScanTimeout(setting.getWiFiNetworkScanTimeout());
            setMaxFastSGPSAge(setting.getMaxFastSGPSAge());
            setMaxNormalSGPSAge(setting.getMaxNormalSGPSAge());
            setFastSGPSFixTimeout(setting.getFastSGPSFixTimeout());
            setNormalSGPSFixTimeout(setting.getNormalSGPSFixTimeout());
            setAccurateSGPSFixTimeout(setting.getAccurateSGPSFixTimeout());
            setCellIDRequestTimer(setting.getCellIDRequestTimer());
            setWiFiScanTimer(setting.getwiFiScanTimer());
            setWarmupFixTimeout(setting.getWarmupFixTimeout());
            setEmulationMode(setting.isEmulationMode());
            setLocationFilename(setting.getLocationFilename());
            setRoaming(setting.isRoaming());
            setEmuPlayStart(setting.getEmuPlayStart());
            setWarmUpFix(setting.isWarmUpFix());
            // The getter reports false whenever feature flag 42 is enabled, so the copy can store
            // false even if the source flag is true.
            setCollectWiFiProbes(setting.getCollectWiFiProbes());
            // The provider reference is shared with the source, not duplicated.
            setAlternateGPSLocationProvider(setting.getAlternateGPSLocationProvider());
            setUseOwnNetworkLocation(setting.getUseOwnNetworkLocation());
            setAllowMockLocation(setting.getAllowMockLocation());
            setAPIKey(setting.getAPIKey());
            setLoopMode(setting.isLoopMode());
        }
    }

    /**
     * Get a default instance of LocationConfig2 class
     * @return a LocationConfig instance which uses the default LocationConfig settings.
     */
    public static LocationConfig2 getDefaultInstance() {
        return getInstance(null);
    }

    /**
	 * Get the LocationConfig instance constructed by the input LocationConfig2
	 * object.
	 * 
	 * @param setting
	 *            - LocationConfig2 object
	 * @return the LocationConfig instance
	 */
    public static LocationConfig2 getInstance(LocationConfig2 setting) {
        // The setting argument is used only when no instance exists. Later calls return the
        // existing instance and ignore it.
        if (sInstance == null) {
            sInstance = new LocationConfig2(setting);

            // Runs after the instance is assigned, so the value passed is never null.
            NavContext.getInstance().notifyEvent(sInstance);
        }
        return sInstance;
    }

    // Resets the roaming, emulation and alternate provider settings
    private void initDefaults() {
        roaming = false;
        emuPlayStart = 0;
        locationFilename = "";
        roaming = false;
        mAGPSProvider = null;
    }

    public float getAccuracyThreshold() {
        // A zero threshold falls back to the default, for example 0 reads as 5.5.
        if (accuracyThreshold > 0)
            return accuracyThreshold;
        else
            return DEFAULT_ACCURACY_THRESHOLD;
    }

    @Override
    public void onNotify(short event) {
        // Event 1 drops the shared instance. Any reference already obtained keeps working, but
        // getInstance will build a fresh one with default or newly supplied settings.
        switch (event) {
        case 1:
            sInstance = null;
            break;
        }
    }

    /**
     * Get the API key needed for the Network Location Provider.
     * 
     * @return current set API key.
     */
    public String getAPIKey() {
        return apiKey;
    }

	/**
	 * Gets the Accurate SGPS Fix Timeout in milliseconds.
	 * 
	 * @return the Accurate SGPS Fix Timeout setting.
	 */
    public int getAccurateSGPSFixTimeout() {
        if (accurateSGPSFixTimeout > 0)
            return accurateSGPSFixTimeout;
        else
            return DEFAULT_ACCURATE_SGPS_FIX_TIMEOUT;
    }

    /**
     * Get the flag indicating whether allow the mock position for Sensor
     * location provider.
     * 
     * @return The flag indicating whether allow the mock position for Sensor
     *         location provider.
     */
    public boolean getAllowMockLocation() {
        return allowMockLocation;
    }

    /**
     * Get the Alternate GPS location provider.
     * 
     * @return alternate GPS provider
     * @see LocationProvider
     */
    public LocationProvider getAlternateGPSLocationProvider() {
        return mAGPSProvider;
    }

	/**
	 * Gets the Cell ID Request Timer in milliseconds.
	 * 
	 * @return the Cell ID Request Timer setting.
	 */
    public int getCellIDRequestTimer() {
        if (cellIDRequestTimer > 0)
            return cellIDRequestTimer;
        else
            return DEFAULT_CELL_ID_REQUEST_TIMER;
    }

    /**
	 * Gets the flag to collect WiFi probes
	 * 
	 * @return boolean flag
	 */
    public boolean getCollectWiFiProbes() {
        // An enabled flag 42 overrides the stored value.
        if(NavContext.getInstance().isEnabled(42))
            return false;
        else
            return collectWiFiProbes;
    }

    /**
     * Gets how many seconds to offset the playback position in location file, if
     * using a location file for position simulation.
     * 
     * @return the Location file play start offset setting.
     */
    public int getEmuPlayStart() {
        return emuPlayStart;
    }

	/**
	 * Gets the Fast SGPS Fix Timeout in milliseconds.
	 * 
	 * @return the Fast SGPS Fix Timeout setting.
	 */
    public int getFastSGPSFixTimeout() {
        if (fastSGPSFixTimeout > 0)
            return fastSGPSFixTimeout;
        else
            return DEFAULT_FAST_SGPS_FIX_TIMEOUT;
    }

	/**
	 * Gets the filename of a location file, if using a location file for
	 * position simulation.
	 * 
	 * @return the Location filename setting.
	 */
    public String getLocationFilename() {
        return locationFilename;
    }

	/**
	 * Gets the Max Fast SGPS Age in milliseconds.
	 * 
	 * @return the Max Fast SGPS Age setting.
	 */
    public int getMaxFastSGPSAge() {
        if (maxFastSGPSAge > 0)
            return maxFastSGPSAge;
        else
            return DEFAULT_MAX_FAST_SGPS_AGE;
    }

	/**
	 * Gets the Max Normal SGPS Age in milliseconds.
	 * 
	 * @return the Max Normal SGPS Age setting.
	 */
    public int getMaxNormalSGPSAge() {
        if (maxNormalSGPSAge > 0)
            return maxNormalSGPSAge;
        else
            return DEFAULT_MAX_NORMAL_SGPS_AGE;
    }

	/**
	 * Gets the Maximum Wi-Fi Age in milliseconds.
	 * 
	 * @return the Max Wi-Fi Age setting.
	 */
    public int getMaxWiFiAge() {
        if (maxWiFiAge > 0)
            return maxWiFiAge;
        else
            return DEFAULT_MAX_WIFI_AGE;
    }

	/**
	 * Gets the Network Location Timeout in milliseconds.
	 * 
	 * @return the Network Location Timeout setting.
	 */
    public int getNetworkLocationTimeout() {
        if (networkLocationTimeout > 0)
            return networkLocationTimeout;
        else
            return DEFAULT_NETWORK_LOCATION_TIMEOUT;
    }

    /**
	 * Gets the Normal SGPS Fix Timeout in milliseconds.
	 * 
	 * @return the Normal SGPS Fix Timeout setting.
	 */
    public int getNormalSGPSFixTimeout() {
        if (normalSGPSFixTimeout > 0)
            return normalSGPSFixTimeout;
        else
            return DEFAULT_NORMAL_SGPS_FIX_TIMEOUT;
    }

    /**
     * Get the flag indicating whether use the embedded network location
     * provider.
     * 
     * @return the flag indicating whether use the embedded network location
     *         provider
     */
    public boolean getUseOwnNetworkLocation() {
        return useOwnNetworkLocation;
    }

	/**
	 * Gets the the warm-up fix timeout in milliseconds.
	 * 
	 * @return the warm-up fix timeout.
	 */
    public int getWarmupFixTimeout() {
        if (warmupFixTimeout > 0)
            return warmupFixTimeout;
        else
            return DEFAULT_WARMUP_FIX_TIMEOUT;
    }

    /**
	 * Gets the Wi-Fi Network Scan Timeout in milliseconds.
	 * 
	 * @return the Wi-Fi Network Scan Timeout setting.
	 */
    public int getWiFiNetworkScanTimeout() {
        if (wiFiNetworkScanTimeout > 0)
            return wiFiNetworkScanTimeout;
        else
            return DEFAULT_WIFI_NETWORK_SCAN_TIMEOUT;
    }

    /**
	 * Gets the Wi-Fi Scan Timer in milliseconds.
	 * 
	 * @return the Wi-Fi Scan Timer setting.
	 */
    public int getwiFiScanTimer() {
        if (wiFiScanTimer > 0)
            return wiFiScanTimer;
        else
            return DEFAULT_WIFI_SCAN_TIMER;
    }

    /**
     * Set the accuracy threshold, in meters. Negative values restore the
     * default.
     * 
     * @param accuracyMeter
     *            the accuracy threshold, in meters.
     */
    public void setAccuracyThreshold(float accuracyMeter) {
        // Zero is kept as given, but getAccuracyThreshold still reads it back as the default. A
        // negative value is replaced by 5.5.
        if (accuracyMeter >= 0)
            this.accuracyThreshold = accuracyMeter;
        else
            this.accuracyThreshold = DEFAULT_ACCURACY_THRESHOLD;
    }

	/**
	 * Gets if using a location file for position simulation.
	 * 
	 * @return true if using a location file for position simulation.
	 */
    public boolean isEmulationMode() {
        return emulationMode;
    }

	/**
	 * Gets if looping to the beginning when the end of the location file is
	 * reached.
	 * 
	 * @return true if looping to the beginning when the end of the location
	 *         file
	 */
    public boolean isLoopMode() {
        return loopMode;
    }

    /**
	 * Gets if roaming is supported.
	 * 
	 * @return true if roaming is supported.
	 */
    public boolean isRoaming() {
        return roaming;
    }

    /**
     * Gets if a warm-up fix is requested.
     * 
     * @return true if a warm-up fix is requested.
     */
    public boolean isWarmUpFix() {
        return warmUpFix;
    }

    /**
     * Set the API key needed for the Network Location Provider.
     * 
     * @param key
     *            API key
     */
    public void setAPIKey(String key) {
        apiKey = key;
    }

	/**
	 * Sets the Accurate SGPS Fix Timeout in milliseconds.
	 * 
	 * @param accurateSGPSFixTimeout
	 *            The Accurate SGPS Fix Timeout setting.
	 */
    public void setAccurateSGPSFixTimeout(int accurateSGPSFixTimeout) {
        // Stored as given. Zero or a negative value makes the getter return the default, for
        // example 120000.
        this.accurateSGPSFixTimeout = accurateSGPSFixTimeout;
    }

    /**
     * Set the flag whether allow mock position for sensor location provider.
     * 
     * @param allowMock
     *            Mock location allowed flag
     */
    public void setAllowMockLocation(boolean allowMock) {
        allowMockLocation = allowMock;
    }

    /**
     * Set the Alternate GPS location provider.
     * 
     * @param provider
     *            alternate GPS provider
     * @see LocationProvider
     */
    public void setAlternateGPSLocationProvider(LocationProvider provider) {
        mAGPSProvider = provider;
    }

	/**
	 * Sets the Cell ID Request Timer in milliseconds.
	 * 
	 * @param cellIDRequestTimer
	 *            The Cell ID Request Timer setting.
	 */
    public void setCellIDRequestTimer(int cellIDRequestTimer) {
        this.cellIDRequestTimer = cellIDRequestTimer;
    }

	/**
	 * Sets the flag to collect WiFi probes
	 * 
	 * @param collectProbes
	 *            the flag to collect WiFi probes
	 */
    public void setCollectWiFiProbes(boolean collectProbes) {
        collectWiFiProbes = collectProbes;
    }

	/**
	 * Sets how many seconds to offset the playback position in location file, if
	 * using a location file for position simulation.
	 * 
	 * @param emuPlayStart
	 *            the Location file play start offset setting.
	 */
    public void setEmuPlayStart(int emuPlayStart) {
        this.emuPlayStart = emuPlayStart;
    }

	/**
	 * Sets if using a location file for position simulation.
	 * 
	 * @param emulationMode
	 *            if using a location file for position simulation.
	 */
    public void setEmulationMode(boolean emulationMode) {
        this.emulationMode = emulationMode;
    }

    /**
     * Sets the Fast SGPS Fix Timeout in milliseconds.
     * 
     * @param fastSGPSFixTimeout
     *            The Fast SGPS Fix Timeout setting.
     */
    public void setFastSGPSFixTimeout(int fastSGPSFixTimeout) {
        this.fastSGPSFixTimeout = fastSGPSFixTimeout;
    }

    /**
     * Sets the filename of a location file, if using a location file for
     * position simulation.
     * 
     * @param locationFilename
     *            the Location filename setting.
     */
    public void setLocationFilename(String locationFilename) {
        // Null is turned into an empty string, so getLocationFilename never returns null.
        // AbstractLocationProvider.getInstance relies on this when it calls equals on the result.
        if (locationFilename == null)
            this.locationFilename = "";
        else
            this.locationFilename = locationFilename;
    }

    /**
     * Sets whether looping to the beginning when the end of the location file
     * is reached.
     * 
     * @param loopMode
     *            true for loop mode; false otherwise
     */
    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

	/**
	 * Sets the Max Fast SGPS Age in milliseconds.
	 * 
	 * @param maxFastSGPSAge
	 *            The Max Fast SGPS Age setting.
	 */
    public void setMaxFastSGPSAge(int maxFastSGPSAge) {
        this.maxFastSGPSAge = maxFastSGPSAge;
    }

    /**
     * Sets the Max Normal SGPS Age in milliseconds.
     * 
     * @param maxNormalSGPSAge
     *            The Max Normal SGPS Age setting.
     */
    public void setMaxNormalSGPSAge(int maxNormalSGPSAge) {
        this.maxNormalSGPSAge = maxNormalSGPSAge;
    }

	/**
	 * Sets the Maximum Wi-Fi Age in milliseconds.
	 * 
	 * @param maxWiFiAge
	 *            The Max Wi-Fi Age setting.
	 */
    public void setMaxWiFiAge(int maxWiFiAge) {
        // A zero or negative value is stored unchanged, and the getter then reports 10000.
        this.maxWiFiAge = maxWiFiAge;
    }

    /**
     * Sets the Network Location Timeout in milliseconds.
     * 
     * @param networkLocationTimeout
     *            The Network Location Timeout setting.
     */
    public void setNetworkLocationTimeout(int networkLocationTimeout) {
        this.networkLocationTimeout = networkLocationTimeout;
    }

    /**
     * Sets the Normal SGPS Fix Timeout in milliseconds.
     * 
     * @param normalSGPSFixTimeout
     *            The Normal SGPS Fix Timeout setting.
     */
    public void setNormalSGPSFixTimeout(int normalSGPSFixTimeout) {
        this.normalSGPSFixTimeout = normalSGPSFixTimeout;
    }

    /**
     * Sets whether roaming is supported.
     * 
     * @param roaming
     *            true if roaming is supported.
     */
    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    /**
     * Set the flag whether use the embedded network location provider.
     * 
     * @param useOwn
     *            the flag whether use the embedded network location provider
     */
    public void setUseOwnNetworkLocation(boolean useOwn) {
        useOwnNetworkLocation = useOwn;
    }

    /**
     * Sets whether a warm-up fix is requested.
     * 
     * @param warmUpFix
     *            true if a warm-up fix is requested.
     */
    public void setWarmUpFix(boolean warmUpFix) {
        this.warmUpFix = warmUpFix;
    }

    /**
     * Sets the the warm-up fix timeout in milliseconds.
     * 
     * @param warmupFixTimeout
     *            the warm-up fix timeout.
     */
    public void setWarmupFixTimeout(int warmupFixTimeout) {
        this.warmupFixTimeout = warmupFixTimeout;
    }

	/**
	 * Sets the Wi-Fi Network Scan Timeout in milliseconds.
	 * 
	 * @param wiFiNetworkScanTimeout
	 *            the Wi-Fi Network Scan Timeout setting.
	 */
    public void setWiFiNetworkScanTimeout(int wiFiNetworkScanTimeout) {
        this.wiFiNetworkScanTimeout = wiFiNetworkScanTimeout;
    }

	/**
	 * Sets the Wi-Fi Scan Timer in milliseconds.
	 * 
	 * @param wiFiScanTimer
	 *            the Wi-Fi Scan Timer setting.
	 */
    public void setWiFiScanTimer(int wiFiScanTimer) {
        this.wiFiScanTimer = wiFiScanTimer;
    }
}
