/*
 * Mutable holder for a marker's position, bitmap, anchor point, margin and id. It is built either
 * through one full constructor or through chained setters that each return this.
 */
package com.evridor.map3d.model;

import android.graphics.Bitmap;

import com.evridor.common.data.Coordinates;

/**
 * Marker on specific location of map.
 */
public class Marker {
    /**
     * These are static but not final, so changing either value changes the anchor of every Marker
     * built afterwards with the no-argument constructor.
     */
    private static float DEFAULT_ANCHOR_X = 0.5f;
    private static float DEFAULT_ANCHOR_Y = 1.0f;

    private Coordinates position;
    private float anchorX;
    private float anchorY;
    private Bitmap bitmap;
    private float margin;
    private int id;

    /**
     * Starts with a new Coordinates position and anchor (0.5, 1.0); the bitmap stays null and
     * margin and id stay 0.
     */
    public Marker() {
        position = new Coordinates();
        anchorX = DEFAULT_ANCHOR_X;
        anchorY = DEFAULT_ANCHOR_Y;
    }

    public Marker anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public Marker bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getId() {
        return id;
    }

    public float getMargin() {
        return margin;
    }

    public Coordinates getPosition() {
        return position;
    }

    public Marker id(int id) {
        this.id = id;
        return this;
    }

    /**
     * Set the margin of the marker.
     * 
     * @param margin
     * @return
     */
    public Marker margin(float margin) {
        this.margin = margin;
        return this;
    }

    public Marker position(Coordinates pos) {
        position = pos;
        return this;
    }

    /**
     * Takes every value as given, anchors included, so the default anchor is not applied here.
     */
    public Marker(Coordinates position, Bitmap bitmap, float anchorX,
            float anchorY, float margin, int id) {

        this.position = position;
        this.bitmap = bitmap;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.margin = margin;
        this.id = id;
    }
}
