/*
 * Contract for a map polyline drawn either in one color or as a list of colored segments, with
 * width, z-order, selection and visibility each read and set through its own pair of methods, plus
 * remove().
 */
package com.evridor.map3d.model;

import com.evridor.common.data.ColorSegment;

import java.util.List;

/**
 * A polyline added to the map through MapController.addPolyline.
 */
public interface Polyline {

    public int getColor();

    public List<ColorSegment> getColors();

    public float getWidth();

    public int getZOrder();

    public boolean isSelected();

    public boolean isVisible();

    public void remove();

    public void setColor(int color);

    public void setColors(List<ColorSegment> colors);

    public void setSelected(boolean selected);

    public void setVisible(boolean visible);

    public void setWidth(float width);

    public void setZOrder(int zOrder);
}
