/*
 * Plain data holder for a map bubble: icon, title and subtitle, size, position and tail offsets,
 * and a selected flag that is set at construction and can be changed later. Nothing is computed
 * here; the only behaviour is releasing the icon bitmap.
 */
package com.evridor.map3d.internal.nbui;

import android.graphics.Bitmap;

public class BubbleInfo {
    private Bitmap icon;
    /**
     * Placeholder text shown until setTitle or setSubTitle replaces it.
     */
    private String title = "TITLE";
    private String subTitle = "SUBTITLE";

    /**
     * Width and height are package-private, so classes in this package may set them directly as
     * well as through the setters.
     */
    int width;
    int height;

    private int offsetX = -1;
    private int offsetY = -1;

    private int tailOffsetX;
    private int tailOffsetY;

    private boolean selected;

    public BubbleInfo(boolean selected) {

        this.selected = selected;

    }

    public int getHeight() {
        return height;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getTailOffsetX() {
        return tailOffsetX;
    }

    public int getTailOffsetY() {
        return tailOffsetY;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRecycled() {
        return icon.isRecycled();
    }

    public boolean isSelected() {
        return selected;
    }

    public void recycle() {
        // Recycling is skipped when no icon is set or it was already recycled, so repeated calls
        // do nothing more.
        if (icon != null && !icon.isRecycled()) { icon.recycle(); }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTailOffsetX(int tailOffsetX) {
        this.tailOffsetX = tailOffsetX;
    }

    public void setTailOffsetY(int tailOffsetY) {
        this.tailOffsetY = tailOffsetY;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
