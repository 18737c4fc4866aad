package com.evridor.navigation;

import com.evridor.common.LTKContext;

/**
 * This is a class which holds various Preferences for Navigation 
 * calculation, traffic and display of warning.
 */
public class Preferences
{
    
    /**
     * Use traffic for navigation.
     */
    public static short NAV_TRAFFIC_FOR_NAVIGATION = 1;

    /**
     * Use traffic only for traffic alerts.
     */
    public static short NAV_TRAFFIC_FOR_ALERT_ONLY;
    
    /**
     * Turn traffic off
     */
    public static short NAV_TRAFFIC_NONE = 2;
    
    /**
     * Indicates the strict level of off-route detection.
     */
    public static int OFF_ROUTE_DETECTION_LEVEL_TIGHT;
    /**
     * Indicates the lenient level of off-route detection
     */
    public static int OFF_ROUTE_DETECTION_LEVEL_RELAXED = 1;
    
    /**
     * It indicates the number of times off-route is to be ignored.
     */
    int offRouteIgnoreCount = 2;

    /**
     * Defaults to OFF_ROUTE_DETECTION_LEVEL_RELAXED, which is 1. It is read when the instance is
     * created. Because the level constants are public and not final, reassigning one before
     * construction changes this default.
     */
    private int recalcCriteria = OFF_ROUTE_DETECTION_LEVEL_RELAXED;
    private boolean multipleRoutesEnabled = false;
    private boolean naturalGuidanceEnabled = false;
    private boolean laneGuidanceEnabled = false;
    private boolean overheadSignEnabled = true;
    /**
     * The default of 10 already meets the lower bound of 1 that setPositionUpdateRate enforces on
     * later changes.
     */
    private int positionUpdateRate =10;
    private boolean downloadableAudioEnabled = false;
    private boolean speedLimitSignEnabled = false;
    private boolean speedLimitAlertEnabled = false;
    private boolean schoolZoneAlertEnabled = false;
    private boolean bridgeManeuversEnabled = false;
    private boolean showTooltip = false;
    private boolean tunnelManeuversEnabled = true;
    /**
     * Defaults to NAV_TRAFFIC_FOR_ALERT_ONLY, which has no initializer and so is 0. That constant
     * is public and not final, and its value is read each time an instance is created. Reassigning
     * it changes the default only for instances created afterwards.
     */
    private short navTrafficFor = NAV_TRAFFIC_FOR_ALERT_ONLY;
    private double speedThresholdForGpsHeading = 2.5;
    /**
     * The default of 50 is positive, the only range setViaPointDetectionThreshold will store.
     */
    private double viaPointDetectionThreshold = 50;
    private LTKContext.Measurement measurement = LTKContext.Measurement.NON_METRIC;
    private double minSpeedExtrapolationThreshold = 8.0;
    /**
     * The default is not negative, which matches the only bound setSpeedingWarningLevel enforces.
     */
    private float speedingWarningLevel = 2.235f;
    private boolean speedingDisplayAlertEnabled = true;
    private boolean enhancedStartup = false;
    private boolean extrapolateToNextManeuver = false;
    private boolean gpsSimulationEnabled = false;
    private double simulatedSpeedingFactor = 5.0;
    private boolean wantPathDescriptor = true;
    private boolean trafficAnnouncementsEnabled = true;
    private boolean checkUnsupportedCountries = true;
    /**
     * setSupportedPhoneticsFormats replaces this whole string; individual entries are never added
     * or removed.
     */
    private String supportedPhoneticsFormats = "NT-SAMPA,IPA,X-SAMPA";

    /**
     * Returns <code>true</code> if downloadable audio is enabled.
     * <code>false</code> otherwise
     *
     * @return <code>true</code> if downloadable audio is enabled.
     */
    public boolean getDownloadableAudioEnabled() {
        // Uses the get prefix for a boolean, unlike the is-prefixed getters in this class. It
        // reads the field that setDownloadableAudioEnabled writes.
        return downloadableAudioEnabled;
    }

    /**
     * Returns <code>true</code> if position extrapolation upto maneuver is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if position extrapolation upto maneuver is enabled else
     *         <code>false</code>
     */
    public boolean getExtrapolateToNextManeuver() {
        // Uses the get prefix for a boolean. It reads the field that setExtrapolateToNextManeuver
        // writes.
        return extrapolateToNextManeuver;
    }

    /**
     * Returns unit of measurement usage.
     * The default measurement is non metric.
     *
     * @return Unit of measurement.
     */
    public LTKContext.Measurement getMeasurement() {
        return measurement;
    }

