package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.Hashtable;
import java.util.Vector;

import evridor.sdk.NavigationConfig;
import evridor.sdk.RouteOptions2;

/**
 * Declares the session contract only. Index ranges, threading and null handling belong to
 * implementations. Methods that declare DataSourceException make callers handle it; the others
 * declare no checked exception.
 */
public abstract interface NavigationSession
{
  public abstract boolean isReady();

  public abstract double getDistanceLeft();

  public abstract long getStartTime();

  public abstract boolean isInRange(int paramInt1, int paramInt2);

  public abstract boolean isOverlapping(int paramInt1, int paramInt2);

  public abstract boolean isGrayFlag();

  public abstract boolean isTrafficActive();

  public abstract int getRouteCount();

  public abstract double getLatitude();

  public abstract double getLongitude();

  public abstract int getSegmentCount();

  public abstract double getTravelTime();

  public abstract int getCurrentSegment();

  public abstract boolean isArrived();

  public abstract boolean isOffRoute();

  public abstract boolean isRerouting();

  public abstract int getManeuverIndex();

  public abstract boolean isGuidanceActive();

  public abstract double getRemainingTime();

  public abstract boolean hasTraffic();

  public abstract TrafficIncident2 getTrafficIncident();

  public abstract boolean isMuted();

  public abstract boolean isPaused();

  /**
   * pause() and resume() sit beside setPaused(boolean). The interface does not require them to
   * agree, so check the implementation before mixing them.
   */
  public abstract void pause();

  public abstract void resume();

  /**
   * A raw Hashtable fixes no key or value types. Callers of getDescriptions and
   * setKeywordDescriptions must match whatever the implementation stores.
   */
  public abstract Hashtable getDescriptions();

  public abstract boolean isSpeedWarning();

  public abstract boolean isLaneGuidance();

  public abstract boolean isTollRoute();

  public abstract boolean isFerryRoute();

  public abstract void startGuidance();

  public abstract void stopGuidance();

  public abstract void reset();

  public abstract boolean isDestinationReached();

  public abstract boolean hasDestination();

  public abstract String getDestinationName();

  public abstract boolean isRouteValid();

  public abstract String getRouteName();

  public abstract void clearRoute();

  public abstract boolean isRecalculating();

  public abstract int getErrorCode();

  /**
   * These getters can fail with DataSourceException. Neighbours such as getRemainingTime and
   * getTravelTime declare no checked exception.
   */
  public abstract double getSpeedLimit() throws DataSourceException;

  public abstract long getEtaMillis() throws DataSourceException;

  public abstract Place2 getDestination() throws DataSourceException;

  public abstract Place2 getOrigin() throws DataSourceException;

  public abstract int getRouteType();

  public abstract String getRouteId();

  public abstract double getSpeed() throws DataSourceException;

  public abstract RouteOptions2 getRouteOptions() throws DataSourceException;

  public abstract boolean isAutoReroute() throws DataSourceException;

  public abstract double getDistance() throws DataSourceException;

  public abstract long getDuration() throws DataSourceException;

  public abstract long getLastUpdate();

  public abstract int getStatus();

  public abstract boolean isNotified();

  public abstract boolean isBackground();

  public abstract String getSessionId();

  /**
   * A raw Vector leaves the element type to the implementation. Passing the wrong element type is
   * not caught at compile time.
   */
  public abstract void setSegments(Vector paramVector)
    throws DataSourceException;

  public abstract void setWaypoints(Vector paramVector);

  /**
   * Three int parameters in a row are positional only, so swapping two arguments still compiles.
   */
  public abstract boolean updateSegment(int paramInt1, int paramInt2,
                                        int paramInt3, boolean paramBoolean);

  public abstract void setRouteOptions(RouteOptions2 paramRouteOptions2);

  public abstract void setConfig(NavigationConfig paramNavigationConfig);

  public abstract void setAlertsEnabled(boolean paramBoolean);

  public abstract void setVoiceEnabled(boolean paramBoolean);

  public abstract void setTrafficEnabled(boolean paramBoolean);

  public abstract void setLaneGuidance(boolean paramBoolean);

  public abstract void setTollAlerts(boolean paramBoolean);

  public abstract void setFerryAlerts(boolean paramBoolean);

  public abstract void setSpeedAlerts(boolean paramBoolean);

  public abstract void setAutoReroute(boolean paramBoolean);

  public abstract void setMuted(boolean paramBoolean);

