/*
 * Converts app-level objects (Location, WifiNetwork, POI, InvocationContext,
 * AnalyticsUserSettingEvent, AnalyticsErrorEvent) into evridor.sdk event types and hands them to
 * the static AnalyticsLogger. The only exception is logUserAction, which goes to the common
 * Analytics class. The class keeps no state of its own beyond public static constants, and every
 * method is static. Most methods write a debug line under TAG first, then build the sdk object
 * tree bottom-up: inner payload, then the AnalyticsEvent2 wrapper, then the logger call.
 */
package com.evridor.appsupport.analytics;

import android.util.Log;

import com.evridor.common.InvocationContext;
import com.evridor.common.analytics.Analytics;
import com.evridor.common.data.POI;
import com.evridor.location.Location;
import com.jalnetec.nb.data.SearchResult;

import evridor.sdk.AnalyticsEvent2;
import evridor.sdk.AnalyticsLogger;
import evridor.sdk.BytesConverter;
import evridor.sdk.GeneralSettings;
import evridor.sdk.GpsPayload;
import evridor.sdk.InvocationContext2;
import evridor.sdk.LocationConverter;
import evridor.sdk.LocationFix;
import evridor.sdk.MapSettings;
import evridor.sdk.NavigationSettings;
import evridor.sdk.Position;
import evridor.sdk.RouteSettings;
import evridor.sdk.SessionStartEvent;
import evridor.sdk.Settings2;
import evridor.sdk.ShareEvent;
import evridor.sdk.StoredRecord;
import evridor.sdk.UserActionEvent;
import evridor.sdk.WifiAccessPoint2;

public class AnalyticsRequest
{
  /**
   * TAG is used for every Log.d call in this class.
   */
  private static String TAG = "AnalyticsRequest";
  /**
   * These share channel codes are passed unchanged to ShareEvent.setChannel by both logShare
   * overloads. Nothing checks that a caller's channel is one of them.
   */
  public static long SHARE_CHANNEL_UNKNOWN = 0L;

  public static long SHARE_CHANNEL_FACEBOOK = 1L;

  public static long SHARE_CHANNEL_TWITTER = 2L;

  public static long SHARE_CHANNEL_GMAIL = 3L;

  public static long SHARE_CHANNEL_MESSAGING = 4L;

  public static long SHARE_CHANNEL_AIRDROP = 5L;

  /**
   * Copies the four context fields one by one into a new InvocationContext2. A null context yields
   * null, so logShare with a null context attaches a null invocation context rather than failing.
   */
  private static InvocationContext2 toInvocationInfo(InvocationContext context)
  {
    if (context == null) {
      return null;
    }
    InvocationContext2 info = new InvocationContext2();
    info.setInputSource(context.getInputSource());
    info.setInvocationMethod(context.getInvocationMethod());
    info.setScreenId(context.getScreenId());
    info.setSourceModule(context.getSourceModule());
    return info;
  }

  public static void clearLog()
  {
    Log.d(TAG, "clearLog");
    AnalyticsLogger.clear();
  }

  /**
   * All five arguments are Strings, and they are handed to StoredRecord in this exact order.
   * Swapping two at a call site compiles but silently mislabels the record.
   */
  public static void logASR(String nbAddress, String countryCode, String queryText, String sourceModule, String userAction)
  {
    Log.d(TAG, "logASR, text:" + queryText);
    StoredRecord creator = new StoredRecord(nbAddress, 
      countryCode, 
      queryText, 
      sourceModule, 
      userAction);

    AnalyticsLogger.logStoredRecord(creator);
  }

  public static void logGpsLocation(Location location)
  {
    Log.d(TAG, "logGpsLocation");
    LocationFix lb = LocationConverter.toPosition(location);
    AnalyticsLogger.markLocationFix(lb);
  }

  /**
   * A null networks array is passed on as null, and an empty one as a zero-length array. A null
   * element throws NullPointerException at getInternalWifiNetwork. The array holds the very
   * WifiAccessPoint2 instances each WifiNetwork wraps, not copies.
   */
  public static void logWifi(Location location, WifiNetwork[] networks) {
    Log.d(TAG, "logWifi");
    WifiAccessPoint2[] p2s = null;
    if (networks != null) {
      p2s = new WifiAccessPoint2[networks.length];
      for (int i = 0; i < networks.length; i++) {
        p2s[i] = networks[i].getInternalWifiNetwork();
      }
    }
    LocationFix lb = LocationConverter.toPosition(location);
    AnalyticsLogger.logLocationFixItems(lb, p2s);
  }

