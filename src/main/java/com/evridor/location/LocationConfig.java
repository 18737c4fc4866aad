package com.evridor.location;

/**
 * Configuration object for the Location API. An instance of this class may be used
 * optionally to be passed to the LocationProvider getInstance() method in order to
 * configure the specific behavior of the LocationProvider returned at that time.
 * <p>
 * Details of the various parameters are as follows:
 * </p>
 * <p>
 * loopMode - This flag is for Location provider emulation mode. Please refer to isLoopMode() method
 * for details.
 * <p>
 */

public class LocationConfig {
    private boolean allowMockLocation;

    private boolean collectWiFiProbes;

    private boolean emulationMode;

    /**
     * Seconds into the emulation data at which playback begins. 0 starts at the beginning.
     */
    private int emuPlayStart;

    /**
     * Never null. setLocationFilename stores null as an empty string, and the constructor starts
     * it as empty.
     */
    private String locationFilename;

    /**
     * Shared instance handed out by createLocationConfig. The constructor is protected, so code in
     * this package or a subclass can still build separate instances outside this shared one.
     */
    private static LocationConfig instance = null;

    private boolean roaming;

    /**
     * True restricts input to the toolkit's own providers. False also lets OS platform providers
     * feed fixes.
     */
    private boolean useOwnNetworkLocation;

    private boolean warmUpFix;

    /**
     * Only meaningful together with emulation mode. When true, playback restarts from the
     * beginning after the data runs out.
     */
    private boolean loopMode;

    /**
     * Defaults for every new instance: live fixes (no emulation), empty filename, playback offset
     * 0, loop playback, warm-up fix requested, own network providers only, no mock locations, no
     * WiFi probe collection, no roaming.
     */
    protected LocationConfig() {
        emulationMode = false;
        locationFilename = "";
        roaming = false;
        emuPlayStart = 0;
        locationFilename = "";
        warmUpFix = true;
        collectWiFiProbes = false;
        useOwnNetworkLocation = true;
        allowMockLocation = false;
        loopMode = true;
    }

    /**
     * Constructs a instance of <code>LocationConfig class</code>. Each call to
     * this method returns a referance to a unique instance of this class, it
     * means each call to this method must return same instance of
     * <code>LocationConfig class</code>. On first call, an instance of
     * <code>LocationConfig class</code> will be created and on subsequent
     * <code>createLocationConfig()</code> calls, this instance will be
     * returned.
     * 
     * @return a instance of <code>LocationConfig class</code>.
     */
    public static LocationConfig createLocationConfig() {
        // Created on the first call, and every later call returns the same object. A setter called
        // through any caller's reference therefore changes the settings every other caller sees.
        if (instance == null) {
            instance = new LocationConfig();
        }
        return instance;
    }

    /**
     * Returns the flag with current configuration for whether or not to use
     * mock locations.
     * 
     * @return value indicating whether to use mock locations or not.
     */
    public boolean getAllowMockLocation() {
        return allowMockLocation;
    }

    /**
     * Returns the currently configured collection setting for WiFi probe
     * requests.
     * 
     * @return true if WiFi probe requests should be collected, false
     *         otherwise
     */
    public boolean getCollectWiFiProbes() {
        return collectWiFiProbes;
    }

    /**
     * Returns the emulation mode playback seek point.
     * 
     * @return playback seek offset (in seconds)
     */
    public int getEmuPlayStart() {
        return emuPlayStart;
    }

    /**
     * Returns the current emulation mode Location filename which does or is
     * going to contain stored Location information.
     * 
     * @return a location filename
     */
    public String getLocationFilename() {
        return locationFilename;
    }

    /**
     * Returns the currently configured setting indicating which Location
     * providers to listen to:
     * <ul>
     * <li>true - listen only to our own Location providers</li>
     * <li>false - also listen to OS platform providers if they exist</li>
     * </ul>
     * 
     * @return true if own Location providers only, false if OS may also be
     *         used.
     */
    public boolean getUseOwnNetworkLocation() {
        return useOwnNetworkLocation;
    }

