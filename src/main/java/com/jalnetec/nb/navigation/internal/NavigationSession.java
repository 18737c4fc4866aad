/*
 * Declares the operations of a navigation session object, with no implementation here: route and
 * trip figures, per-maneuver distances, names and pronunciation strings, and a large set of
 * boolean switches with setters. Per-maneuver queries take an int index or maneuver number and
 * leave its valid range to the implementation. Many lookups declare the checked
 * DataSourceException, while most is... and has... queries declare none; isNavigating, isUnnamed,
 * hasTowardName and hasAudioFlag are the exceptions. The append... methods return nothing and take
 * a caller-supplied Vector, so any output lands in that Vector, and one Vector can gather the
 * results of several calls.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.Hashtable;
import java.util.Vector;

import evridor.sdk.NavigationConfig;
import evridor.sdk.RouteOptions2;

public abstract interface NavigationSession
{
  public abstract boolean isFerryOnRoute();

  public abstract double getSpeedCameraRemainDist();

  /**
   * Returns long, as getTripRemainingTime does, but unlike that method it declares no
   * DataSourceException.
   */
  public abstract long getRemainingTime();

  /**
   * Takes a maneuver int and a mode int, the same argument pair as hasLaneGuidance; neither
   * declares a checked exception.
   */
  public abstract boolean hasNaturalGuidance(int maneuver, int mode);

  public abstract boolean hasLaneGuidance(int maneuver, int mode);

  public abstract boolean hasTimeRemaining();

  public abstract boolean isInCongestion();

  public abstract int getStackedCount();

  public abstract double getTrafficIncidentDistance();

  public abstract double getCongestionLength();

  /**
   * An int state code; the interface fixes no set of values, so callers must follow the codes the
   * implementation uses.
   */
  public abstract int getNavState();

  public abstract double getCongestionDistance();

  public abstract int getTcIndex();

  public abstract boolean isUseShortUnits();

  public abstract boolean isPreviewActive();

  public abstract boolean isFirstManeuverCrossStreet();

  public abstract int getCurrentIndex();

  /**
   * Goes with getTurnTypeOverride, which returns the int override itself; nothing in the interface
   * forces a caller to check this first.
   */
  public abstract boolean hasTurnTypeOverride();

  public abstract double getTrafficDelay();

  public abstract boolean isMetric();

  /**
   * Read side of setIncident; both use TrafficIncident2, though their names differ.
   */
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

  /**
   * Read side of setRetryPending; other flags use the same is.../set... shape, such as isFlagQ
   * with setFlagQ and isProcessingNext with setProcessingNext.
   */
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

  /**
   * Declares DataSourceException, while setDestination, which also takes a Place2, declares none.
   */
  public abstract Place2 getDestinationPlace() throws DataSourceException;

  public abstract Place2 getStartPlace() throws DataSourceException;

  public abstract int getTrafficPercent();

  public abstract String getTrafficTurnCode();

  public abstract double getMaxDistance() throws DataSourceException;

  /**
   * Returns the same RouteOptions2 type that setPronunProvider accepts, but only this read side
   * can throw DataSourceException.
   */
  public abstract RouteOptions2 getPronunProvider() throws DataSourceException;

  /**
   * A boolean query that can throw, unlike most is... methods, so a caller must handle
   * DataSourceException before using it in a condition.
   */
  public abstract boolean isNavigating() throws DataSourceException;

  public abstract double getTripDistance() throws DataSourceException;

  public abstract long getTripTime() throws DataSourceException;

  public abstract long getTimeAtManeuver();

  public abstract int getDistanceAtCurrent();

  public abstract boolean isShowSpeedCamera();

  public abstract boolean isPositionReady();

  public abstract String getDirectionToRoute();

  public abstract void appendFmrPronun(Vector audio)
    throws DataSourceException;

  /**
   * Unlike appendFmrPronun just above, this declares no checked exception.
   */
  public abstract void appendCrossStreet(Vector audio);

  /**
   * The only query here with four arguments; the boolean inverted comes last, after the index,
   * mode and type ints.
   */
  public abstract boolean isGuidancePointType(int index, int mode,
                                        int type, boolean inverted);

  public abstract void setPronunProvider(RouteOptions2 pronunProvider);

  /**
   * The only member that takes a NavigationConfig; what the implementation reads from it is not
   * fixed by this interface.
   */
  public abstract void setDataSource(NavigationConfig config);

  public abstract void setGlobalGuidanceEnabled(boolean enabled);

  public abstract void setStackedSound(boolean stackedSound);

  public abstract void setIgnoreCompare(boolean ignoreCompare);

  public abstract void setLaneGuidanceEnabled(boolean enabled);

  public abstract void setDestinationEnabled(boolean enabled);

  public abstract void setStackTurnDestinationEnabled(boolean enabled);

  public abstract void setStackEnabled(boolean enabled);

  public abstract void setFlagQ(boolean flagQ);

  public abstract void setProcessingNext(boolean processingNext);

  public abstract void setTrafficEnabled(boolean enabled);

  public abstract void setBriefMode(boolean briefMode);

  public abstract void setStartAnnouncement(boolean startAnnouncement);

  public abstract void setRetryPending(boolean retryPending);

  /**
   * Every set...Enabled setter in this interface takes a single boolean.
   */
  public abstract void setGuidancePointEnabled(boolean enabled);

  /**
   * Each of these four append methods takes the index first and the output Vector second, and each
   * can throw DataSourceException.
   */
  public abstract void appendUnnamedOpronun(int index, Vector audio)
    throws DataSourceException;

  public abstract void appendTcRoadPronun(int index, Vector audio)
    throws DataSourceException;

  public abstract void appendDpronun(int index, Vector audio)
    throws DataSourceException;

  public abstract void appendIpronun(int index, Vector audio)
    throws DataSourceException;

  public abstract void setIncident(TrafficIncident2 incident);

  public abstract void setAudioCache(Hashtable audioCache);

  public abstract int getNextPosition(int index);

  /**
   * Takes a name String rather than an index, unlike the pronunciation getters around it.
   */
  public abstract boolean pronunFileExists(String name);

  /**
   * Declares DataSourceException, while getStackDistance, taking the same maneuver int, declares
   * none.
   */
  public abstract double getDistanceToManeuver(int maneuver)
    throws DataSourceException;

  public abstract double getStackDistance(int maneuver);

  /**
   * Takes an int state rather than a boolean, unlike the surrounding set... methods.
   */
  public abstract void setTrafficTrigger(int state);

  public abstract double getTimeToManeuver(int maneuver)
    throws DataSourceException;

  public abstract double getAheadDistance(int maneuver)
    throws DataSourceException;

  public abstract double getNextSignificantDist(int index);

  public abstract String getCountryCode2(int index);

  public abstract boolean isRightSideTraffic(int index);

  public abstract boolean isDestinationPronunAvailable(int maneuver);

  public abstract boolean isOriginPronunAvailable(int maneuver);

  public abstract String getDestinationName(int index)
    throws DataSourceException;

  public abstract String getOriginName(int index)
    throws DataSourceException;

  public abstract String getAheadName(int index)
    throws DataSourceException;

  public abstract String getIpronun(int index)
    throws DataSourceException;

  public abstract String getAheadNameBase(int index)
    throws DataSourceException;

  public abstract String getSoundCode(int index)
    throws DataSourceException;

  public abstract String getTurnCode(int index)
    throws DataSourceException;

  public abstract String getCommandTextStrict(int index)
    throws DataSourceException;

  /**
   * Declares no exception, while appendTcRoadPronun, which takes an index and a Vector, can throw
   * DataSourceException.
   */
  public abstract boolean hasTcRoadPronun(int maneuver);

  public abstract boolean isLongManeuver(int maneuver);

  public abstract boolean isFxManeuver(int index);

  public abstract void setAnnouncementKind(int kind);

  public abstract double getManeuverDistance(int index)
    throws DataSourceException;

  public abstract double getDistance(int index)
    throws DataSourceException;

  public abstract String getOpronun(int index)
    throws DataSourceException;

  public abstract String getDpronun(int index)
    throws DataSourceException;

  public abstract boolean isHighwayExit(int index);

  public abstract String getHwyExitPronun(int index)
    throws DataSourceException;

  public abstract boolean hasTowardName(int index)
    throws DataSourceException;

  public abstract String getCardinal(int index)
    throws DataSourceException;

  public abstract String getPgpPrepPronun(int index)
    throws DataSourceException;

  public abstract String getPgpPronun(int index)
    throws DataSourceException;

  public abstract String getTgpPrepPronun(int index)
    throws DataSourceException;

  public abstract String getTgpPronun(int index)
    throws DataSourceException;

  public abstract String getHwyExitPronunAlt(int index)
    throws DataSourceException;

  public abstract String getExitNumberText(int index)
    throws DataSourceException;

  /**
   * getStepNumber and getTotalSteps both return an int for an index, and both can throw
   * DataSourceException.
   */
  public abstract int getStepNumber(int index)
    throws DataSourceException;

  public abstract String getLgPronun(int index)
    throws DataSourceException;

  public abstract String getLgPrepPronun(int index)
    throws DataSourceException;

  public abstract int getNextSignificantPosition(int index);

  public abstract String getDestinationNameBase(int index)
    throws DataSourceException;

  /**
   * One of the two has... queries that can throw DataSourceException; hasTowardName is the other.
   */
  public abstract boolean hasAudioFlag(int index)
    throws DataSourceException;

  public abstract boolean isUnnamed(int index)
    throws DataSourceException;

  public abstract boolean hasExitPronun(int index);

  public abstract int getTotalSteps(int index)
    throws DataSourceException;

  public abstract int getAudioMode(int index)
    throws DataSourceException;

  /**
   * This has the same parameter types as appendTcRoadPronun, so only the method name separates the
   * two calls.
   */
  public abstract void appendDpronunBase(int index, Vector audio)
    throws DataSourceException;

  public abstract void setDestination(Place2 destination);
  public abstract boolean isPreparePlayed();

  public abstract boolean isContinuePlayed();

  public abstract boolean isGpsPoor();

  public abstract boolean isPedestrian();

  public abstract boolean isStackSoundAvailable();

  public abstract void setStackedFirst(boolean stackedFirst);

  public abstract void setRealisticSignEnabled(boolean enabled);

  public abstract void setReminderEnabled(boolean enabled);

  public abstract void setSpokenOnly(boolean spokenOnly);

  public abstract void setShowAudio(boolean showAudio);

  public abstract void setIncludeText(boolean includeText);

  public abstract void setVerbose(boolean verbose);

  /**
   * setPromptOption and setCueOption take int options; which values are valid is left to the
   * implementation.
   */
  public abstract void setPromptOption(int option);

  public abstract void setCueOption(int option);

  public abstract boolean isHeadingSuppressed(int index);

  /**
   * Read side of setButtonPressed just below.
   */
  public abstract boolean isButtonPressed();

  public abstract void setButtonPressed(boolean pressed);
}
