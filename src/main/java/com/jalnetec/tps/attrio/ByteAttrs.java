/*
 * Adds nothing to AttrStrings; its string and byte accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class ByteAttrs extends AttrStrings {
}
