package com.jalnetec.nb.data;

/**
 * A point in integer map coordinates.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
