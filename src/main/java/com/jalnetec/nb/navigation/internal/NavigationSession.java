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
  public abstract boolean isFerryOnRoute();

  public abstract double getSpeedCameraRemainDist();

  public abstract long getRemainingTime();

  public abstract boolean hasNaturalGuidance(int paramInt1, int paramInt2);

  public abstract boolean hasLaneGuidance(int paramInt1, int paramInt2);

  public abstract boolean hasTimeRemaining();

  public abstract boolean isInCongestion();

  public abstract int getStackedCount();

  public abstract double getTrafficIncidentDistance();

  public abstract double getCongestionLength();

  public abstract int getNavState();

  public abstract double getCongestionDistance();

  public abstract int getTcIndex();

  public abstract boolean isUseShortUnits();

  public abstract boolean isPreviewActive();

  public abstract boolean isFirstManeuverCrossStreet();

  public abstract int getCurrentIndex();

  public abstract boolean hasTurnTypeOverride();

  public abstract double getTrafficDelay();

  public abstract boolean isMetric();

  public abstract TrafficIncident2 getTrafficIncident();

  public abstract boolean hasDirectionToRoute();

  public abstract boolean isStackedSound();

  /**
   * Each reset clears the mark that its set...Enabled setter raises, so the flag stops counting;
   * the flag value itself stays.
   */
  public abstract void resetGuidancePoint();

  public abstract void resetGlobalGuidance();

  /**
   * A raw Hashtable fixes no key or value types. Callers of getAudioCache and
   * setAudioCache must match whatever the implementation stores.
   */
  public abstract Hashtable getAudioCache();

  public abstract boolean isIgnoreCompare();

  public abstract boolean isFlagQ();

  public abstract boolean isProcessingNext();

  public abstract boolean isFirstAnnouncement();

  public abstract void resetLaneGuidance();

  public abstract void resetDestination();

  public abstract void clearAnnouncementKind();

  public abstract boolean isRetryPending();

  public abstract boolean isFmrPronunAvailable();

  public abstract String getHeadingToRouteStart();

  public abstract boolean isRouteValid();

  public abstract String getFirstManeuverHeading();

  public abstract void resetStack();

  public abstract boolean isEnabled();

  public abstract int getTurnTypeOverride();

  /**
   * These getters can fail with DataSourceException. Neighbours such as getTrafficDelay and
   * getCongestionDistance declare no checked exception.
   */
  public abstract double getTripRemainDistance() throws DataSourceException;

  public abstract long getTripRemainingTime() throws DataSourceException;

  public abstract Place2 getDestinationPlace() throws DataSourceException;

  public abstract Place2 getStartPlace() throws DataSourceException;

  public abstract int getTrafficPercent();

  public abstract String getTrafficTurnCode();

  public abstract double getMaxDistance() throws DataSourceException;

  public abstract RouteOptions2 getPronunProvider() throws DataSourceException;

  public abstract boolean isNavigating() throws DataSourceException;

  public abstract double getTripDistance() throws DataSourceException;

  public abstract long getTripTime() throws DataSourceException;

  public abstract long getTimeAtManeuver();

  public abstract int getDistanceAtCurrent();

  public abstract boolean isShowSpeedCamera();

  public abstract boolean isPositionReady();

  public abstract String getDirectionToRoute();

  /**
   * A raw Vector leaves the element type to the implementation. Passing the wrong element type is
   * not caught at compile time.
   */
  public abstract void appendFmrPronun(Vector paramVector)
    throws DataSourceException;

  public abstract void appendCrossStreet(Vector paramVector);

  /**
   * Three int parameters in a row are positional only, so swapping two arguments still compiles.
   */
  public abstract boolean isGuidancePointType(int paramInt1, int paramInt2,
                                        int paramInt3, boolean paramBoolean);

  public abstract void setPronunProvider(RouteOptions2 paramRouteOptions2);

  public abstract void setDataSource(NavigationConfig paramNavigationConfig);

  public abstract void setGlobalGuidanceEnabled(boolean paramBoolean);

  public abstract void setStackedSound(boolean paramBoolean);

  public abstract void setIgnoreCompare(boolean paramBoolean);

  public abstract void setLaneGuidanceEnabled(boolean paramBoolean);

  public abstract void setDestinationEnabled(boolean paramBoolean);

  public abstract void setStackTurnDestinationEnabled(boolean paramBoolean);

  public abstract void setStackEnabled(boolean paramBoolean);

  public abstract void setFlagQ(boolean paramBoolean);

  public abstract void setProcessingNext(boolean paramBoolean);

  public abstract void setTrafficEnabled(boolean paramBoolean);

  public abstract void setBriefMode(boolean paramBoolean);

  public abstract void setStartAnnouncement(boolean paramBoolean);

  public abstract void setRetryPending(boolean paramBoolean);

  public abstract void setGuidancePointEnabled(boolean paramBoolean);

  /**
   * These setters share the (int, Vector) shape with raw Vectors. Handing a list to the wrong one
   * compiles without complaint.
   */
  public abstract void appendUnnamedOpronun(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void appendTcRoadPronun(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void appendDpronun(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void appendIpronun(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setIncident(TrafficIncident2 paramTrafficIncident2);

  public abstract void setAudioCache(Hashtable paramHashtable);

  /**
   * From here on the index-based queries declare no bounds. What an out-of-range index does
   * depends on the implementation.
   */
  public abstract int getNextPosition(int paramInt);

  public abstract boolean pronunFileExists(String paramString);

  public abstract double getDistanceToManeuver(int paramInt)
    throws DataSourceException;

  public abstract double getStackDistance(int paramInt);

  public abstract void setTrafficTrigger(int paramInt);

  public abstract double getTimeToManeuver(int paramInt)
    throws DataSourceException;

  public abstract double getAheadDistance(int paramInt)
    throws DataSourceException;

  public abstract double getNextSignificantDist(int paramInt);

  public abstract String getCountryCode2(int paramInt);

  public abstract boolean isRightSideTraffic(int paramInt);

  public abstract boolean isDestinationPronunAvailable(int paramInt);

  public abstract boolean isOriginPronunAvailable(int paramInt);

  public abstract String getDestinationName(int paramInt)
    throws DataSourceException;

  public abstract String getOriginName(int paramInt)
    throws DataSourceException;

  public abstract String getAheadName(int paramInt)
    throws DataSourceException;

  public abstract String getIpronun(int paramInt)
    throws DataSourceException;

  public abstract String getAheadNameBase(int paramInt)
    throws DataSourceException;

  public abstract String getSoundCode(int paramInt)
    throws DataSourceException;

  public abstract String getTurnCode(int paramInt)
    throws DataSourceException;

  public abstract String getCommandTextStrict(int paramInt)
    throws DataSourceException;

  public abstract boolean hasTcRoadPronun(int paramInt);

  public abstract boolean isLongManeuver(int paramInt);

  public abstract boolean isFxManeuver(int paramInt);

  public abstract void setAnnouncementKind(int paramInt);

  public abstract double getManeuverDistance(int paramInt)
    throws DataSourceException;

  public abstract double getDistance(int paramInt)
    throws DataSourceException;

  public abstract String getOpronun(int paramInt)
    throws DataSourceException;

  public abstract String getDpronun(int paramInt)
    throws DataSourceException;

  public abstract boolean isHighwayExit(int paramInt);

  public abstract String getHwyExitPronun(int paramInt)
    throws DataSourceException;

  public abstract boolean hasTowardName(int paramInt)
    throws DataSourceException;

  public abstract String getCardinal(int paramInt)
    throws DataSourceException;

  public abstract String getPgpPrepPronun(int paramInt)
    throws DataSourceException;

  public abstract String getPgpPronun(int paramInt)
    throws DataSourceException;

  public abstract String getTgpPrepPronun(int paramInt)
    throws DataSourceException;

  public abstract String getTgpPronun(int paramInt)
    throws DataSourceException;

  public abstract String getHwyExitPronunAlt(int paramInt)
    throws DataSourceException;

  public abstract String getExitNumberText(int paramInt)
    throws DataSourceException;

  public abstract int getStepNumber(int paramInt)
    throws DataSourceException;

  public abstract String getLgPronun(int paramInt)
    throws DataSourceException;

  public abstract String getLgPrepPronun(int paramInt)
    throws DataSourceException;

  public abstract int getNextSignificantPosition(int paramInt);

  public abstract String getDestinationNameBase(int paramInt)
    throws DataSourceException;

  public abstract boolean hasAudioFlag(int paramInt)
    throws DataSourceException;

  public abstract boolean isUnnamed(int paramInt)
    throws DataSourceException;

  public abstract boolean hasExitPronun(int paramInt);

  public abstract int getTotalSteps(int paramInt)
    throws DataSourceException;

  public abstract int getAudioMode(int paramInt)
    throws DataSourceException;

  /**
   * This has the same parameter types as appendTcRoadPronun, so only the method name separates the
   * two calls.
   */
  public abstract void appendDpronunBase(int paramInt, Vector paramVector)
    throws DataSourceException;

  public abstract void setDestination(Place2 paramPlace2);
  public abstract boolean isPreparePlayed();

  public abstract boolean isContinuePlayed();

  public abstract boolean isGpsPoor();

  public abstract boolean isPedestrian();

  public abstract boolean isStackSoundAvailable();

  public abstract void setStackedFirst(boolean paramBoolean);

  public abstract void setRealisticSignEnabled(boolean paramBoolean);

  public abstract void setReminderEnabled(boolean paramBoolean);

  public abstract void setSpokenOnly(boolean paramBoolean);

  public abstract void setShowAudio(boolean paramBoolean);

  public abstract void setIncludeText(boolean paramBoolean);

  public abstract void setVerbose(boolean paramBoolean);

  public abstract void setPromptOption(int paramInt);

  public abstract void setCueOption(int paramInt);

  public abstract boolean isHeadingSuppressed(int paramInt);

  public abstract boolean isButtonPressed();

  public abstract void setButtonPressed(boolean paramBoolean);
}
