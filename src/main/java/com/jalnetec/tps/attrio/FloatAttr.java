/*
 * Adds nothing to AttrDoubles; its float accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class FloatAttr extends AttrDoubles {
}
