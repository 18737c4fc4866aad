/*
 * Adds nothing to TypedAttrReader; the same unsigned integer accessors apply here.
 */
package com.jalnetec.tps.attrio;

public class AttrLongs extends TypedAttrReader {
}
