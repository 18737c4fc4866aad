/*
 * Adds nothing to AttrInts; its int accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class IntAttrWriter extends AttrInts {
}
