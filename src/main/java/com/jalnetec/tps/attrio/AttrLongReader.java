/*
 * Adds nothing to TypedAttrReader; its unsigned integer accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class AttrLongReader extends TypedAttrReader {
}
