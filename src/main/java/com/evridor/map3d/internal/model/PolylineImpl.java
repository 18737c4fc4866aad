/*
 * Holds the Java-side state of one map polyline whose id and controller come from the Graphic
 * superclass. Each setter stores the value locally and forwards it to the native controller by id.
 * remove drops the polyline from the controller's table and native graphics, then sets the id to
 * 0, after which setZOrder returns without doing anything.
 */
package com.evridor.map3d.internal.model;

import com.evridor.common.data.ColorSegment;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline implementation
 */
public class PolylineImpl extends Graphic implements Polyline {

    private int mZOrder;
    private List<ColorSegment> mColors;
    private float mWidth;
    private boolean mVisible;
    private int mColor;
    private boolean mSelected;

    public PolylineImpl(long id, NativeMapController nativeMapController) {
        super(id, nativeMapController);
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public List<ColorSegment> getColors() {
        return mColors;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public int getZOrder() {
        return mZOrder;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void remove() {
        // The id is boxed to a Long before removal from the table; the native side then receives
        // the id in a one-element array.
        nativeMapController.getPolylineTable().remove(Long.valueOf(id));
        nativeMapController.removeGeoGraphics(new long[] {
            id
        });
        id = 0;
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        // A single colour is stored as a fresh one-element segment list that replaces any list
        // given to setColors, so getColors reflects it too.
        mColors = new ArrayList<ColorSegment>();

        ColorSegment colorSegment = new ColorSegment(-1, color);
        mColors.add(colorSegment);
        nativeMapController.setPolylineColors(id, mColors);
    }

    @Override
    public void setColors(List<ColorSegment> colors) {
        // The caller's list is kept as is, not copied.
        mColors = colors;
        nativeMapController.setPolylineColors(id, mColors);
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        nativeMapController.selectGeoGraphics(id, mSelected);
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
        nativeMapController.setPolylineVisible(id, mVisible);
    }

    @Override
    public void setWidth(float width) {
        mWidth = width;
        nativeMapController.setPolylineWidth(id, width);
    }

    @Override
    public void setZOrder(int zOrder) {

        if (id == 0) {
            return;
        }
        mZOrder = zOrder;
        nativeMapController.setPolylineZOrder(id, mZOrder);
    }
}
