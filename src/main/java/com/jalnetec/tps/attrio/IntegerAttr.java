/*
 * Adds nothing to AttrInts; int attribute accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class IntegerAttr extends AttrInts {
}
