/*
 * Supplies coordinate arrays for x and y, plus a scale and x/y offsets.
 */
package evridor.sdk;

public interface GeometryBounds {
   double[] getXs();
   double[] getYs();
   double getScale();
   double getOffsetX();
   double getOffsetY();
}
