/*
 * Declares read access to a computed route. It offers totals for distance and duration; legs,
 * maneuvers and steps; waypoints, via points, start, end and center; tolls, speed cameras,
 * warnings and voice data; and lookups by index for steps and segments. Several location and text
 * lookups take a NavigationSegmentProvider, so a caller needs one at hand to use them. The
 * interface holds no state of its own.
 */
package evridor.sdk;

import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.StreetInfo;

import java.util.List;
import java.util.Vector;

public interface RouteInfo2 {
  /**
   * Six byte constants from 0 to 5, the same type as the argument hasKind takes.
   */
  public static final byte KIND_0 = 0;
  public static final byte KIND_1 = 1;
  public static final byte KIND_2 = 2;
  public static final byte KIND_3 = 3;
  public static final byte KIND_4 = 4;
  public static final byte KIND_5 = 5;
  
  public double getTotalDistance();

  public abstract double getDistance2();

  public double getDuration();

  public abstract EventLocation getBounds();

  public abstract BaseListener[] getLegs();

  public abstract BaseListener[] getManeuvers();
  
  public abstract Vector getWaypoints();
  
  public abstract Place2 getStartPoint();
  
  public abstract Place2 getEndPoint();

  public abstract int getSegmentCount();

  public abstract LatLon getSummary();

  public abstract Polyline2[] getTolls();
  
  public abstract boolean isTolled();

  public abstract String getRouteName();

  public abstract Vector getSpeedCameras();

  public abstract Vector getWarnings();

  public abstract boolean isOptimized();

  public abstract boolean isPartial();

  public abstract boolean hasGeometry();

  public abstract String getLocale();

  public abstract StreetInfo getStatus();

  public abstract List<Place2> getViaPoints();

  /**
   * Takes the same NavigationSegmentProvider type as getRoute, getRouteWith, getFormattedText and
   * getNearestPoint.
   */
  public abstract EventLocation getPointAt(int index, boolean flag,
      NavigationSegmentProvider provider);

  public abstract EventLocation getRoute(NavigationSegmentProvider provider);

  public abstract EventLocation getRouteWith(boolean flag,
      NavigationSegmentProvider provider);

  public abstract NavPosition offsetPoint(NavPosition point, double distance);

  public String getSegmentName(int segmentTypeIndex, int index);

  public String getSegmentDescription(int defaultSegmentIndex, int segmentIndex);

  public boolean hasKind(byte segmentIndex);

  public String getFormattedText(int index, int type, NavigationSegmentProvider provider);

  public abstract EventLocation getNearestPoint(int index, boolean flag,
      NavigationSegmentProvider provider);

  public abstract boolean isStepOf(Maneuver step);

  public abstract EventLocation getExitPoint(boolean flag);

  public abstract EventLocation getTurnPoint(int index, boolean flag);

  public abstract EventLocation getWaypointAt(int index, boolean flag);

  public abstract boolean supportsLocale(String locale);

  public abstract boolean hasFlag(int flag);

  public abstract String getStepText(int index, boolean flag);

  public abstract int getLegIndex(int index);

  public abstract int getManeuverIndex(int index);

  public abstract Maneuver getManeuver(int index);

  public abstract Maneuver getStep(int index);

  /**
   * Step and segment durations and times are returned as long, distances as double.
   */
  public abstract long getStepDuration(int index);

  public abstract double getStepDistance(int index);

  public abstract long getStepTime(int index);

  public abstract long getSegmentTime(int index);

  public abstract double getSegmentDistance(int index);

  /**
   * The path descriptor, route id and voice file are returned as raw byte arrays.
   */
  public abstract byte[] getPathDescriptor();

  public abstract String getRouteDescription();

  /**
   * Route errors are reported as a short, not as an exception.
   */
  public abstract short getRouteError();

  public abstract byte[] getRouteID();

  public abstract String getTrafficColor();

  public abstract String[] getUnsupportedLocales();

  public abstract byte[] getVoiceFile(String name);

  public abstract boolean hasVoice(String key, boolean flag);

  public abstract Place2 getCenter();
}