    /**
     * Returns minimum speed threshold for extrapolation of position.
     * The default minimum speed extrapolation threshold is 8.0.
     *
     * @return Minimum speed threshold for extrapolation of position.
     */
    public double getMinSpeedExtrapolationThreshold() {
        return minSpeedExtrapolationThreshold;
    }

    /**
     * Returns traffic usage.
     *
     * @return Indicates traffic usage.
     */
    public short getNavTrafficFor() {
        return navTrafficFor;
    }

    /**
     * Returns the number of times off-route to be ignored.
     * The default off-route ignore count is 2.
     *
     * @return the number of times off-route to be ignored
     */
    public int getOffRouteIgnoreCount() {
        return offRouteIgnoreCount;
    }

    /**
     * Returns position update rate.
     * The default value for position update rate is 10.
     *
     * @return position update rate
     */
    public int getPositionUpdateRate() {
        return positionUpdateRate;
    }

    /**
     * Returns  recalculation criteria level.
     * The default recalculation criteria level is
     * {@code OFF_ROUTE_DETECTION_LEVEL_RELAXED}.
     *
     * @return recalculation criteria level.
     */
    public int getRecalcCriteria() {
        return recalcCriteria;
    }

    /**
     * Returns simulated speeding factor.
     * The default simulated speeding factor is 5.0.
     *
     * @return simulated speeding factor
     */
    public double getSimulatedSpeedingFactor() {
        return simulatedSpeedingFactor;
    }

    /**
     * Returns speed threshold for GPS heading.
     * The default value is 2.5.
     *
     * @return speed threshold for GPS heading
     */
    public double getSpeedThresholdForGpsHeading() {
        return speedThresholdForGpsHeading;
    }

    /**
     * Returns speeding warning level.
     * The default speeding warning level is 2.235.
     *
     * @return speeding warning level
     */
    public float getSpeedingWarningLevel() {
        return speedingWarningLevel;
    }

    /**
     * Returns supported phonetics that can be handled by client.
     * The default supported phonetics format is IPA, X-SAMPA and NT-SAMPA.
     *
     * @return supported phonetics
     */
    public String getSupportedPhoneticsFormats() {
        return supportedPhoneticsFormats;
    }

    /**
     * Always greater than zero: the default is 50, and the setter drops any value that is not
     * positive.
     */
    public double getViaPointDetectionThreshold() {
        return viaPointDetectionThreshold;
    }

    /**
     * Returns <code>true</code> if bridge maneuvers is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if bridge maneuvers is enabled
     *         else <code>false</code>
     */
    public boolean isBridgeManeuversEnabled() {
        return bridgeManeuversEnabled;
    }

    /**
     * Checks unsupported countries.
     * The default preferences is set as true.
     *
     * @return <code>true</code> if unsupported countries is checked
     *         else <code>false</code>
     */
    public boolean isCheckUnsupportedCountries() {
        return checkUnsupportedCountries;
    }

    /**
     * Returns <code>true</code> if enhanced startup is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if enhanced startup is enabled
     *         else <code>false</code>
     */
    public boolean isEnhancedStartup() {
        return enhancedStartup;
    }

    /**
     * Returns <code>true</code> if GPS simulation is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if GPS simulation is enabled
     *         else <code>false</code>
     */
    public boolean isGpsSimulationEnabled() {
        return gpsSimulationEnabled;
    }

    /**
     * Returns <code>true</code> if lane guidance is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if lane guidance is enabled
     *         else <code>false</code>
     */
    public boolean isLaneGuidanceEnabled() {
        return laneGuidanceEnabled;
    }

    /**
     * Returns <code>true</code> if multiple routes is enabled.
     * <code>false</code> otherwise.
     * The default value for multiple routes is false.
     *
     * @return <code>true</code> if multiple routes is enabled
     *         else <code>false</code>
     */
    public boolean isMultipleRoutesEnabled() {
        return multipleRoutesEnabled;
    }

    /**
     * Returns <code>true</code> if natural guidance is enabled.
     * <code>false</code> otherwise.
     * The default natural guidance is false.
     *
     * @return <code>true</code> if natural guidance is enabled
     *         else <code>false</code>
     */
    public boolean isNaturalGuidanceEnabled() {
        return naturalGuidanceEnabled;
    }

    /**
     * Returns <code>true</code> if over head sign is enabled.
     * <code>false</code> otherwise.
     * The default overhead sign is true.
     *
     * @return <code>true</code> if over head sign is enabled
     *         else <code>false</code>
     */
    public boolean isOverheadSignEnabled() {
        return overheadSignEnabled;
    }

