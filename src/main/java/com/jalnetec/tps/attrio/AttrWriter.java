/*
 * Adds nothing to TypedAttrReader; its integer readers and writers work under this name.
 */
package com.jalnetec.tps.attrio;

public class AttrWriter extends TypedAttrReader {
}
