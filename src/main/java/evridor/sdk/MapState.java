/*
 * Accessors for a map's width, height, latitude, longitude, zoom level with its minimum and
 * maximum, tilt, heading and scale.
 */
package evridor.sdk;

public abstract interface MapState
{
  public abstract int getWidth();

  public abstract int getHeight();

  public abstract double getLatitude();

  public abstract int getMinZoom();

  public abstract int getMaxZoom();

  public abstract int getTilt();

  public abstract double getHeading();

  public abstract int getZoomLevel();

  public abstract double getLongitude();

  public abstract double getScale();
}
