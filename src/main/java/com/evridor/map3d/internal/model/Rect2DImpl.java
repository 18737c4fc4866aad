/*
 * Keeps the Java-side state of one 2D rectangle drawn on the map and forwards changes to the
 * native controller. The constructor copies center, heading, size and visibility from the
 * parameters and chooses between pixel units and corner points. It then registers itself along
 * with the texture and bitmap and keeps the returned id. An id of 0 means removed: isRemoved
 * reports it, and Update, setSize and setVisible then return this unchanged. Those three return
 * this for chaining and call the controller only when a value changes.
 */
package com.evridor.map3d.internal.model;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Rectangle2D;
import com.evridor.map3d.model.Rectangle2DParameters;

/**
 * Rect2DImpl is implementation of {@link Rectangle2D}
 */
public class Rect2DImpl implements Rectangle2D {
    private NativeMapController mNativeMapController;

    private long mId;
    private Coordinates mCenter;
    private float mHeading;
    private float[] mSize;

    private boolean mVisible;

    private boolean mUsePixelUnit;
    private Coordinates[] mPoints;

    public Rect2DImpl(NativeMapController nativeMapController, Rectangle2DParameters parameters) {
        mNativeMapController = nativeMapController;

        // The size is copied element by element into a new array, so later edits to the
        // parameters' array do not reach this rectangle.
        mSize = new float[2];
        mCenter = parameters.getCenter();
        mHeading = parameters.getHeading();

        mSize[0] = parameters.getSize()[0];
        mSize[1] = parameters.getSize()[1];

        mVisible = parameters.isVisible();

        // Without corner points the rectangle is sized in pixels; with them, mPoints holds the
        // caller's array and pixel units are off.
        if (parameters.getPoints() == null) {
            mUsePixelUnit = true;
        } else {
            mUsePixelUnit = false;
            mPoints = parameters.getPoints();
        }
        mId = mNativeMapController.addRectangle2D(this, parameters.getTexture(), parameters.getBitmap());
    }

    public void detach() {
        mId = 0;
    }

    @Override
    public Coordinates getCenter() {
        return mCenter;
    }

    @Override
    public float getHeading() {
        return mHeading;
    }

    public long getId() {
        return mId;
    }

    public Coordinates[] getPoints() {
        return mPoints;
    }

    @Override
    public float[] getSize() {
        return mSize;
    }

    @Override
    public boolean isRemoved() {
        return (mId == 0);
    }

    public boolean isUsePixelUnit() {
        return mUsePixelUnit;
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
        mNativeMapController.removeRectangle2D(this);
        mId = 0;
    }

    @Override
    public Rect2DImpl Update(Coordinates center, float heading) {
        if (mId == 0) {
            return this;
        }
        // Center is compared with the Coordinates equal method. A change in either center or
        // heading sends latitude, longitude and heading together in one call.
        if (!mCenter.equal(center) || mHeading != heading) {
            mCenter = center;
            mHeading = heading;
            mNativeMapController.updateRect2D(mId, center.getLatitude(), center.getLongitude(), heading);
        }
        return this;
    }

    @Override
    public Rect2DImpl setSize(float width, float height) {
        if (mId == 0) {
            return this;
        }

        if (mSize[0] != width || mSize[1] != height) {
            mSize[0] = width;
            mSize[1] = height;
            mNativeMapController.setRect2DSize(mId, width, height);
        }

        return this;
    }

    /**
     * Hide or show current rect2d
     * 
     * @param visible whether the rect2d is shown
     * @return this rect2d
     */
    @Override
    public Rect2DImpl setVisible(boolean visible) {
        if (mId == 0) {
            return this;
        }
        if (mVisible != visible) {
            mVisible = visible;
            mNativeMapController.setRect2DVisible(mId, visible);
        }
        return this;
    }

}
