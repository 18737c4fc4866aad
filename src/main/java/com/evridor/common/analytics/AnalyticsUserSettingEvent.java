package com.evridor.common.analytics;

/**
 * class <code>AnalyticsUserSettingEvent</code> is the provider representing the user setting
 * information.
 * 
 */
public class AnalyticsUserSettingEvent {

    // General Settings

    /**
     * the night mode setting value for auto
     */
    public static long GEN_SETTING_NIGHT_MODE_AUTO = 1;
    
    /**
     * the night mode setting value to be turned on
     */
    public static long GEN_SETTING_NIGHT_MODE_ON = 2;
    
    /**
     * the night mode setting value to be turned off
     */
    public static long GEN_SETTING_NIGHT_MODE_OFF = 3;

    /**
     * the distance display setting value of ft
     */
    public static long GEN_SETTING_DISTANCE_DISPLAY_FT = 1;
    
    /**
     * the distance display setting value of meter
     */
    public static long GEN_SETTING_DISTANCE_DISPLAY_M = 2;

    // Navigation Settings

    /**
     * the highway sign setting value to be turned on
     */
    public static long NAV_SETTING_HIGHWAY_SIGN_ON = 1;

    /**
     * the highway sign setting value to be turned off
     */
    public static long NAV_SETTING_HIGHWAY_SIGN_OFF = 2;
    
    /**
     * the speed limit sign setting value to be turned on
     */
    public static long NAV_SETTING_SPEED_LIMIT_SIGN_ON = 1;
    
    /**
     * the speed limit sign setting value to be turned off
     */
    public static long NAV_SETTING_SPEED_LIMIT_SIGN_OFF = 2;
    
    /**
     * the speed alert sign setting value to be turned on
     */
    public static long NAV_SETTING_SPEED_ALERT_SIGN_ON = 1;
    
    /**
     * the speed alert sign setting value to be turned off
     */
    public static long NAV_SETTING_SPEED_ALERT_SIGN_OFF = 2;

    /**
     * the speed alert warn tone sign setting value to be turned on
     */
    public static long NAV_SETTING_SPEED_ALERT_WARN_TONE_SIGN_ON = 1;
    
    /**
     * the speed alert warn tone sign setting value to be turned off
     */
    public static long NAV_SETTING_SPEED_ALERT_WARN_TONE_SIGN_OFF = 2;
    
    /**
     * the warning speed value of 1 mph
     */
    public static long NAV_SETTING_WARNING_SPEED_1_MPH = 1;
    
    /**
     * the warning speed value of 5 mph
     */
    public static long NAV_SETTING_WARNING_SPEED_5_MPH = 2;
    
    /**
     * the warning speed value of 10 mph
     */
    public static long NAV_SETTING_WARNING_SPEED_10_MPH = 3;
    
    /**
     * the warning speed value of 15 mph
     */
    public static long NAV_SETTING_WARNING_SPEED_15_MPH = 4;
    
    /**
     * the warning speed value of 1 km/h
     */
    public static long NAV_SETTING_WARNING_SPEED_1_KPH = 5;
    
    /**
     * the warning speed value of 5 km/h
     */
    public static long NAV_SETTING_WARNING_SPEED_5_KPH = 6;
    
    /**
     * the warning speed value of 10 km/h
     */
    public static long NAV_SETTING_WARNING_SPEED_10_KPH = 7;
    
    /**
     * the warning speed value of 15 km/h
     */
    public static long NAV_SETTING_WARNING_SPEED_15_KPH = 8;
    
    // Route Settings

    /**
     * the driving mode for cars
     */
    public static long ROUTE_SETTING_VEHICLE_MODE_CAR = 1;
    
    /**
     * the driving mode for bicycles
     */
    public static long ROUTE_SETTING_VEHICLE_MODE_BICYCLE = 2;
    
    /**
     * the driving mode for pedestrians
     */
    public static long ROUTE_SETTING_VEHICLE_MODE_PEDESTRIAN = 3;
    
    /**
     * the driving mode for trucks
     */
    public static long ROUTE_SETTING_VEHICLE_MODE_TRUCK = 4;
    
