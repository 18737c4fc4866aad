package com.evridor.common.data;

/**
 * A point in screen or map pixels (the public form of the nb point).
 */
public class Point extends com.jalnetec.nb.data.Point {

    public Point(int x, int y) {
        super(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
