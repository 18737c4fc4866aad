/*
 * Adds nothing to AttrInts; its signed int accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class IntegerAttribute extends AttrInts {
}
