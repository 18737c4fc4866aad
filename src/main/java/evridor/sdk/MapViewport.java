/*
 * Holds the state of one map view: its bounds, its center point, a zoom level with its limits,
 * rotation, tilt, and flags for rotating, panning, zooming and visibility. Most setters store the
 * value as given. setZoomLevel clamps against whatever limits are set at the time of the call, and
 * setBounds copies into a Rectangle the viewport owns. copy builds a new viewport and fills it
 * through copyTo, which gives the copy a cloned bounds rectangle.
 */
package evridor.sdk;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Rectangle;

public class MapViewport
{
    private Rectangle bounds;
    private boolean rotationEnabled;
    private boolean panEnabled;
    private boolean zoomEnabled;
    private int zoomLevel;
    private double centerLatitude;
    private double centerLongitude;
    private int minZoom;
    private int maxZoom;
    private int rotation;
    private int tilt;
    private boolean visible;

    public void setRotation(int value)
    {
        rotation = value;
    }

    /**
     * Changing a limit does not re-clamp the current zoomLevel; only later setZoomLevel calls are
     * checked against it.
     */
    public void setMinZoom(int value)
    {
        minZoom = value;
    }

    public void setMaxZoom(int value)
    {
        maxZoom = value;
    }

    public void setTilt(int value)
    {
        tilt = value;
    }

    // Clamps the value into [minZoom, maxZoom].
    public void setZoomLevel(int value)
    {
        // With minZoom 2 and maxZoom 18, a value of 20 stores 18, 1 stores 2 and 10 stores 10. If
        // minZoom is above maxZoom, every value below minZoom stores minZoom.
        if (value < minZoom)
        {
            zoomLevel = minZoom;
        }
        else if (value > maxZoom)
        {
            zoomLevel = maxZoom;
        }
        else
        {
            zoomLevel = value;
        }

    }

    /**
     * Copies every field into the target. bounds must be non-null, so setBounds has to have been
     * called first, or makeClone throws NullPointerException. The target gets the result of
     * makeClone rather than this viewport's own Rectangle reference.
     */
    protected void copyTo(MapViewport viewport)
    {
        viewport.visible = visible;
        viewport.rotationEnabled = rotationEnabled;
        viewport.rotation = rotation;
        viewport.zoomLevel = zoomLevel;
        viewport.minZoom = minZoom;
        viewport.maxZoom = maxZoom;
        viewport.centerLatitude = centerLatitude;
        viewport.centerLongitude = centerLongitude;
        viewport.tilt = tilt;
        viewport.panEnabled = panEnabled;
        viewport.zoomEnabled = zoomEnabled;
        viewport.bounds = bounds.makeClone();
    }

    public void setBounds(Rectangle value)
    {
        // The Rectangle is created on the first call only. After that its fields are overwritten
        // in place, so the caller's Rectangle is never kept, and a Rectangle returned earlier by
        // getBounds reflects the new values.
        if (bounds == null)
        {
            bounds = new Rectangle();
        }

        bounds.setLeft(value.getLeft());
        bounds.setTop(value.getTop());
        bounds.setWidth(value.getWidth());
        bounds.setHeight(value.getHeight());
    }

    public int getMaxZoom()
    {
        return maxZoom;
    }

    public int getMinZoom()
    {
        return minZoom;
    }

    public boolean isPanEnabled()
    {
        return panEnabled;
    }

    public boolean isZoomEnabled()
    {
        return zoomEnabled;
    }

    /**
     * Returns Object, so callers must cast the result to MapViewport.
     */
    public Object copy()
    {
        MapViewport viewport = new MapViewport();
        copyTo(viewport);
        return viewport;
    }


    /**
     * Returns the internal Rectangle, or null before the first setBounds; changes made to it by a
     * caller change this viewport's bounds.
     */
    public Rectangle getBounds()
    {
        return bounds;
    }

    public int getRotation()
    {
        return rotation;
    }

    public boolean isRotationEnabled()
    {
        return rotationEnabled;
    }

    public int getTilt()
    {
        return tilt;
    }

    public double getCenterLatitude()
    {
        return centerLatitude;
    }

    public double getCenterLongitude()
    {
        return centerLongitude;
    }

    /**
     * Builds a new Coordinates on each call from the two stored doubles.
     */
    public Coordinates getCenter()
    {
        return new Coordinates(centerLatitude, centerLongitude);
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setRotationEnabled(boolean enabled)
    {
        rotationEnabled = enabled;
    }

    public void setPanEnabled(boolean enabled)
    {
        panEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled)
    {
        zoomEnabled = enabled;
    }

    public void setCenter(double lat, double lng)
    {
        centerLatitude = lat;
        centerLongitude = lng;
    }

    public void setCenter(Coordinates coordinate)
    {
        // coordinate must be non-null.
        setCenter(coordinate.getLatitude(), coordinate.getLongitude());
    }

    public void setVisible(boolean b)
    {
        visible = b;
    }

}
