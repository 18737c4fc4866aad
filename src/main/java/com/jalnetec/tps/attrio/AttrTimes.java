/*
 * Adds nothing to TypedAttrReader; integer attribute accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class AttrTimes extends TypedAttrReader {
}
