/*
 * Adds nothing to AttrInts; int readers and writers work under this name.
 */
package com.jalnetec.tps.attrio;

public class IntAttrReader extends AttrInts {
}
