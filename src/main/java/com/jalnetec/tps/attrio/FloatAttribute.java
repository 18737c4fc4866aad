/*
 * Adds nothing to AttrDoubles; float readers and writers are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class FloatAttribute extends AttrDoubles {
}