    /**
     * the avoid car pools setting value to be turned on
     */
    public static long ROUTE_SETTING_AVOID_CAR_POOL_ON = 1;
    
    /**
     * the avoid car pools setting value to be turned off
     */
    public static long ROUTE_SETTING_AVOID_CAR_POOL_OFF = 2;
    
    /**
     * the avoid ferries setting value to be turned on
     */
    public static long ROUTE_SETTING_AVOID_FERRIES_ON = 1;
    
    /**
     * the avoid ferries setting value to be turned off
     */
    public static long ROUTE_SETTING_AVOID_FERRIES_OFF = 2;
    
    /**
     * the avoid highways setting value to be turned on
     */
    public static long ROUTE_SETTING_AVOID_HIGHWAYS_ON = 1;
    
    /**
     * the avoid highways setting value to be turned off
     */
    public static long ROUTE_SETTING_AVOID_HIGHWAYS_OFF = 2;
    
    /**
     * the avoid tolls setting value to be turned on
     */
    public static long ROUTE_SETTING_AVOID_TOLLS_ON = 1;
    
    /**
     * the avoid tolls setting value to be turned off
     */
    public static long ROUTE_SETTING_AVOID_TOLLS_OFF = 2;

    // Map Settings

    /**
     * the traffic layer setting value to be turned on
     */
    public static long MAP_SETTING_TRAFFIC_LAYER_ON = 1;
    
    /**
     * the traffic layer setting value to be turned off
     */
    public static long MAP_SETTING_TRAFFIC_LAYER_OFF = 2;
    
    /**
     * the satellite layer setting value to be turned on
     */
    public static long MAP_SETTING_SATELLITE_LAYER_ON = 1;
    
    /**
     * the satellite layer setting value to be turned off
     */
    public static long MAP_SETTING_SATELLITE_LAYER_OFF = 2;
    
    /**
     * the doppler layer setting value to be turned on
     */
    public static long MAP_SETTING_DOPPLER_LAYER_ON = 1;
    
    /**
     * the doppler layer setting value to be turned off
     */
    public static long MAP_SETTING_DOPPLER_LAYER_OFF = 2;

    // General settings
    private Long nightMode;

    /**
     * Every setting is a boxed Long so that null can mean "not set". Analytics.logUserSetting
     * copies only the non-null fields into the logged event. Nothing here checks ranges, so any
     * long is stored and forwarded. The values meant for this field are
     * GEN_SETTING_DISTANCE_DISPLAY_FT (1) and GEN_SETTING_DISTANCE_DISPLAY_M (2).
     */
    private Long distance;

    // Navigation settings
    private Long highWaySign;

    /**
     * The on/off settings all use 1 for on and 2 for off, and no constant is 0. The same number
     * means different things per field. For example, 1 is AUTO for night mode, ON for the signs
     * and CAR for vehicle mode, so a value only makes sense next to the field it was set on.
     */
    private Long speedLimitSign;

    private Long speedAlert;

    private Long warningTone;

    /**
     * This holds a code, not a speed. Codes 1 to 4 are the mph steps and 5 to 8 the km/h steps, so
     * a 10 km/h warning is stored as 7, not 10. Likewise 1 mph and 1 km/h are different codes (1
     * and 5).
     */
    private Long warningSpeed;

    // Route settings
    private Long vehicleMode;

    private Long avoidTolls;

    /**
     * Analytics.logUserSetting passes this value to the SDK's setAvoidCarPool.
     */
    private Long avoidCardPools;

    private Long avoidFerries;

    private Long avoidHighway;

    // Map settings
    private Long trafficLayer;

    private Long satelliteLayer;

    private Long dopplerLayer;

    /**
     * @return the nightMode
     */
    public Long getNightMode() {
        return this.nightMode;
    }

    /**
     * @param nightMode
     *            the nightMode to set
     */
    public void setNightMode(final Long nightMode) {
        // Values stay on the instance after logging. If one instance is reused, earlier values are
        // reported again with the next event. Setting a field back to null leaves it out of the
        // next logged event.
        this.nightMode = nightMode;
    }

    /**
     * @return the distance
     */
    public Long getDistance() {
        return this.distance;
    }

