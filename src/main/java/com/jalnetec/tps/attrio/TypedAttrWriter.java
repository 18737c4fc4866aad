/*
 * Adds nothing to TypedAttrReader; its integer writers and readers work under this name.
 */
package com.jalnetec.tps.attrio;

public class TypedAttrWriter extends TypedAttrReader {
}
