/*
 * Interface that hands out a set of service objects through typed getters, along with setActive
 * and a destroy and isDestroyed pair. The short TYPE_ and ACTION_ constants and the int STATUS_
 * and CODE_ constants are named values with no behavior attached here.
 */
package evridor.sdk;

public abstract interface ServiceRegistry
{
  public static final short TYPE_0 = 0;
  public static final short TYPE_1 = 1;
  public static final short TYPE_2 = 2;
  public static final short TYPE_3 = 3;
  public static final short TYPE_4 = 4;
  public static final short TYPE_5 = 5;
  public static final short TYPE_6 = 6;
  public static final short TYPE_7 = 7;
  public static final short TYPE_8 = 8;
  /**
   * ACTION_ numbering restarts at 0 and overlaps the TYPE_ values, so a raw short alone does not
   * show which set it belongs to.
   */
  public static final short ACTION_0 = 0;
  public static final short ACTION_1 = 1;
  public static final short ACTION_2 = 2;
  public static final short ACTION_3 = 3;
  public static final short ACTION_4 = 4;
  public static final short ACTION_5 = 5;
  public static final short ACTION_6 = 6;
  public static final short ACTION_7 = 7;
  public static final short ACTION_8 = 8;
  public static final short ACTION_9 = 9;
  public static final short ACTION_10 = 10;
  public static final short ACTION_11 = 11;
  public static final short ACTION_12 = 12;
  /**
   * ACTION_12_ALT equals ACTION_12, so the two cannot both be case labels in one switch, and
   * comparisons cannot tell them apart.
   */
  public static final short ACTION_12_ALT = 12;
  public static final short ACTION_13 = 13;
  public static final short ACTION_14 = 14;
  public static final short ACTION_15 = 15;
  public static final short ACTION_16 = 16;
  public static final short ACTION_17 = 17;
  public static final int STATUS_MINUS_ONE = -1;
  public static final int STATUS_MINUS_SIX = -6;
  public static final int STATUS_ZERO = 0;
  public static final int STATUS_ONE = 1;
  public static final int STATUS_500 = 500;
  public static final int CODE_MINUS_ONE = -1;
  public static final int CODE_MINUS_TWO = -2;
  public static final int CODE_MINUS_THREE = -3;
  public static final int CODE_MINUS_FOUR = -4;
  public static final int CODE_MINUS_FIVE = -5;
  /**
   * CODE_MINUS_ONE_ALT equals CODE_MINUS_ONE and STATUS_MINUS_ONE, so a value of -1 cannot show
   * which of them was meant.
   */
  public static final int CODE_MINUS_ONE_ALT = -1;

  public abstract ItemList4 getGeocoder();

  public abstract RouteRequest2 getRoutePlanner();

  public abstract void setActive(boolean active);

  public abstract NavigationState getSearchService();

  public abstract RouteInfo getMapService();

  public abstract RouteInfo2 getTrafficService();

  public abstract GeometryAccessor getPoiService();

  public abstract com.jalnetec.nb.data.DataCache getDataCache();

  public abstract LocationFix2 getRouteGuidance();

  public abstract RequestFactory4 getLocationProvider();

  public abstract Announcer getTileService();

  public abstract RouteSegmentList getStoreService();

  public abstract void destroy();

  public abstract boolean isDestroyed();
}
