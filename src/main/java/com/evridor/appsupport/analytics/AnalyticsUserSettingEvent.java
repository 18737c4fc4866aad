/*
 * Mutable holder for user preference changes. Every field is a boxed Long whose null means not
 * set, so logUserSetting skips it. The public static codes give the values callers are meant to
 * store. Codes restart at 1 in each group, so the same number means different things per field: 1L
 * is AUTO for night mode, FT for distance and ON for the sign and layer toggles. Nothing validates
 * that a stored value matches its field's codes. For example,
 * setWarningSpeed(NAV_SETTING_WARNING_SPEED_10_KPH) stores 7L, which logUserSetting passes
 * unchanged to NavigationSettings.setWarningSpeed.
 */
package com.evridor.appsupport.analytics;

public class AnalyticsUserSettingEvent
{
  /**
   * All fifteen fields start as null, which is what lets a partly filled event log only the
   * settings that changed.
   */
  private Long nightMode;
  private Long distance;
  private Long highWaySign;
  private Long speedLimitSign;
  private Long speedAlert;
  private Long warningTone;
  private Long warningSpeed;
  private Long vehicleMode;
  private Long avoidTolls;
  /**
   * Spelled avoidCardPools here but copied into RouteSettings.setAvoidCarPool.
   */
  private Long avoidCardPools;
  private Long avoidFerries;
  private Long avoidHighway;
  private Long trafficLayer;
  private Long satelliteLayer;
  private Long dopplerLayer;
  /**
   * These constants are public static but not final, so any code can reassign them and change what
   * later callers store.
   */
  public static long GEN_SETTING_NIGHT_MODE_AUTO = 1L;

  public static long GEN_SETTING_NIGHT_MODE_ON = 2L;

  public static long GEN_SETTING_NIGHT_MODE_OFF = 3L;

  public static long GEN_SETTING_DISTANCE_DISPLAY_FT = 1L;

  public static long GEN_SETTING_DISTANCE_DISPLAY_M = 2L;

  /**
   * Every on/off toggle in this class uses 1 for on and 2 for off.
   */
  public static long NAV_SETTING_HIGHWAY_SIGN_ON = 1L;

  public static long NAV_SETTING_HIGHWAY_SIGN_OFF = 2L;

  public static long NAV_SETTING_SPEED_LIMIT_SIGN_ON = 1L;

  public static long NAV_SETTING_SPEED_LIMIT_SIGN_OFF = 2L;

  public static long NAV_SETTING_SPEED_ALERT_SIGN_ON = 1L;

  public static long NAV_SETTING_SPEED_ALERT_SIGN_OFF = 2L;

  public static long NAV_SETTING_SPEED_ALERT_WARN_TONE_SIGN_ON = 1L;

  public static long NAV_SETTING_SPEED_ALERT_WARN_TONE_SIGN_OFF = 2L;

  /**
   * Unit and step share one code: 1 to 4 are mph steps and 5 to 8 are kph steps, with no separate
   * unit field.
   */
  public static long NAV_SETTING_WARNING_SPEED_1_MPH = 1L;

  public static long NAV_SETTING_WARNING_SPEED_5_MPH = 2L;

  public static long NAV_SETTING_WARNING_SPEED_10_MPH = 3L;

  public static long NAV_SETTING_WARNING_SPEED_15_MPH = 4L;

  public static long NAV_SETTING_WARNING_SPEED_1_KPH = 5L;

  public static long NAV_SETTING_WARNING_SPEED_5_KPH = 6L;

  public static long NAV_SETTING_WARNING_SPEED_10_KPH = 7L;

  public static long NAV_SETTING_WARNING_SPEED_15_KPH = 8L;

  /**
   * Vehicle modes run 1 to 4 and are the only route codes that are not on/off pairs.
   */
  public static long ROUTE_SETTING_VEHICLE_MODE_CAR = 1L;

  public static long ROUTE_SETTING_VEHICLE_MODE_BICYCLE = 2L;

  public static long ROUTE_SETTING_VEHICLE_MODE_PEDESTRIAN = 3L;

  public static long ROUTE_SETTING_VEHICLE_MODE_TRUCK = 4L;

