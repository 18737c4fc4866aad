/*
 * Mirrors a native circle's properties in Java fields. The constructor registers the circle with
 * the controller, which returns its id, and each setter updates one field and pushes that single
 * change under the id. Once the id is 0, every setter returns early, so the fields stop changing
 * too. The getters read only the Java copies.
 */
package com.evridor.map3d.internal.model;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Circle;

/**
 * A circle held by the native map under its id; 0 once removed.
 */
public class CircleImpl implements Circle {
    private final NativeMapController mNativeMapController;
    /**
     * If addCircle returns 0, the object is inert from the start, just as after remove.
     */
    private long mId;
    private Coordinates mCenter;
    private float mRadius;
    private final boolean mMeter;
    private int mFillColor;
    private int mStrokeColor;
    private int mZOrder;
    private boolean mVisible;

    public CircleImpl(NativeMapController nativeMapController, Coordinates center, float radius, boolean meter,
            int fillColor, int strokeColor, int zOrder, boolean visible) {
        mNativeMapController = nativeMapController;
        mCenter = center;
        mRadius = radius;
        mMeter = meter;
        mFillColor = fillColor;
        mStrokeColor = strokeColor;
        mZOrder = zOrder;
        mVisible = visible;
        // Called only after every field is set, since addCircle is passed the whole object rather
        // than the values.
        mId = mNativeMapController.addCircle(this);
    }

    /**
     * Only clears the id and does not call the native map; remove() uses it after removeCircle.
     */
    public void detach() {
        mId = 0;
    }

    public long getId() {
        return mId;
    }

    @Override
    public Coordinates getCenter() {
        return mCenter;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public float getRadius() {
        return mRadius;
    }

    @Override
    public int getStrokeColor() {
        return mStrokeColor;
    }

    @Override
    public int getZOrder() {
        return mZOrder;
    }

    @Override
    public boolean isMeter() {
        return mMeter;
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
        // removeCircle is passed the object, not the id, so it must run before detach zeroes mId.
        mNativeMapController.removeCircle(this);
        detach();
    }

    @Override
    public void setCenter(Coordinates newPosition) {
        if (mId == 0) {
            return;
        }
        // newPosition must not be null, since its latitude and longitude are read for the native
        // call.
        mCenter = newPosition;
        mNativeMapController.setCircleCenter(mId, newPosition.getLatitude(), newPosition.getLongitude());
    }

    @Override
    public void setFillColor(int fillColor) {
        if (mId == 0) {
            return;
        }
        mFillColor = fillColor;
        mNativeMapController.setCircleFillColor(mId, fillColor);
    }

    @Override
    public void setRadius(float radius) {
        if (mId == 0) {
            return;
        }
        mRadius = radius;
        mNativeMapController.setCircleRadius(mId, radius);
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        if (mId == 0) {
            return;
        }
        mStrokeColor = strokeColor;
        mNativeMapController.setCircleStrokeColor(mId, strokeColor);
    }

    @Override
    public void setVisible(boolean visible) {
        if (mId == 0) {
            return;
        }
        mVisible = visible;
        mNativeMapController.setCircleVisible(mId, visible);
    }

    /**
     * The native map has no call to reorder a circle: it is added again with the new order.
     */
    @Override
    public void setZOrder(int newZOrder) {
        // An unchanged order skips the remove and re-add; for example, going from 3 to 3 does
        // nothing.
        if (mId == 0 || mZOrder == newZOrder) {
            return;
        }
        // Removed while mZOrder still holds the old order, then re-added so addCircle sees the new
        // one; mId takes whatever id the second add returns.
        mNativeMapController.removeCircle(this);
        mZOrder = newZOrder;
        mId = mNativeMapController.addCircle(this);
    }
}