    /**
     * Returns <code>true</code> if school zone alert is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if school zone alert is enabled
     *         else <code>false</code>
     */
    public boolean isSchoolZoneAlertEnabled() {
        return schoolZoneAlertEnabled;
    }

    /**
     * Checks whether to show the tool tip.
     *
     * @return <code>true</code> if tool tip show is enabled else <code>false</code>
     */
    public boolean isShowTooltip() {
        return showTooltip;
    }

    /**
     * Returns <code>true</code> if speed limit alert is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if speed limit alert is enabled
     *         else <code>false</code>
     */
    public boolean isSpeedLimitAlertEnabled() {
        return speedLimitAlertEnabled;
    }

    /**
     * Returns <code>true</code> if speed limit sign is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if speed limit sign is enabled
     *         else <code>false</code>
     */
    public boolean isSpeedLimitSignEnabled() {
        return speedLimitSignEnabled;
    }

    /**
     * Returns <code>true</code> if speeding alert display is enabled.
     * <code>false</code> otherwise.
     * The default value for speeding display alert is true.
     *
     * @return <code>true</code> if speeding alert display
     *         is enabled else <code>false</code>
     */
    public boolean isSpeedingDisplayAlertEnabled() {
        return speedingDisplayAlertEnabled;
    }

    /**
     * Returns <code>true</code> if traffic announcement is enabled.
     * <code>false</code> otherwise.
     * The default traffic announcement's value is true.
     *
     * @return <code>true</code> if traffic announcement is enabled
     *         else <code>false</code>
     */
    public boolean isTrafficAnnouncementsEnabled() {
        return trafficAnnouncementsEnabled;
    }

    /**
     * Returns <code>true</code> if tunnel maneuvers is enabled.
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if tunnel maneuvers is enabled
     *         else <code>false</code>
     */
    public boolean isTunnelManeuversEnabled() {
        return tunnelManeuversEnabled;
    }

    /**
     * Returns <code>true</code> if want path descriptor is enabled.
     * <code>false</code> if want path descriptor is disabled.
     * The default want path descriptor value is true .
     *
     * @return <code>true</code> if want path descriptor is enabled
     *         else <code>false</code>
     */
    public boolean isWantPathDescriptor() {
        return wantPathDescriptor;
    }
 

    /**
     * Sets whether unsupported countries are checked.
     * The default preferences is set as true.
     *
     */
    public void setCheckUnsupportedCountries(boolean checkUnsupportedCountries) {
        this.checkUnsupportedCountries = checkUnsupportedCountries;
    }

    /**
     * Sets whether downloadable audio is enabled.
     *
     * @param enable <code>true</code> for downloadable audio
     */
    public void setDownloadableAudioEnabled(boolean enable) {
        this.downloadableAudioEnabled = enable;
    }


    /**
     * Sets bridge maneuvers enabled.
     * @param enable bridge maneuvers preference
     */
    public void setEnableBridgeManeuvers(boolean enable) {
        // Pairs with isBridgeManeuversEnabled even though the names differ. Bean-style
        // introspection matches getters and setters by name, so it will not see these two as one
        // read-write property.
        this.bridgeManeuversEnabled = enable;
    }
    
    /**
     * Sets tunnel maneuvers enabled.
     * @param enable tunnel maneuvers preference
     */
    public void setEnableTunnelManeuvers(boolean enable) {
        // Pairs with isTunnelManeuversEnabled even though the names differ; both use
        // tunnelManeuversEnabled.
        this.tunnelManeuversEnabled = enable;
    }


    /**
     * Sets preferences as enhanced startup. Default
     * value for enhanced startup is false.
     * @param enhancedstartup <code>true</code> for enabling enhancedstartup
     */
    public void setEnhancedStartup(boolean enhancedstartup) {
        this.enhancedStartup = enhancedstartup;
    }


    /**
     * Sets preferences for extrapolation of position.
     * @param extrapolate <code>true</code> for extrapolation of position
     */
    public void setExtrapolateToNextManeuver(boolean extrapolate) {
        this.extrapolateToNextManeuver = extrapolate;
    }

    /**
     * Sets whether GpsSimulation is enabled.
     * The default Gps simulation is false.
     *
     * @param gpsSimulationEnabled <code>true</code> if we want GpsSimulation
     */
    public void setGpsSimulationEnabled(boolean gpsSimulationEnabled) {
        this.gpsSimulationEnabled = gpsSimulationEnabled;
    }

