/*
 * Adds nothing to AttrInts; its four-byte int accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class IntAttribute extends AttrInts {
}
