/*
 * A numeric distance with its unit-of-measure string.
 */
package com.jallatro.mapcommon.common.routes;

public class Distance {
    public float value;
    public String uom;
}