    /**
     * Sets whether lane guidance is enabled.
     * The default lane Guidance is false.
     *
     * @param laneGuidanceEnabled whether lane Guidance is enabled
     */
    public void setLaneGuidanceEnabled(boolean laneGuidanceEnabled) {
        this.laneGuidanceEnabled = laneGuidanceEnabled;
    }
   
       
    /**
     * Sets unit of measurement usage as Metric or Non Metric.
     * The default measurement is NON_METRIC.
     *
     * @param measurement unit of measurement either {@code
     * METRIC} or {@code NON_METRIC}
     */
    public void setMeasurement(LTKContext.Measurement measurement) {
        // Stored as given; a null argument is not rejected here.
        this.measurement = measurement;
    }

    /**
     * Sets minimum speed threshold for extrapolation of position.
     * The default minimum speed extrapolation threshold is 8.0.
     *
     * @param minSpeedExtrapolationThreshold Minimum speed threshold for extrapolation of position.
     */
    public void setMinSpeedExtrapolationThreshold(double minSpeedExtrapolationThreshold) {
        this.minSpeedExtrapolationThreshold = minSpeedExtrapolationThreshold;
    }

    /**
     * Sets preferences for multiple routes. The default
     * multiple Routes is false.
     *
     * @param multipleRoutesEnabled whether multiple Routes is
     * enabled
     */
    public void setMultipleRoutes(boolean multipleRoutesEnabled) {
        // Pairs with isMultipleRoutesEnabled even though the names differ; both use
        // multipleRoutesEnabled.
        this.multipleRoutesEnabled = multipleRoutesEnabled;
    }

    /**
     * Sets whether natural guidance is enabled.
     * The default natural guidance is false.
     *
     * @param naturalGuidanceEnabled <code>true</code> for enabling natural guidance
     */
    public void setNaturalGuidanceEnabled(boolean naturalGuidanceEnabled) {
        this.naturalGuidanceEnabled = naturalGuidanceEnabled;
    }

    /**
     * Sets traffic usage. The default value for traffic for Navigation is
     * NAV_TRAFFIC_FOR_ALERT_ONLY.
     *
     * @param navTrafficFor indicates traffic usage
     */
    public void setNavTrafficFor(short navTrafficFor) {
        // Any short is stored without a check against the NAV_TRAFFIC_ constants. By default those
        // are 1 for navigation, 0 for alerts only and 2 for none.
        this.navTrafficFor = navTrafficFor;
    }

    /**
     * Sets number of times off-route to be ignored.
     * The default off-route ignore count is 2.
     * @param offRouteIgnoreCount how many times off-route notifications to be ignored
     */
    public void setOffRouteIgnoreCount(int offRouteIgnoreCount) {
        // Stored without a range check, unlike setPositionUpdateRate. Because the field is
        // package-private, code in this package can also write it directly and bypass this setter.
        this.offRouteIgnoreCount = offRouteIgnoreCount;
    }

    /**
     * Sets whether over head sign is enabled.
     * The default overhead sign is true.
     *
     * @param overHeadSignEnabled whether over head sign is
     * enabled
     */
    public void setOverheadSignEnabled(boolean overHeadSignEnabled) {
        this.overheadSignEnabled = overHeadSignEnabled;
    }

    /**
     * Sets position update rate, which must not be less than 1.
     * The default value for position update rate is 10.
     *
     * @param positionUpdateRate position update rate
     */
    public void setPositionUpdateRate(int positionUpdateRate) {
        // The lower bound of 1 is inclusive: 0 or any negative value throws and leaves the
        // previous value unchanged, while 1 is accepted. No upper bound is checked.
        if(positionUpdateRate<1){
            throw new IllegalArgumentException("Position update rate should not be less than 1.");
        }
        else{
            this.positionUpdateRate = positionUpdateRate;
        }
    }

    /**
     * Sets recalculation criteria level.
     * The default recalculation criteria level is
     * {@code OFF_ROUTE_DETECTION_LEVEL_RELAXED}.
     *
     * @param recalcCriteria recalculation criteria level
     */
    public void setRecalcCriteria(int recalcCriteria) {
        // Any int is stored. It is not checked against OFF_ROUTE_DETECTION_LEVEL_TIGHT (0) or
        // OFF_ROUTE_DETECTION_LEVEL_RELAXED (1).
        this.recalcCriteria = recalcCriteria;
    }

    /**
     * Sets school zone alerts toggle.
     * The default value is false.
     *
     * @param schoolZoneEnabled boolean flag for school zone
     */
    public void setSchoolZoneAlertEnabled(boolean schoolZoneEnabled) {
        this.schoolZoneAlertEnabled = schoolZoneEnabled;
    }

