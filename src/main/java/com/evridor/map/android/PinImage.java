package com.evridor.map.android;

import android.graphics.Bitmap;

/**
 * The image of a pin and its tip: the pixel of the image that sits on the pin's location.
 */
public class PinImage {
    private Bitmap image;
    private int tipX;
    private int tipY;

    public PinImage() {
    }

    public PinImage(int tipX, int tipY, Bitmap image) {
        this.tipX = tipX;
        this.tipY = tipY;
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getTipX() {
        return tipX;
    }

    public void setTipX(int tipX) {
        this.tipX = tipX;
    }

    public int getTipY() {
        return tipY;
    }

    public void setTipY(int tipY) {
        this.tipY = tipY;
    }
}
