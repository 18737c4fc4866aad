package com.jalnetec.nb.data;

import java.util.Hashtable;

/**
 * This class defines map projection.
 * 
 *
 */
public class MapProjection {

    /**
     * Defines a type for Mercator projection
     */
    public static final int TYPE_MERCATOR = 1;

    /**
     * Defines a type for Transverse Mercator projection
     */
    public static final int TYPE_TRANSVERSE_MERCATOR = 2;

    private double[] mx = null;
    private double[] my = null;
    private int type = TYPE_MERCATOR;
    private Hashtable attributes = new Hashtable();;

    public MapProjection(double[] mx, double[] my, int type) {
        // Each array must hold at least four values. Both arrays are kept by reference, not
        // copied.
        if(mx == null || my == null 
                || mx.length < 4 || my.length <4) {
            throw new IllegalArgumentException("Mx or My is wrong.");
        }
        if(type != TYPE_MERCATOR && type != TYPE_TRANSVERSE_MERCATOR) {
            throw new IllegalArgumentException("Type is unsupportive.");
        }
        this.type = type;
        this.mx = mx;
        this.my = my;
    }

    /**
     * Copies the stored x and y values at the given index.
     * 
     * @param index [in] index of the values.
     * @param mx [out] resulting x in mx[0].
     * @param my [out] resulting y in my[0].
     */
    public void getPoint(int index, double[] mx, double[] my) {
        // The output arrays need only one slot. The index is not checked here, so an index outside
        // the stored arrays throws ArrayIndexOutOfBoundsException.
        if(mx == null || my == null || mx.length < 1 || my.length <1) {
            throw new IllegalArgumentException();
        }
        mx[0] = this.mx[index];
        my[0] = this.my[index];
    }

    /**
     * Returns the projection type.
     * 
     * @return {@link #TYPE_MERCATOR} or {@link #TYPE_TRANSVERSE_MERCATOR}.
     * 
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the projection attributes.
     * 
     * @return projection attributes <code>Hashtable</code>.
     * 
     */
    public Hashtable getAttributes() {
        // Returns the live table, so entries the caller puts or removes stay with this projection.
        return attributes;
    }

}
