/*
 * Adds nothing to LongAttrReader; its real-number accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class NumericAttribute extends LongAttrReader {
}
