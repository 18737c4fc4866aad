/*
 * Describes a map image with rotation and scale, and converts between latitude/longitude and pixel
 * positions inside a given rectangle.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;

public interface MapImageInfo
{
    byte[] getImageData();

    GeoPoint getDataSet();

    float getRotation();

    float getScale();

    int[] computeIndices(int left, int top, int width, int height, double latitude, double longitude);

    double[] computeCoordinates(int left, int top, int width, int height, int x, int y);
}