    /**
     * Sets if showing tool tip
     * Default value is set as False.
     *
     * @param showTooltip <code>true</code> if tool tips are to be shown
     */
    public void setShowTooltips(boolean showTooltip) {
        // Pairs with isShowTooltip even though the setter name is plural; both use showTooltip.
        this.showTooltip = showTooltip;
    }

    /**
     * Sets simulated speeding factor.
     * The default simulated speeding factor is 5.0.
     *
     * @param simulatedSpeedingFactor simulated speeding factor
     */
    public void setSimulatedSpeedingFactor(double simulatedSpeedingFactor) {
        this.simulatedSpeedingFactor = simulatedSpeedingFactor;
    }

    /**
     * Sets whether speed limit alert is enabled.
     * The default speed limit alert is false.
     *
     * @param speedLimitAlertEnabled whether speed limit alerts is
     * enabled
     */
    public void setSpeedLimitAlertEnabled(boolean speedLimitAlertEnabled) {
        this.speedLimitAlertEnabled = speedLimitAlertEnabled;

    }

    /**
     * Sets whether speed limit signs are enabled.
     * The default speed limit sign is false.
     *
     * @param speedLimitSignEnabled whether speed limit sign is
     * enabled
     */
    public void setSpeedLimitSignEnabled(boolean speedLimitSignEnabled) {
        this.speedLimitSignEnabled = speedLimitSignEnabled;
    }

    /**
     * Sets speed Threshold
     * The default threshold is 2.5.
     *
     * @param speedThresholdForGpsHeading speed Threshold for GPS heading
     */
    public void setSpeedThresholdForGpsHeading(double speedThresholdForGpsHeading) {
        this.speedThresholdForGpsHeading = speedThresholdForGpsHeading;
    }
    
    /**
     * Sets whether the speeding alerts are allowed to be displayed.
     * The default value for speeding display alert is true.
     *
     * @param speedingDisplayAlertEnabled <code>true</code> if speeding alert required
     */
    public void setSpeedingDisplayAlertEnabled(boolean speedingDisplayAlertEnabled) {
        this.speedingDisplayAlertEnabled = speedingDisplayAlertEnabled;
    }

   
    /**
     * Sets speeding warning level, which must not be negative.
     * The default speeding alert level is 2.235.
     *
     * @param speedingWarningLevel speeding warning level
     */
    public void setSpeedingWarningLevel(float speedingWarningLevel) {
        // Only negative values throw, so 0 is accepted as a warning level. When the call throws,
        // the previous value stays.
        if(speedingWarningLevel<0){
            throw new IllegalArgumentException("Speeding warning level less zero.");
        }
        else{
            this.speedingWarningLevel = speedingWarningLevel;
        }
    }


    /**
     * Sets list of supported phonetics formats.
     *
     * @param supportedphoneticsFormats list of supported phonetics format
     */
    public void setSupportedPhoneticsFormats(String supportedphoneticsFormats) {
        // The string is stored as given, with no parsing or check, and null is not rejected here.
        // The default is a comma-separated list of format names without spaces.
        this.supportedPhoneticsFormats = supportedphoneticsFormats;
    }

    /**
     * Set ON/OFF for traffic announcements
     *
     * @param trafficAnnouncementsEnabled Controls traffic Alerts/announcements
     */
    public void setTrafficAnnouncements(boolean trafficAnnouncementsEnabled) {
        // Pairs with isTrafficAnnouncementsEnabled even though the names differ; both use
        // trafficAnnouncementsEnabled.
        this.trafficAnnouncementsEnabled = trafficAnnouncementsEnabled;
    }

    /**
     * Sets the via point detection threshold; values that are not positive are ignored.
     *
     * @param viaPointDetectionThreshold via point detection threshold
     */
    public void setViaPointDetectionThreshold(double viaPointDetectionThreshold) {
        // Input that is not positive is ignored silently rather than rejected, unlike
        // setPositionUpdateRate and setSpeedingWarningLevel, which throw. For example, passing 0
        // or -10 keeps the previous value, such as the default 50. NaN also fails this comparison
        // and is ignored.
        if (viaPointDetectionThreshold > 0){
            this.viaPointDetectionThreshold = viaPointDetectionThreshold;
        }
    }
    
    /**
     * This is called by the invoker to specify if the Path Descriptor needs to
     * be part of route response
     * Default value is true
     *
     * @param wantPathDescriptor <code>true</code> if the path descriptor is wanted
     */
    public void setWantPathDescriptor(boolean wantPathDescriptor) {
        this.wantPathDescriptor = wantPathDescriptor;
    }
    
    
}
