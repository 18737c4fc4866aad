/*
 * Adds nothing to AttrDoubles; its float readers and writers work under this name.
 */
package com.jalnetec.tps.attrio;

public class AttrFloats extends AttrDoubles {
}
