/*
 * Contract for a location fix built on PositionInfo: getters and setters for heading, speed,
 * altitude, accuracies, distance, time, fix age, update time, source, quality and validity, plus
 * boolean queries for altitude, speed, heading and accuracy, a same-fix comparison, a range test
 * and copy. It also carries shared numeric constants.
 */
package evridor.sdk;

public interface LocationFix
  extends PositionInfo
{
  public static final double PIXEL_SCALE_FACTOR = 5.36441803E-6D;
  public static final double DEGREES_PER_TILE_UNIT = 0.3515625D;
  public static final double QUARTER_FACTOR = 0.25D;
  public static final int MAX_ZOOM_LEVEL = 19;
  /**
   * INVALID_VALUE and INVALID_COORDINATE hold the same -999.0, so a test against either one
   * matches a value set with the other.
   */
  public static final double INVALID_VALUE = -999.0D;
  public static final double ANGLE_STEP = 5.625D;
  public static final double DEFAULT_DISTANCE = 500.0D;
  public static final double INVALID_COORDINATE = -999.0D;
  /**
   * Thirty positive entries alternate powers of two with 1.5 times them, from 0.5 up to 12288,
   * followed by two negative entries, -1 and -2, for 32 in all.
   */
  public static final double[] ZOOM_SCALES = { 0.5D, 0.75D, 1.0D, 1.5D, 2.0D, 3.0D, 4.0D, 6.0D, 8.0D, 12.0D, 16.0D, 24.0D, 32.0D, 48.0D, 64.0D, 96.0D, 128.0D, 192.0D, 256.0D, 384.0D, 512.0D, 768.0D, 1024.0D, 1536.0D, 2048.0D, 3072.0D, 4096.0D, 6144.0D, 8192.0D, 12288.0D, -1.0D, -2.0D };

  public abstract void setUpdateTime(long updateTime);

  public abstract void setFixAge(long fixAge);

  public abstract void clear();

  public abstract void setSource(String source);

  public abstract void setQuality(int quality);

  public abstract double getHeading();

  public abstract double getSpeed();

  public abstract long getTime();

  public abstract int getValid();

  public abstract boolean isActive();

  public abstract void setAltitude(double altitude);

  public abstract void setVerticalAccuracy(double verticalAccuracy);

  public abstract boolean isSameFixAs(LocationFix paramLocationFix);

  public abstract void setHorizontalAccuracy(double horizontalAccuracy);

  public abstract void setPitch(double pitch);

  public abstract void setDistance(double distance);

  public abstract boolean isWithinRange(double range);

  public abstract boolean hasAltitude();

  public abstract boolean hasSpeed();

  public abstract boolean hasHeading();

  public abstract boolean hasAccuracy();

  public abstract double getAltitude();

  public abstract double getVerticalAccuracy();

  public abstract double getHorizontalAccuracy();

  public abstract double getDistance();

  public abstract long getFixAge();

  public abstract long getUpdateTime();

  public abstract String getSource();

  public abstract LocationFix copy();

  public abstract int getQuality();

  public abstract void setHeading(double heading);

  public abstract void setLatitude(double latitude);

  public abstract void setLongitude(double longitude);

  public abstract void setTime(long time);

  public abstract void setValid(int valid);
}