  public static long ROUTE_SETTING_AVOID_TOLLS_ON = 1L;

  public static long ROUTE_SETTING_AVOID_TOLLS_OFF = 2L;

  public static long ROUTE_SETTING_AVOID_CAR_POOL_ON = 1L;

  public static long ROUTE_SETTING_AVOID_CAR_POOL_OFF = 2L;

  public static long ROUTE_SETTING_AVOID_FERRIES_ON = 1L;

  public static long ROUTE_SETTING_AVOID_FERRIES_OFF = 2L;

  public static long ROUTE_SETTING_AVOID_HIGHWAYS_ON = 1L;

  public static long ROUTE_SETTING_AVOID_HIGHWAYS_OFF = 2L;

  public static long MAP_SETTING_TRAFFIC_LAYER_ON = 1L;

  public static long MAP_SETTING_TRAFFIC_LAYER_OFF = 2L;

  public static long MAP_SETTING_SATELLITE_LAYER_ON = 1L;

  public static long MAP_SETTING_SATELLITE_LAYER_OFF = 2L;

  public static long MAP_SETTING_DOPPLER_LAYER_ON = 1L;

  public static long MAP_SETTING_DOPPLER_LAYER_OFF = 2L;

  /**
   * Getters return the boxed value, which may be null; assigning one to a primitive long throws
   * NullPointerException when unset.
   */
  public Long getAvoidCardPools()
  {
    return this.avoidCardPools;
  }

  public Long getAvoidFerries() {
    return this.avoidFerries;
  }

  public Long getAvoidHighway() {
    return this.avoidHighway;
  }

  public Long getAvoidTolls() {
    return this.avoidTolls;
  }

  public Long getDistance() {
    return this.distance;
  }

  public Long getDopplerLayer() {
    return this.dopplerLayer;
  }

  public Long getHighWaySign() {
    return this.highWaySign;
  }

  public Long getNightMode() {
    return this.nightMode;
  }

  public Long getSatelliteLayer() {
    return this.satelliteLayer;
  }

  public Long getSpeedAlert() {
    return this.speedAlert;
  }

  public Long getSpeedLimitSign() {
    return this.speedLimitSign;
  }

  public Long getTrafficLayer() {
    return this.trafficLayer;
  }

  public Long getVehicleMode() {
    return this.vehicleMode;
  }

  public Long getWarningSpeed() {
    return this.warningSpeed;
  }

  public Long getWarningTone() {
    return this.warningTone;
  }

  /**
   * Setters accept any Long, including null to clear a setting, with no check against the codes
   * above.
   */
  public void setAvoidCardPools(Long avoidCardPools) {
    this.avoidCardPools = avoidCardPools;
  }

  public void setAvoidFerries(Long avoidFerries) {
    this.avoidFerries = avoidFerries;
  }

  public void setAvoidHighway(Long avoidHighway) {
    this.avoidHighway = avoidHighway;
  }

  public void setAvoidTolls(Long avoidTolls) {
    this.avoidTolls = avoidTolls;
  }

  public void setDistance(Long distance) {
    this.distance = distance;
  }

  public void setDopplerLayer(Long dopplerLayer) {
    this.dopplerLayer = dopplerLayer;
  }

  public void setHighWaySign(Long highWaySign) {
    this.highWaySign = highWaySign;
  }

  public void setNightMode(Long nightMode) {
    this.nightMode = nightMode;
  }

  public void setSatelliteLayer(Long satelliteLayer) {
    this.satelliteLayer = satelliteLayer;
  }

  public void setSpeedAlert(Long speedAlert) {
    this.speedAlert = speedAlert;
  }

  public void setSpeedLimitSign(Long speedLimitSign) {
    this.speedLimitSign = speedLimitSign;
  }

  public void setTrafficLayer(Long trafficLayer) {
    this.trafficLayer = trafficLayer;
  }

  public void setVehicleMode(Long vehicleMode) {
    this.vehicleMode = vehicleMode;
  }

  public void setWarningSpeed(Long warningSpeed) {
    this.warningSpeed = warningSpeed;
  }

  public void setWarningTone(Long warningTone) {
    this.warningTone = warningTone;
  }
}
