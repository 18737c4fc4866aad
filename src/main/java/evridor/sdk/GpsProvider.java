/*
 * Declares what a GPS source offers: the last fix, warm-up, status and satellite queries, enabled
 * state, cleanup and setting a fix.
 */
package evridor.sdk;

public abstract interface GpsProvider
{
  public abstract PositionFix getLastLocation();

  public abstract boolean isGpsWarm();

  public abstract long getTimeSinceLastFix();

  public abstract int getGpsStatus();

  public abstract int getMaxSatellites();

  public abstract boolean isEnabled();

  public abstract void destroy();

  public abstract void setLocation(PositionFix fix);
}