    /**
     * @param distance
     *            the distance to set
     */
    public void setDistance(final Long distance) {
        this.distance = distance;
    }

    /**
     * @return the highWaySign
     */
    public Long getHighWaySign() {
        return this.highWaySign;
    }

    /**
     * @param highWaySign
     *            the highWaySign to set
     */
    public void setHighWaySign(final Long highWaySign) {
        this.highWaySign = highWaySign;
    }

    /**
     * @return the speedLimitSign
     */
    public Long getSpeedLimitSign() {
        return this.speedLimitSign;
    }

    /**
     * @param speedLimitSign
     *            the speedLimitSign to set
     */
    public void setSpeedLimitSign(final Long speedLimitSign) {
        this.speedLimitSign = speedLimitSign;
    }

    /**
     * @return the speedAlert
     */
    public Long getSpeedAlert() {
        return this.speedAlert;
    }

    /**
     * @param speedAlert
     *            the speedAlert to set
     */
    public void setSpeedAlert(final Long speedAlert) {
        this.speedAlert = speedAlert;
    }

    /**
     * @return the warningTone
     */
    public Long getWarningTone() {
        return this.warningTone;
    }

    /**
     * @param warningTone
     *            the warningTone to set
     */
    public void setWarningTone(final Long warningTone) {
        this.warningTone = warningTone;
    }

    /**
     * @return the warningSpeed
     */
    public Long getWarningSpeed() {
        return this.warningSpeed;
    }

    /**
     * @param warningSpeed
     *            the warningSpeed to set
     */
    public void setWarningSpeed(final Long warningSpeed) {
        this.warningSpeed = warningSpeed;
    }

    /**
     * @return the vehicleMode
     */
    public Long getVehicleMode() {
        return this.vehicleMode;
    }

    /**
     * @param vehicleMode
     *            the vehicleMode to set
     */
    public void setVehicleMode(final Long vehicleMode) {
        this.vehicleMode = vehicleMode;
    }

    /**
     * @return the avoidTolls
     */
    public Long getAvoidTolls() {
        return this.avoidTolls;
    }

    /**
     * @param avoidTolls
     *            the avoidTolls to set
     */
    public void setAvoidTolls(final Long avoidTolls) {
        this.avoidTolls = avoidTolls;
    }

    /**
     * @return the avoidCardPools
     */
    public Long getAvoidCardPools() {
        return this.avoidCardPools;
    }

    /**
     * @param avoidCardPools
     *            the avoidCardPools to set
     */
    public void setAvoidCardPools(final Long avoidCardPools) {
        this.avoidCardPools = avoidCardPools;
    }

    /**
     * @return the avoidFerries
     */
    public Long getAvoidFerries() {
        return this.avoidFerries;
    }

    /**
     * @param avoidFerries
     *            the avoidFerries to set
     */
    public void setAvoidFerries(final Long avoidFerries) {
        this.avoidFerries = avoidFerries;
    }

    /**
     * @return the avoidHighway
     */
    public Long getAvoidHighway() {
        return this.avoidHighway;
    }

    /**
     * @param avoidHighway
     *            the avoidHighway to set
     */
    public void setAvoidHighway(final Long avoidHighway) {
        this.avoidHighway = avoidHighway;
    }

    /**
     * @return the trafficLayer
     */
    public Long getTrafficLayer() {
        return this.trafficLayer;
    }

    /**
     * @param trafficLayer
     *            the trafficLayer to set
     */
    public void setTrafficLayer(final Long trafficLayer) {
        this.trafficLayer = trafficLayer;
    }

    /**
     * @return the satelliteLayer
     */
    public Long getSatelliteLayer() {
        return this.satelliteLayer;
    }

    /**
     * @param satelliteLayer
     *            the satelliteLayer to set
     */
    public void setSatelliteLayer(final Long satelliteLayer) {
        this.satelliteLayer = satelliteLayer;
    }

    /**
     * @return the dopplerLayer
     */
    public Long getDopplerLayer() {
        return this.dopplerLayer;
    }

    /**
     * @param dopplerLayer
     *            the dopplerLayer to set
     */
    public void setDopplerLayer(final Long dopplerLayer) {
        this.dopplerLayer = dopplerLayer;
    }
}