    /**
     * Query status of emulation mode: true if using emulation, false otherwise
     * 
     * @return true if reading Locations from a file instead of live.
     */
    public boolean isEmulationMode() {
        return emulationMode;
    }

    /**
     * This flag is for Location provider emulation mode. When it is set to true,
     * Location provider will playback with emulation data again and again.
     * 
     * @return true if emulation data playback mode is loop, default as true.
     */
    public boolean isLoopMode() {
        return loopMode;
    }

    /**
     * Querys if roaming support has been turned on.
     * 
     * @return true for roaming, false otherwise.
     */
    public boolean isRoaming() {
        return roaming;
    }

    /**
     * Returns whether a warm-up fix should be requested.
     * 
     * @return True if a warm-up fix should be requested, false if not.
     *         Default is true.
     */
    public boolean isWarmUpFix() {
        return warmUpFix;
    }

    /**
     * Sets whether mock locations may be used as location input.
     * 
     * @param newAllowMockLocation
     *            true if mock locations should be used, false otherwise
     */
    public void setAllowMockLocation(boolean newAllowMockLocation) {
        allowMockLocation = newAllowMockLocation;
    }

    /**
     * Sets a flag as to whether or not we collect WiFi probe requests.
     * 
     * @param collectWiFiProbes
     *            true if WiFi probe requests should be collected,
     *            false otherwise
     */
    public void setCollectWiFiProbes(boolean collectWiFiProbes) {
        this.collectWiFiProbes = collectWiFiProbes;
    }

    /**
     * Sets playback location in seek offset. The value is specified in seconds.
     * 
     * @param newEmuPlayStart
     *            playback file start offset in seconds
     */
    public void setEmuPlayStart(int newEmuPlayStart) {
        // There is no range check. Any int, including a negative one, is stored unchanged.
        emuPlayStart = newEmuPlayStart;
    }

    /**
     * Sets the flag for emulation mode. The value of <code>newEmulationMode</code>.
     * If set to true, it uses emulation data for location fixes.
     * 
     * @param newEmulationMode
     *            emulation mode flag
     */
    public void setEmulationMode(boolean newEmulationMode) {
        emulationMode = newEmulationMode;
    }

    /**
     * Sets the emulation mode Location filename which does or is going to
     * contain stored Location information. A null filename is stored as an
     * empty string.
     * 
     * @param filename
     *            given filename of file to be read from at playback
     */
    public void setLocationFilename(String filename) {
        // Normalising null here keeps getLocationFilename non-null. LocationProvider copies this
        // value into its underlying config and compares it on later getInstance calls.
        if (filename == null)
            filename = "";

        locationFilename = filename;
    }

    /**
     * Sets the flag for emulation data playback mode. The value of 
     * <code>newloopMode</code>. If set to true, it set emulation data playback mode 
     * to loop.
     * 
     * @param newloopMode
     *            emulation data playback mode flag
     */
    public void setLoopMode(boolean newloopMode) {
        loopMode = newloopMode;
    }

    /**
     * Sets the roaming support.
     * 
     * @param newRoaming
     *            roaming flag
     */
    public void setRoaming(boolean newRoaming) {
        roaming = newRoaming;
    }

    /**
     * Sets a switch as to whether or not we listen for location updates from
     * OS-specific location providers. The default value of
     * getUseOwnNetworkLocation() is true and sets no OS-based provider will be
     * used
     * 
     * @param newUseOwnNetworkLocation
     *            true if own Location providers only, false if OS may also be
     *            used.
     */
    public void setUseOwnNetworkLocation(boolean newUseOwnNetworkLocation) {
        useOwnNetworkLocation = newUseOwnNetworkLocation;
    }

    /**
     * Sets whether a warm-up fix should be requested. This by default will be true.
     * @param newWarmUpFix
     *            the flag. True if a warm-up fix should be requested, false if not.
     */
    public void setWarmUpFix(boolean newWarmUpFix) {
        warmUpFix = newWarmUpFix;
    }

}