  /**
   * Same conversion as logGpsLocation, but the fix goes to unmarkLocationFix instead of
   * markLocationFix.
   */
  public static void logUpdateGpsLocation(Location location) {
    Log.d(TAG, "logUpdateGpsLocation");
    LocationFix lf = LocationConverter.toPosition(location);
    AnalyticsLogger.unmarkLocationFix(lf);
  }

  /**
   * The listener is handed to AnalyticsLogger.logSessionAction. AnalyticsSessionListener's
   * onSessionCreated has an empty body, so nothing reacts to a new session unless a subclass
   * overrides it.
   */
  public static void setAnalyticsSessionListener(AnalyticsSessionListener sessionListener)
  {
    Log.d(TAG, "setAnalyticsSessionListener");
    AnalyticsLogger.logSessionAction(sessionListener);
  }

  /**
   * The only method here that writes no debug line and does not call AnalyticsLogger.
   */
  public static void logUserAction(String action, InvocationContext context)
  {
    Analytics.logUserAction(action, context);
  }

  /**
   * poi must not be null, and its internal object must be a SearchResult, or the cast throws
   * ClassCastException. No invocation context is set on the event.
   */
  public static void logShare(POI poi, long channel)
  {
    Log.d(TAG, "logShare, channel:" + channel);
    ShareEvent se = new ShareEvent();
    se.setChannel(channel);
    AnalyticsEvent2 ae = new AnalyticsEvent2();
    ae.setShareEvent(se);
    AnalyticsLogger.logRecordAction(ae, (SearchResult)poi.getInternalObject(), true, null);
  }

  /**
   * Identical to the two-argument overload except that the converted context is attached before
   * logging.
   */
  public static void logShare(POI poi, long channel, InvocationContext context)
  {
    Log.d(TAG, "logShare, channel:" + channel);
    ShareEvent se = new ShareEvent();
    se.setChannel(channel);
    AnalyticsEvent2 ae = new AnalyticsEvent2();
    ae.setShareEvent(se);
    ae.setInvocationContext(toInvocationInfo(context));
    AnalyticsLogger.logRecordAction(ae, (SearchResult)poi.getInternalObject(), true, null);
  }

  /**
   * Whatever the name, this only forwards the flag to AnalyticsLogger.setLoggingEnabled.
   */
  public static void logEnableGpsProbes(boolean enabled) {
    Log.d(TAG, "logEnableGpsProbes");
    AnalyticsLogger.setLoggingEnabled(enabled);
  }

  public static void uploadLog() {
    Log.d(TAG, "uploadLog");
    AnalyticsLogger.upload();
  }

