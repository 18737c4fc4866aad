/*
 * Adds nothing to TypedAttrReader; its integer accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class AttrLongWriter extends TypedAttrReader {
}
