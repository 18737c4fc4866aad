/*
 * Adds nothing to AttrStrings; raw byte and string accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class BytesAttrReader extends AttrStrings {
}
