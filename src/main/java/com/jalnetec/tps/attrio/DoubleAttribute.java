/*
 * Adds nothing to LongAttrReader; double attribute accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class DoubleAttribute extends LongAttrReader {
}
