/*
 * Keeps the Java-side state of one filled map polygon and mirrors changes to the native map
 * controller. The constructor stores every style value, then registers the polygon and keeps the
 * returned id. An id of 0 marks a polygon that has been removed or detached. Each setter does
 * nothing once the id is 0, and otherwise calls the controller only when the new value differs
 * from the stored one.
 */
package com.evridor.map3d.internal.model;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Polygon;

import java.util.List;

/**
 * PolygonImpl is implementation of {@link Polygon}
 */
public class PolygonImpl implements Polygon {

    private NativeMapController mNativeMapController;
    private long mId;
    private List<Coordinates> mCoordinates;
    /**
     * These initial values are replaced by the constructor, which assigns every style field.
     */
    private int mFillColor = 0xFFFFFFFF;
    private int mStrokeColor = 0x00000000;
    private float mStrokeWidth = 1.0f;
    private int mZOrder;
    private boolean mVisible;

    public PolygonImpl(NativeMapController nativeMapController, List<Coordinates> coordinates, int fillColor,
            int strokeColor, float strokeWidth, int zOrder, boolean visible) {
        mNativeMapController = nativeMapController;
        mCoordinates = coordinates;
        mFillColor = fillColor;
        mStrokeColor = strokeColor;
        mStrokeWidth = strokeWidth;
        mZOrder = zOrder;
        mVisible = visible;
        // Registration comes last so that the object passed as this already holds all of its
        // coordinates and styles.
        mId = this.mNativeMapController.addPolygon(this);
    }

    /**
     * Clears the id without calling the controller, so later setters and remove become no-ops.
     */
    public void detach() {
        mId = 0;
    }

    @Override
    public List<Coordinates> getCoordinates() {
        return mCoordinates;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    public long getId() {
        return mId;
    }

    /**
     * Flattens the coordinates into latitude, longitude pairs. For example, two coordinates give
     * four doubles ordered lat0, lng0, lat1, lng1, and an empty list gives an empty array.
     */
    public double[] getPoints() {
        double[] points = new double[mCoordinates.size() * 2];
        for (int i = 0; i < mCoordinates.size(); i++) {
            points[i * 2] = mCoordinates.get(i).getLatitude();
            points[i * 2 + 1] = mCoordinates.get(i).getLongitude();
        }
        return points;
    }

    @Override
    public int getStrokeColor() {
        return mStrokeColor;
    }

    @Override
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    @Override
    public int getZOrder() {
        return mZOrder;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void remove() {
        if (mId == 0) {
            return;
        }
        // The controller is given the object itself rather than the id; detach then zeroes the id
        // so a second remove returns early.
        mNativeMapController.removePolygon(this);

        detach();
    }

    @Override
    public void setFillColor(int color) {
        if (mId == 0) {
            return;
        }

        if (mFillColor != color) {
            mFillColor = color;
            mNativeMapController.setPolygonFillColor(mId, mFillColor);
        }
    }

    @Override
    public void setStrokeColor(int color) {
        if (mId == 0) {
            return;
        }

        if (mStrokeColor != color) {
            mStrokeColor = color;
            mNativeMapController.setPolygonStrokeColor(mId, mStrokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        if (mId == 0) {
            return;
        }

        if (mStrokeWidth != width) {
            mStrokeWidth = width;
            mNativeMapController.setPolygonStrokeWidth(mId, mStrokeWidth);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (mId == 0) {
            return;
        }

        if (mVisible != visible) {
            mVisible = visible;
            mNativeMapController.setPolygonVisible(mId, mVisible);
        }
    }
}