  public abstract void setBackground(boolean paramBoolean);

  public abstract void setKeepRoute(boolean paramBoolean);

  public abstract void setNotified(boolean paramBoolean);

  public abstract void setPaused(boolean paramBoolean);

  public abstract void setAvailable(boolean paramBoolean);

  /**
   * These setters share the (int, Vector) shape with raw Vectors. Handing a list to the wrong one
   * compiles without complaint.
   */
  public abstract void setRouteSegments(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setRouteItems(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setRouteLists(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setSegmentList(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setTrafficIncident(TrafficIncident2 paramTrafficIncident2);

  public abstract void setKeywordDescriptions(Hashtable paramHashtable);

  /**
   * From here on the index-based queries declare no bounds. What an out-of-range index does
   * depends on the implementation.
   */
  public abstract int getLaneCountAt(int paramInt);

  public abstract boolean hasKey(String paramString);

  public abstract double getSegmentLength(int paramInt)
    throws DataSourceException;

  public abstract double getSegmentSpeed(int paramInt);

  public abstract void removeSegment(int paramInt);

  public abstract double getSegmentTime(int paramInt)
    throws DataSourceException;

  public abstract double getSegmentDistance(int paramInt)
    throws DataSourceException;

  public abstract double getSegmentHeading(int paramInt);

  public abstract String getSegmentName(int paramInt);

  public abstract boolean isSegmentTolled(int paramInt);

  public abstract boolean isSegmentFerry(int paramInt);

  public abstract boolean isSegmentHighway(int paramInt);

  public abstract String getRoadName(int paramInt)
    throws DataSourceException;

  public abstract String getRoadNumber(int paramInt)
    throws DataSourceException;

  public abstract String getExitName(int paramInt)
    throws DataSourceException;

  public abstract String getExitNumber(int paramInt)
    throws DataSourceException;

  public abstract String getSignText(int paramInt)
    throws DataSourceException;

  public abstract String getTurnText(int paramInt)
    throws DataSourceException;

  public abstract String getJunctionName(int paramInt)
    throws DataSourceException;

  public abstract String getDirectionText(int paramInt)
    throws DataSourceException;

  public abstract boolean isLaneOpen(int paramInt);

  public abstract boolean isLaneSelected(int paramInt);

  public abstract boolean isLaneValid(int paramInt);

  public abstract void clearSegment(int paramInt);

  public abstract double getLaneOffset(int paramInt)
    throws DataSourceException;

  public abstract double getLaneWidth(int paramInt)
    throws DataSourceException;

  public abstract String getLaneDescription(int paramInt)
    throws DataSourceException;

  public abstract String getLaneIcon(int paramInt);

  public abstract boolean isLaneActive(int paramInt);

  public abstract String getLaneLabel(int paramInt)
    throws DataSourceException;

  public abstract boolean isLaneHighlighted(int paramInt)
    throws DataSourceException;

  public abstract String getAlertText(int paramInt)
    throws DataSourceException;

  public abstract String getAlertType(int paramInt)
    throws DataSourceException;

  public abstract String getAlertIcon(int paramInt)
    throws DataSourceException;

  public abstract String getAlertSound(int paramInt)
    throws DataSourceException;

  public abstract String getAlertTitle(int paramInt)
    throws DataSourceException;

  public abstract String getAlertDetail(int paramInt)
    throws DataSourceException;

  public abstract String getAlertUrl(int paramInt)
    throws DataSourceException;

  public abstract int getAlertPriority(int paramInt)
    throws DataSourceException;

  public abstract String getAlertId(int paramInt)
    throws DataSourceException;

  public abstract String getAlertTime(int paramInt)
    throws DataSourceException;

  public abstract int getAlertCount(int paramInt);

  public abstract String getAlertExtra(int paramInt)
    throws DataSourceException;

  public abstract boolean isAlertVisible(int paramInt)
    throws DataSourceException;

  public abstract boolean isAlertRepeat(int paramInt)
    throws DataSourceException;

  public abstract boolean isAlertAudible(int paramInt);

  public abstract int getAudioMode(int paramInt)
    throws DataSourceException;

  public abstract int getStartIndex(int paramInt)
    throws DataSourceException;

  public abstract int getEndIndex(int paramInt)
    throws DataSourceException;

  /**
   * This has the same parameter types as setRouteItems, so only the method name separates the two
   * calls.
   */
  public abstract void setRouteItemsIndexed(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setDestination(Place2 paramPlace2);
}