  /**
   * A null event returns quietly, unlike logAppError, which throws. Each setting is copied only
   * when its Long is non-null, so fields the caller never set stay at the sdk object's defaults.
   */
  public static void logUserSetting(AnalyticsUserSettingEvent userSettingEvent)
  {
    if (userSettingEvent == null)
      return;
    Log.d(TAG, "logUserSetting");
    GeneralSettings generalSettings = new GeneralSettings();
    if (userSettingEvent.getNightMode() != null) {
      generalSettings.setNightMode(userSettingEvent.getNightMode());
    }
    if (userSettingEvent.getDistance() != null) {
      generalSettings.setDistanceDisplay(userSettingEvent.getDistance());
    }

    NavigationSettings navigationSettings = new NavigationSettings();
    if (userSettingEvent.getHighWaySign() != null) {
      navigationSettings.setHighwaySigns(userSettingEvent.getHighWaySign());
    }
    if (userSettingEvent.getSpeedLimitSign() != null) {
      navigationSettings.setSpeedLimitSigns(userSettingEvent.getSpeedLimitSign());
    }
    if (userSettingEvent.getSpeedAlert() != null) {
      navigationSettings.setSpeedAlerts(userSettingEvent.getSpeedAlert());
    }
    if (userSettingEvent.getWarningTone() != null) {
      navigationSettings.setSpeedLimitsWarningTone(userSettingEvent.getWarningTone());
    }
    if (userSettingEvent.getWarningSpeed() != null) {
      navigationSettings.setWarningSpeed(userSettingEvent.getWarningSpeed());
    }

    RouteSettings routeSettings = new RouteSettings();
    if (userSettingEvent.getVehicleMode() != null) {
      routeSettings.setVehicleMode(userSettingEvent.getVehicleMode());
    }
    // The getter spelled getAvoidCardPools feeds setAvoidCarPool; renaming either side must keep
    // this pairing.
    if (userSettingEvent.getAvoidCardPools() != null) {
      routeSettings.setAvoidCarPool(userSettingEvent.getAvoidCardPools());
    }
    if (userSettingEvent.getAvoidFerries() != null) {
      routeSettings.setAvoidFerries(userSettingEvent.getAvoidFerries());
    }
    if (userSettingEvent.getAvoidHighway() != null) {
      routeSettings.setAvoidHighways(userSettingEvent.getAvoidHighway());
    }
    if (userSettingEvent.getAvoidTolls() != null) {
      routeSettings.setAvoidTolls(userSettingEvent.getAvoidTolls());
    }

    MapSettings mapSettings = new MapSettings();
    if (userSettingEvent.getTrafficLayer() != null) {
      mapSettings.setTrafficLayer(userSettingEvent.getTrafficLayer());
    }
    if (userSettingEvent.getSatelliteLayer() != null) {
      mapSettings.setSatelliteLayer(userSettingEvent.getSatelliteLayer());
    }
    if (userSettingEvent.getDopplerLayer() != null) {
      mapSettings.setDopplerLayer(userSettingEvent.getDopplerLayer());
    }

    // All four groups are attached even when every field in a group was null, so the settings
    // event always carries four group objects.
    Settings2 setting2 = new Settings2();
    setting2.setRouteSettings(routeSettings);
    setting2.setGeneralSettings(generalSettings);
    setting2.setNavigationSettings(navigationSettings);
    setting2.setMapSettings(mapSettings);

    AnalyticsEvent2 ae = new AnalyticsEvent2();
    ae.setSettingsChangeEvent(setting2);

    // The byte code is fixed per event kind. Settings changes use 26, session start uses 27, and
    // both search-box actions share 24 and differ only by action name.
    AnalyticsLogger.logActionForRecord((byte)26, ae);
  }

  public static void logSessionStart(Location lastGpsLocation)
  {
    Log.d(TAG, "logSessionStart");
    LocationFix fix = LocationConverter.toPosition(lastGpsLocation);

    // The fix is packed to bytes by BytesConverter, then nested in a GpsPayload inside a Position
    // whose variant string is "gps".
    GpsPayload gps = new GpsPayload();
    gps.setPacked(BytesConverter.toBytes(fix));
    Position position = new Position();
    position.setGpsPosition(gps);
    position.setVariant("gps");
    SessionStartEvent sessionStart = new SessionStartEvent();
    sessionStart.setPosition(position);
    AnalyticsEvent2 event = new AnalyticsEvent2();
    event.setSessionStartEvent(sessionStart);
    AnalyticsLogger.logActionForRecord((byte)27, event);
  }

  public static void logSSBClear()
  {
    Log.d(TAG, "logSSBClear");
    UserActionEvent action = new UserActionEvent();
    action.setActionName("search-session-cleared");
    AnalyticsEvent2 event2 = new AnalyticsEvent2();
    event2.setUserActionEvent(action);
    AnalyticsLogger.logActionForRecord((byte)24, event2);
  }

  public static void logSSBClick()
  {
    Log.d(TAG, "logSSBClick");
    UserActionEvent action = new UserActionEvent();
    action.setActionName("search-box-selected");
    AnalyticsEvent2 event2 = new AnalyticsEvent2();
    event2.setUserActionEvent(action);
    AnalyticsLogger.logActionForRecord((byte)24, event2);
  }

  /**
   * Builds a detail code from the integer, so errorCode 404 becomes "errorCode(404)", and sets the
   * message both in the constructor and as the detailed description. It then reuses the
   * one-argument overload for logging.
   */
  public static void logAppError(int errorCode, String errorMessage)
  {
    Log.d(TAG, "logAppError, errorCode:" + errorCode);
    AnalyticsErrorEvent event = new AnalyticsErrorEvent(errorCode, errorMessage);
    event.setDetailedCode("errorCode(" + errorCode + ")");
    event.setDetailedDescription(errorMessage);
    logAppError(event);
  }

  /**
   * Throws IllegalArgumentException on null, whereas logUserSetting ignores a null event.
   */
  public static void logAppError(AnalyticsErrorEvent error)
  {
    if (error == null) {
      throw new IllegalArgumentException("AnalyticsErrorEvent is null");
    }
    Log.d(TAG, "logAppError");
    AnalyticsLogger.logError(error.getAppErrorEvent());
  }
}
